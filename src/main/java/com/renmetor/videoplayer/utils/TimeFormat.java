package com.renmetor.videoplayer.utils;

import java.util.Locale;

/**
 * Play times for the screen.
 */
public class TimeFormat {

    /**
     * Milliseconds as "HH:mm:ss", e.g. 100000 as "00:01:40"; a negative time shows as zero.
     */
    public static String formatTime(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
