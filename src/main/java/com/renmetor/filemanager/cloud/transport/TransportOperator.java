package com.renmetor.filemanager.cloud.transport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

/**
 * Sends the cloud requests: each one on an HttpTask of its own, answered on the handler.
 */
public class TransportOperator {

    private static TransportOperator sInstance;

    private final Context mContext;

    private TransportOperator(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TransportOperator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TransportOperator(context);
        }
        return sInstance;
    }

    /** False, and nothing sent, without a network. */
    public boolean sendRequest(Request request, TaskListener listener, Handler handler) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        new HttpTask(mContext, listener, handler).execute(request);
        return true;
    }
}
