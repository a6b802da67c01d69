package com.renmetor.test;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.View;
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
        press(activity.getWindow().getDecorView(), keyCode);
    }

    /** Presses the key in the window that holds the view (a dialog's or a popup's). */
    public static void press(View inWindow, int keyCode) {
        new Instrumentation().setInTouchMode(false);
        ViewRootImpl root = inWindow.getViewRootImpl();
        if (!inWindow.hasWindowFocus()) {
            root.windowFocusChanged(true);
        }
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** The first key into a window where nothing has the focus only gives it its default focus. */
    public static void focusFirst(Activity activity) {
        if (activity.getWindow().getDecorView().findFocus() == null) {
            press(activity, KeyEvent.KEYCODE_DPAD_UP);
        }
    }

    /** Whether a user sees the view: shown, with a size, and all inside the 1280x720 window. */
    public static boolean onScreen(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= 1280 && at[1] + view.getHeight() <= 720;
    }

    /** Types the letters and spaces of the text, one key each. */
    public static void type(Activity activity, String text) {
        for (char c : text.toCharArray()) {
            press(activity, c == ' ' ? KeyEvent.KEYCODE_SPACE : KeyEvent.KEYCODE_A + (c - 'a'));
        }
    }
}
