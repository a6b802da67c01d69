/*
 * Keeps one instance on the application context. The weather lives only in memory and stays null
 * until the first notifyWeatherChanged(Weather) call. The broadcast carries just the action, so
 * receivers read the new value back through getWeather().
 */
package com.renmetor.superlauncher.util;

import android.content.Context;
import android.content.Intent;

import com.renmetor.superlauncher.model.Weather;

/**
 * Keeps the launcher's last weather and tells the screens when it changes, by the broadcast
 * "com.renmetor.superlauncher.action.weather_changed".
 */
public class DataManager {

    public static final String ACTION_WEATHER_CHANGED = "com.renmetor.superlauncher.action.weather_changed";

    private static DataManager sInstance;

    private final Context mContext;
    private Weather mWeather;

    private DataManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DataManager(context);
        }
        return sInstance;
    }

    public Weather getWeather() {
        return mWeather;
    }

    public void notifyWeatherChanged(Weather weather) {
        mWeather = weather;
        // The value is stored before the broadcast goes out, so a receiver that calls getWeather()
        // already sees it.
        notifyWeatherChanged();
    }

    /**
     * This form announces a change without replacing the stored weather.
     */
    public void notifyWeatherChanged() {
        mContext.sendBroadcast(new Intent(ACTION_WEATHER_CHANGED));
    }
}
