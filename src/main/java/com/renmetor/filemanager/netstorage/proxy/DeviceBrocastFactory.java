/*
 * Static senders broadcast the add and remove actions. An instance registers one
 * DeviceChangeBrocastReceiver with its context for the add, remove and clear actions and hands it
 * the listener. The same instance must call unRegisterListener before its context goes away.
 */
package com.renmetor.filemanager.netstorage.proxy;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells the DLNA screens that servers were found or lost, through the broadcasts that
 * DeviceChangeBrocastReceiver takes.
 */
public class DeviceBrocastFactory {

    public static final String ADD_DEVICES = "com.stv.dmp.add_device";
    public static final String REMOVE_DEVICES = "com.stv.dmp.remove_device";
    public static final String CLEAR_DEVICES = "com.stv.dmp.clear_device";
    /**
     * Extra key for the boolean that sendRemoveBrocast attaches.
     */
    public static final String REMOVE_EXTRA_FLAG = "com.stv.dmp.remove_extra_flag";

    private final Context mContext;
    /**
     * Non-null exactly while a receiver is registered.
     */
    private DeviceChangeBrocastReceiver mReceiver;

    public DeviceBrocastFactory(Context context) {
        mContext = context;
    }

    public void registerListener(IDeviceChangeListener listener) {
        // A second registration while one is active is ignored, listener included. To change the
        // listener, unregister first.
        if (mReceiver == null) {
            mReceiver = new DeviceChangeBrocastReceiver();
            mReceiver.setListener(listener);
            IntentFilter filter = new IntentFilter(ADD_DEVICES);
            filter.addAction(REMOVE_DEVICES);
            filter.addAction(CLEAR_DEVICES);
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    public void unRegisterListener() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            // Cleared so a repeat call does nothing; unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered.
            mReceiver = null;
        }
    }

    public static void sendAddBrocast(Context context) {
        // Carries no extras, only the action.
        context.sendBroadcast(new Intent(ADD_DEVICES));
    }

    public static void sendRemoveBrocast(Context context, boolean isSelected) {
        Intent intent = new Intent(REMOVE_DEVICES);
        // The caller's flag travels under REMOVE_EXTRA_FLAG.
        intent.putExtra(REMOVE_EXTRA_FLAG, isSelected);
        context.sendBroadcast(intent);
    }
}
