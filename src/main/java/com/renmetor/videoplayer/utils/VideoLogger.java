package com.renmetor.videoplayer.utils;

import android.util.Log;

/**
 * The player's log. The tag is a class, logged by its simple name, or any other object, logged
 * as its string.
 */
public class VideoLogger {

    private static String tag(Object tag) {
        return tag instanceof Class ? ((Class<?>) tag).getSimpleName() : String.valueOf(tag);
    }

    public static void v(Object tag, String msg) {
        Log.v(tag(tag), msg);
    }

    public static void d(Object tag, String msg) {
        Log.d(tag(tag), msg);
    }

    public static void w(Object tag, String msg) {
        Log.w(tag(tag), msg);
    }

    public static void w(Object tag, String msg, Throwable tr) {
        Log.w(tag(tag), msg, tr);
    }

    public static void e(Object tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void e(Object tag, String msg, Throwable tr) {
        Log.e(tag(tag), msg, tr);
    }
}
