package com.renmetor.superlauncher.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.renmetor.superlauncher.http.AppIconsManager;
import com.renmetor.superlauncher.model.AppInfo;

/**
 * Puts the server's replacement icon (files/appicons, named "package/class") in place of an
 * app's own, and marks the app as replaced; without one the icon stays.
 */
public class IconFilterUtil {

    public static Bitmap filterIcon(Context context, AppInfo info, Bitmap icon) {
        Bitmap replaced = AppIconsManager.getInstance(context)
                .getAppIcon(info.packageName + "/" + info.className, context);
        if (replaced != null) {
            info.mIsReplaced = true;
            return replaced;
        }
        return icon;
    }
}
