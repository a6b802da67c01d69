/*
 * Callback for DLNA device list changes, with a flag taken from the change broadcast.
 */
package com.renmetor.filemanager.netstorage.proxy;

public interface IDeviceChangeListener {
	public void onDeviceChange(boolean isSelDeviceChange);
}
