/*
 * Provides isHandMotionEvnet, which returns false for every event passed.
 */
package com.renmetor.superlauncher.util;

import android.view.MotionEvent;

public class MotionEventUtil {

    public static boolean isHandMotionEvnet(MotionEvent event) {
        return false;
    }
}
