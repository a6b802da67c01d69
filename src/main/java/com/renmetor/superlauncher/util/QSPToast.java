package com.renmetor.superlauncher.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts on the application context, so an open dialog does not hide or end them. The duration
 * is Toast.LENGTH_SHORT, Toast.LENGTH_LONG or milliseconds; more than two seconds shows it long.
 */
public class QSPToast {

    /** A thread without a looper (a loading thread) gets one made on the main looper, so it may show it. */
    public static Toast makeText(Context context, CharSequence text, int duration) {
        Context app = context.getApplicationContext();
        return Looper.myLooper() == null ? Toast.makeText(app, Looper.getMainLooper(), text, toToastLength(duration))
                : Toast.makeText(app, text, toToastLength(duration));
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }

    private static int toToastLength(int duration) {
        if (duration == Toast.LENGTH_SHORT || duration == Toast.LENGTH_LONG) {
            return duration;
        }
        return duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
    }
}
