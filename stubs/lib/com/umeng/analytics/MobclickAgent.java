/*
 * Stand-in for the Umeng analytics agent (an outside analytics service, not rebuilt). It sends
 * nothing; each call is written to the log so that a run shows which events the screens report.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig");
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        Log.d(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "onPageEnd " + page);
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "onEvent " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> values) {
        Log.d(TAG, "onEvent " + event + " " + values);
    }

    public static void onEventBegin(Context context, String event) {
        Log.d(TAG, "onEventBegin " + event);
    }

    public static void onEventEnd(Context context, String event) {
        Log.d(TAG, "onEventEnd " + event);
    }
}
