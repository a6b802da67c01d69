/*
 * Stateless static helpers for the network-storage screens. They cover connectivity and locale
 * checks, regular-expression validation of typed share addresses, the cache folder path, the saved
 * FTP address in the default shared preferences, toasts and screen size.
 */
package com.renmetor.filemanager.netstorage.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.util.Locale;

/**
 * Small helpers of the network-storage screens.
 */
public class CommonUtil {

    private static final String IP = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(\\.(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)){3}";
    /**
     * Either such an address or a host name of dot-separated labels. Each label starts and ends
     * with a letter or digit, with hyphens only inside: "nas-1.local" matches, while "-nas" and
     * "nas." do not.
     */
    private static final String HOST = "(" + IP + "|[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*)";

    /** True when a network is connected. */
    public static boolean checkNetState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // isConnected is false while a network is still connecting.
        return info != null && info.isConnected();
    }

    /** True when the screens show English. */
    public static boolean checkIsEnglish(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Only the language code is compared, so English in any region gives true.
        return "en".equals(locale.getLanguage());
    }

    /**
     * Checks a typed address: "smb" takes an IPv4 address, "ftp" a host with ":port", "port" a
     * host without one.
     */
    public static boolean checkRegex(String value, String kind) {
        if (value == null) {
            return false;
        }
        // Trimmed first, so surrounding spaces do not fail the check.
        value = value.trim();
        if ("smb".equals(kind)) {
            // matches() requires the whole string to fit the pattern.
            return value.matches(IP);
        } else if ("ftp".equals(kind)) {
            // The port must have 1 to 5 digits, but its range is not checked: "nas:99999" passes,
            // while "nas" fails.
            return value.matches(HOST + ":\\d{1,5}");
        } else if ("port".equals(kind)) {
            return value.matches(HOST);
        }
        // Any other kind, or a null kind, returns false.
        return false;
    }

    /** The folder, ending in "/", where opened share files are cached. */
    public static String getCachePath() {
        // Built from the external storage root without checking that storage is mounted.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache/";
    }

    public static String getFTPAdress(Context context) {
        // Returns "" when no address has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("ftp_adress", "");
    }

    public static void setFTPAdress(String address, Context context) {
        // commit writes synchronously and blocks the caller until the value is stored.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("ftp_adress", address).commit();
    }

    public static void showToask(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The width in pixels for the current orientation.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
