/*
 * Keeps a static handle to the running Application for getApplication. At process start it
 * initializes IconManager and PmResourceManager, then reloads city and PM city data through
 * UpdateService.
 */
package com.renmetor.superlauncher.weather;

import android.app.Application;

import com.renmetor.superlauncher.weather.service.UpdateService;
import com.renmetor.superlauncher.weather.util.IconManager;
import com.renmetor.superlauncher.weather.util.PmResourceManager;

public class WeatherApp extends Application {
    private static WeatherApp mInstance = null;

    private static String mCharact = null;

    /**
     * Returns null until onCreate has run.
     */
    public static WeatherApp getApplication() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the init calls, so any code they reach that calls getApplication already
        // gets this instance.
        mInstance = this;

        IconManager.getInstance(this).init();
        PmResourceManager.getInstance(this).init();
        // reload the weather and pm city data
        UpdateService.reloadCityData(this);
        UpdateService.reloadPmCityData(this);
    }
}
