/*
 * Static pass-throughs to android.util.Log at debug, warning and error level; each call logs at
 * once on the calling thread and returns nothing.
 */
package com.renmetor.superlauncher.util;

import android.util.Log;

/**
 * The launcher's log: android.util.Log under the caller's tag, or "SuperLauncher" when only a
 * message is given.
 */
public class LetvLog {

    private static final String TAG = "SuperLauncher";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    /**
     * An error without a tag goes under TAG. A literal null second argument would not compile,
     * since it matches both this overload and e(String, String).
     */
    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
    }
}
