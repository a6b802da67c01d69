package com.renmetor.superlauncher.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.renmetor.stub.StubServer;
import com.renmetor.superlauncher.weather.UpdateReceiver;
import com.renmetor.superlauncher.weather.WeatherApp;
import com.renmetor.superlauncher.weather.model.ConfigManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The weather update service and its receiver, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherApp.class)
public class UpdateServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void weatherAndPmActionsSaveTheServersDataAndReArmTheirAlarms() throws Exception {
        server = WeatherHost.server();
        WeatherHost.place("广东", "广州", "天河");
        long now = System.currentTimeMillis();
        UpdateService.updateWeatherData(app());
        UpdateService.updatePmData(app());
        WeatherHost.runStartedServices();

        String weather = PreferenceManager.getDefaultSharedPreferences(app()).getString("weather", "");
        assertTrue(weather.contains("\"city\":\"广州\""));
        String pm = PreferenceManager.getDefaultSharedPreferences(app()).getString("pm", "");
        assertTrue(pm.contains("\"aqi\":\"42\""));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        List<String> actions = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
            assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + 3 * 3600 * 1000L + 60000);
        }
        assertTrue(actions.contains("com.letv.action.update_weather"));
        assertTrue(actions.contains("com.letv.action.update_pm"));
    }

    @Test
    public void pmCityListComesFromTheServerOrElseTheAsset() throws Exception {
        server = WeatherHost.server();
        UpdateService.reloadPmCityData(app());
        WeatherHost.runStartedServices();
        assertEquals(3, ConfigManager.getInstance(app()).getPmCitys().size());

        server.stop();
        UpdateService.reloadPmCityData(app());
        WeatherHost.runStartedServices();
        assertEquals(5, ConfigManager.getInstance(app()).getPmCitys().size());
    }

    @Test
    public void theCityUpdateRequestRunsTheServiceAndComparesVersionsAsNumbers() throws Exception {
        File data = tmp.newFolder("data");
        String all = new String(Files.readAllBytes(new File("stubs/server/data/citydata.json").toPath()),
                StandardCharsets.UTF_8).replace("\"7762\"", "\"10000\"");
        Files.write(new File(data, "citydata.json").toPath(), all.getBytes(StandardCharsets.UTF_8));
        server = WeatherHost.server(data);
        UpdateService.reloadCityData(app());
        WeatherHost.runStartedServices();

        UpdateService.sendUpdateCityBroadcast(app());
        WeatherHost.runStartedServices();
        assertEquals("10000", ConfigManager.getInstance(app()).loadCityVersion());
    }

    @Test
    public void bootAndConnectivityStartTheUpdates() throws Exception {
        server = WeatherHost.server();
        for (String action : new String[]{Intent.ACTION_BOOT_COMPLETED, "android.net.conn.CONNECTIVITY_CHANGE"}) {
            new UpdateReceiver().onReceive(app(), new Intent(action));
            List<String> started = new ArrayList<>();
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                started.add(intent.getAction());
            }
            assertTrue(started.contains("com.letv.action.update_weather"));
            assertTrue(started.contains("com.letv.action.update_pm"));
            assertTrue(started.contains("com.letv.action.reload_pm_city"));
        }
    }
}
