package com.renmetor.superlauncher.util;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Looks at each key the home screen receives before it acts on it; it only logs the key, and
 * the screen handles it as usual.
 */
public class KeyEventCheckUtil {

    public static void checkKeyEvent(Activity activity, int keyCode, KeyEvent event) {
        LetvLog.d("KeyEventCheckUtil", activity.getLocalClassName() + " key " + keyCode
                + " repeat " + event.getRepeatCount());
    }
}
