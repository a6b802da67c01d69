/*
 * Makes the same three UpdateService calls, for weather data, PM data and the PM city list, when
 * the device finishes booting or when network connectivity changes. Any other broadcast action
 * does nothing.
 */
package com.renmetor.superlauncher.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renmetor.superlauncher.weather.service.UpdateService;

public class UpdateReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps an intent with no action from throwing
        // NullPointerException.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            UpdateService.updateWeatherData(context);
            UpdateService.updatePmData(context);
            UpdateService.reloadPmCityData(context);
        } else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            UpdateService.updateWeatherData(context);
            UpdateService.updatePmData(context);
            UpdateService.reloadPmCityData(context);
        }
    }

}
