package com.renmetor.videoplayer.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * The player's toasts: one at a time, each new text replacing the one on screen.
 */
public class VideoToast {

    private static Toast sToast;

    public static void show(Context context, String text, int duration) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        sToast.show();
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }
}
