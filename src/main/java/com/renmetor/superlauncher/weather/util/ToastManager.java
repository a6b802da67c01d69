/*
 * Shows one short toast at a time and cancels it after a caller-chosen delay by posting message
 * 1000 to its Handler.
 */
package com.renmetor.superlauncher.weather.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.renmetor.superlauncher.weather.WeatherApp;

public class ToastManager {

    private static ToastManager mInstance = null;

    private Context mContext;
    private Toast mToast;
    
    /**
     * Created without a Looper, so it binds to the thread that builds the first instance, and that
     * thread must have one.
     */
    Handler mHandler = new Handler() {
    	public void handleMessage(android.os.Message msg) {
    		int msgWhat = msg.what;
    		switch(msgWhat) {
    			case 1000: // cancel toast
    				cancelToast();
    				break;
    		}
    	};
    };

    public static ToastManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ToastManager(context);
        }
        return mInstance;
    }

    private ToastManager() {}

    private ToastManager(Context context) {
        mContext = WeatherApp.getApplication();
    	if(mContext == null && context != null) {
    		mContext = context;
    	}
    }

    public void showToast(String str, long time) {
    	// Dropping the pending cancel first restarts the timer, so the cancel hits the newest
    	// toast after its own delay in ms.
    	mHandler.removeMessages(1000);
    	mToast = Toast.makeText(mContext, str, Toast.LENGTH_SHORT);
    	mToast.show();
    	Log.d("ToastManager", "showing a toast");
    	Message msg = mHandler.obtainMessage(1000);
    	mHandler.sendMessageDelayed(msg, time);
    }
    
    /**
     * Cancels only the most recent toast, because earlier ones are no longer referenced.
     */
    public void cancelToast() {
    	if(mToast != null) {
    		mToast.cancel();
    	}
    }

}
