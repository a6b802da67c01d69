package com.renmetor.superlauncher.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Facts about this box: network state, addresses and screen.
 */
public class DeviceUtil {

    public static final String ACTION_NET_CONNECT_ERROR = "com.renmetor.superlauncher.action.net.connect.error";

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * True when the active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is connected or still connecting.
     */
    public static boolean isNetworkConnecting(Context context) {
        return NetworkCheckUtil.checkNetWork(context);
    }

    /**
     * ConnectivityManager's type of the active network (9 is ethernet), or -1 without one.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info == null ? -1 : info.getType();
    }

    /**
     * Wi-Fi signal level from 0 (weakest) to 3.
     */
    public static int getWifiStrength(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null) {
            return 0;
        }
        return WifiManager.calculateSignalLevel(info.getRssi(), 4);
    }

    /**
     * The box's MAC address without colons: the system property net.local.mac, else the first
     * network interface that has one; "" when none is known.
     */
    public static String getMac() {
        String mac = SystemProperties.get("net.local.mac", "");
        if (TextUtils.isEmpty(mac)) {
            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    byte[] address = ni.getHardwareAddress();
                    if (address != null && address.length == 6) {
                        StringBuilder sb = new StringBuilder();
                        for (byte b : address) {
                            sb.append(String.format("%02x", b));
                        }
                        mac = sb.toString();
                        break;
                    }
                }
            } catch (Exception e) {
                LetvLog.e("DeviceUtil", "getMac", e);
            }
        }
        return mac.replace(":", "");
    }

    /**
     * The first IPv4 address of this box that is not a loopback one, or "" without one.
     */
    public static String getIP() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LetvLog.e("DeviceUtil", "getIP", e);
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The screen size as "widthxheight" in pixels, e.g. "1920x1080".
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * Tells the screens that a request could not reach the network.
     */
    public static void notifyNetConnectFail(Context context) {
        context.sendBroadcast(new Intent(ACTION_NET_CONNECT_ERROR));
    }
}
