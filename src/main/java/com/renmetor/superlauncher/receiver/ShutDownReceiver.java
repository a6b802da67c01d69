/*
 * On any broadcast delivered to it, clears the configuration_change flag in the private
 * configuration preferences. commit writes synchronously, so the value is stored before onReceive
 * returns.
 */
package com.renmetor.superlauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class ShutDownReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final SharedPreferences configuration = context.getSharedPreferences(
                "configuration", Context.MODE_PRIVATE);
        configuration.edit().putBoolean(
                "configuration_change", false).commit();
    }

}
