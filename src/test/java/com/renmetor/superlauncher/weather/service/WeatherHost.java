package com.renmetor.superlauncher.weather.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.renmetor.stub.StubServer;
import com.renmetor.superlauncher.weather.model.CityDataManager;
import com.renmetor.superlauncher.weather.model.ConfigManager;
import com.renmetor.superlauncher.weather.util.IconManager;
import com.renmetor.superlauncher.weather.util.PmResourceManager;
import com.renmetor.test.Singletons;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;

/**
 * What the host does for the weather program in a test: the replacement server, the weather
 * update service run for each start the program asked for, and the saved place.
 */
public final class WeatherHost {

    private WeatherHost() {
    }

    /** Starts the replacement server on the data folder and points the weather code at it. */
    public static StubServer server(File data) throws IOException {
        Singletons.reset(ConfigManager.class, CityDataManager.class, IconManager.class,
                PmResourceManager.class, UpdateNotifier.class);
        StubServer server = new StubServer(data);
        ShadowSystemProperties.override("persist.letv.apiUrl", server.host());
        return server;
    }

    public static StubServer server() throws IOException {
        return server(new File("stubs/server/data"));
    }

    /** Runs the update service for every start asked for so far, as its worker thread would. */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (UpdateService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(UpdateService.class, intent).create().get().onHandleIntent(intent);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The place the city chooser would save. */
    public static void place(String province, String city, String area) {
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.System.putString(cr, "province", province);
        Settings.System.putString(cr, "city", city);
        Settings.System.putString(cr, "area", area);
        Settings.System.putString(cr, "location", province + "_" + city + (area.isEmpty() ? "" : "_" + area));
    }
}
