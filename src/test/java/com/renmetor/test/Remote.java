package com.renmetor.test;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.ViewRootImpl;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The TV remote: a key goes to the focused window through its root, out of touch mode, and so to
 * the focused view first, as the device delivers it.
 */
public final class Remote {

    private Remote() {
    }

    public static void press(Activity activity, int keyCode) {
        new Instrumentation().setInTouchMode(false);
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        if (!activity.hasWindowFocus()) {
            root.windowFocusChanged(true);
        }
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }
}
