/*
 * Stand-in for the P2P play engine (CDE), a company SDK that no registry serves. It is not
 * rebuilt: start() reports the engine ready at once, a play URL maps to itself and nothing is
 * downloaded through it.
 */
package com.letv.pp.func;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.letv.pp.listener.OnServiceConnectionListener;

public class CdeHelper {

    private static CdeHelper sInstance;

    private OnServiceConnectionListener mListener;
    private boolean mReady;

    public static synchronized CdeHelper getInstance(Context context, String params) {
        if (sInstance == null) {
            sInstance = new CdeHelper();
        }
        return sInstance;
    }

    public void setOnServiceConnectionListener(OnServiceConnectionListener listener) {
        mListener = listener;
    }

    public void start() {
        mReady = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.onServiceConnected();
                }
            }
        });
    }

    public void stop() {
        mReady = false;
        if (mListener != null) {
            mListener.onServiceDisconnected();
        }
    }

    public boolean isReady() {
        return mReady;
    }

    public String getLinkshellUrl(String url) {
        return url;
    }

    public String getPlayUrl(String url) {
        return url;
    }

    public void stopPlay(String url) {
    }

    public long getDownloadSpeed(String url) {
        return 0;
    }
}
