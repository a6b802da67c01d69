/*
 * Looks up the account token on a new thread and posts the outcome through the given handler. The
 * listener therefore runs on that handler's looper thread, never on the worker thread. Each
 * execute call starts its own thread and posts one callback.
 */
package com.renmetor.filemanager.cloud.transport;

import android.os.Handler;
import android.util.Log;

import com.renmetor.filemanager.cloud.util.AccountUtils;

/**
 * Reads the cloud account's token off the main thread and hands it, or null without an account,
 * to the listener on the handler's thread.
 */
public class LoginCheckTask {

    public interface OnLoginCheckListener {
        void onLoginChecked(String token);
    }

    private final OnLoginCheckListener mListener;
    private final Handler mHandler;

    public LoginCheckTask(OnLoginCheckListener listener, Handler handler) {
        mListener = listener;
        mHandler = handler;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = null;
                try {
                    // Any exception is logged and leaves the token null, so the listener sees the
                    // same null as when there is no account.
                    token = AccountUtils.getInstance().getAuthToken();
                } catch (Exception e) {
                    Log.w("LoginCheckTask", "no token", e);
                }
                // Copied into a final local because the posted runnable can only capture values
                // that are not reassigned.
                final String result = token;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onLoginChecked(result);
                    }
                });
            }
        }).start();
    }
}
