/*
 * Turns the three device add, remove and clear broadcasts into one callback: each matching intent
 * has its boolean extra read, defaulting to false, and passed to the listener set by setListener.
 */
package com.renmetor.filemanager.netstorage.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeviceChangeBrocastReceiver extends BroadcastReceiver{
	
	private final static String TAG = DeviceChangeBrocastReceiver.class
			.getSimpleName();
	
	private IDeviceChangeListener mListener;
	
	public void setListener(IDeviceChangeListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();

		if ("com.stv.dmp.add_device".equalsIgnoreCase(action)
				|| "com.stv.dmp.remove_device".equalsIgnoreCase(action)
				|| "com.stv.dmp.clear_device".equalsIgnoreCase(action)) {

			// An intent without this extra yields false.
			boolean isSelDeviceChange = intent.getBooleanExtra(
					"com.stv.dmp.remove_extra_flag", false);

			// Without a listener the broadcast is dropped silently.
			if (mListener != null) {
				Log.d(TAG, "device changed!");
				mListener.onDeviceChange(isSelDeviceChange);
			}
		}
		
	}

}
