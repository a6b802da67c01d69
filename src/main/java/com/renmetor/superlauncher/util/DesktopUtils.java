package com.renmetor.superlauncher.util;

import android.content.Context;

/**
 * The desktop settings that several screens read.
 */
public class DesktopUtils {

    /**
     * Whether live video plays behind the desktops: the video background setting is on unless it
     * was switched to 1 (off).
     */
    public static boolean isVideoOn(Context context) {
        return PreferenceHelper.getVideoBackgroundStatus(context) != 1;
    }
}
