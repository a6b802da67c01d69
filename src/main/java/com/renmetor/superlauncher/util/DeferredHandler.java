package com.renmetor.superlauncher.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the loader's results on the main thread, after what is already queued there.
 */
public class DeferredHandler {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
