/*
 * Runs the weather program alone with WeatherApp, against a stub server from WeatherHost, with a
 * place saved by WeatherHost.place before each start. start builds the screen, runs the services
 * it started, then settles. settle alternates short real sleeps with main-looper idling, so
 * background threads and the UI work they post both finish. offline clears the active network, so
 * the next start or refresh takes the no-network path. WeatherScreensTest reuses start and settle,
 * which is why they are static and package-visible.
 */
package com.renmetor.superlauncher.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.renmetor.stub.StubServer;
import com.renmetor.superlauncher.weather.service.WeatherHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The weather program started alone, with its WeatherApp, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherApp.class)
public class WeatherActivityTest {

    /**
     * Started in setUp and stopped in tearDown, once per test.
     */
    private StubServer server;
    private WeatherActivity activity;

    @Before
    public void setUp() throws Exception {
        server = WeatherHost.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the weather screen and lets the update service and the icon threads run. */
    static WeatherActivity start() throws InterruptedException {
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // Robolectric only records started services, so they are run here for the update service
        // to fetch the weather.
        WeatherHost.runStartedServices();
        settle();
        return activity;
    }

    static void settle() throws InterruptedException {
        // Ten rounds of a 20 ms sleep and a 100 ms idle: about 200 ms of real time for the threads
        // and 1000 ms of looper time.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The same child id is looked up under each day's view, so the panel is picked by dayId first.
     */
    private String dayText(int dayId, int id) {
        return ((TextView) activity.findViewById(dayId).findViewById(id)).getText().toString();
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the program sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void showsTheSavedCityWeatherWithFiveDaysAndPm() throws Exception {
        WeatherHost.place("北京", "北京", "");
        activity = start();
        assertEquals("北京", text(R.id.text_city));
        assertEquals("3", text(R.id.weather_temp));
        assertEquals("晴", text(R.id.text_weather));
        assertEquals("西北风微风", text(R.id.text_windy));
        assertEquals("湿度 30%", text(R.id.text_humidity));
        assertEquals("2026-12-17", text(R.id.text_date));
        assertEquals("14:00", text(R.id.text_time));
        // Spaces are removed so the check does not depend on the spacing between the high and low
        // temperatures.
        assertEquals("5℃/-6℃", dayText(R.id.first_day, R.id.dayInfo_temp).replace(" ", ""));
        assertEquals("多云转晴", dayText(R.id.second_day, R.id.dayInfo_weatherText));
        assertEquals("阴转小雪", dayText(R.id.third_day, R.id.dayInfo_weatherText));
        // Only the fifth day's temperature is checked, and only for being non-empty.
        assertFalse(dayText(R.id.fifth_day, R.id.dayInfo_temp).isEmpty());
        assertEquals("良", text(R.id.weather_quality));
        assertEquals("75", text(R.id.weather_aqi));
    }

    @Test
    public void withNothingValidItShowsUnknownAndOfflineNotOnline() throws Exception {
        // For this place the screen gets no valid weather, so the temperature shows placeholders
        // and the not-online view is visible.
        WeatherHost.place("上海", "上海", "");
        activity = start();
        assertEquals("_ _", text(R.id.weather_temp));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weather_notonline).getVisibility());

        offline();
        // A second screen is started after going offline; the unavailable text and the toast come
        // from this start.
        activity = start();
        assertEquals("网络未连接，无法获取天气", text(R.id.weather_unavailable_text));
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshShowsTheNewlySavedCity() throws Exception {
        WeatherHost.place("北京", "北京", "");
        activity = start();
        assertEquals("3", text(R.id.weather_temp));

        // A new place is saved after the screen has started; the refresh click shows the progress
        // bar at once, and the new city appears only after the services run and the work settles.
        WeatherHost.place("广东", "广州", "");
        activity.findViewById(R.id.tv_weather_refresh_button).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.refresh_bottom_prog).getVisibility());
        WeatherHost.runStartedServices();
        settle();
        assertEquals("广州", text(R.id.text_city));
        assertEquals("19", text(R.id.weather_temp));
        assertEquals("优", text(R.id.weather_quality));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        // After the update, the refresh button accepts clicks again.
        assertTrue(activity.findViewById(R.id.tv_weather_refresh_button).isClickable());

        offline();
        // Offline, a refresh ends in the network-failure toast.
        activity.findViewById(R.id.tv_weather_refresh_button).performClick();
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
    }
}
