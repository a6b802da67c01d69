package com.letv.tvos.appstore.ranklistsdk.application.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the package manager knows of another app.
 */
public class PackageUtil {

    public static boolean isInstalled(Context context, String packageName) {
        return getVersionCode(context, packageName) >= 0;
    }

    /** The installed version code, or -1 when the app is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
