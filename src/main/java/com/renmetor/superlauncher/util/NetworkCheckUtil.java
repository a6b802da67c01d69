/*
 * Reads network state for the UI: one method sets an ImageView's image level from the active
 * connection, and the other reports whether any network is connected or connecting.
 */
package com.renmetor.superlauncher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

public class NetworkCheckUtil {

    /**
     * Level 10 means there is no active network, or it is neither connected nor connecting.
     * Ethernet gives 1, or 0 on error. Wi-Fi gives DeviceUtil.getWifiStrength + 2, plus 4 more on
     * error; for example, strength 3 gives 5 or 9. Any other network type leaves the level
     * unchanged.
     */
    public static void setNetworkIcon(Context context, ImageView networkIcon) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            networkIcon.setImageLevel(10);
        } else {
            boolean isConnecting = activeNetInfo.isConnectedOrConnecting();
            int networkType = activeNetInfo.getType();

            if (isConnecting) {
                boolean isNoError = isNetworkOkInSystemProperties();
                if (networkType == ConnectivityManager.TYPE_ETHERNET) {
                    if (isNoError) {
                        networkIcon.setImageLevel(1);
                    } else {
                        networkIcon.setImageLevel(0);
                    }
                } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                    if (isNoError) {
                        networkIcon.setImageLevel(DeviceUtil.getWifiStrength(context) + 2);
                    } else {
                        networkIcon.setImageLevel(DeviceUtil.getWifiStrength(context) + 2 + 4);
                    }
                }
            } else {
                networkIcon.setImageLevel(10);
            }
        }
    }

    /**
     * Returns true for every call, so setNetworkIcon always takes the no-error levels.
     */
    public static boolean isNetworkOkInSystemProperties() {
        return true;
    }

    /**
     * True only when an active network exists and is connected or connecting; no active network
     * gives false.
     */
    public static boolean checkNetWork(Context con) {
        boolean flag = false;
        ConnectivityManager manager = (ConnectivityManager) con
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            boolean isConnected = info.isConnectedOrConnecting();
            if (isConnected) {
                flag = true;
            }
        }
        return flag;
    }
}
