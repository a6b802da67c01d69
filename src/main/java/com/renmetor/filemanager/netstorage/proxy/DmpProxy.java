/*
 * Keeps the process-wide list of found DLNA devices and drives the search service. Start, reset
 * and stop of the search are sent as intents to DlnaService. addDevice and removeDevice update the
 * list, keyed by UDN, and announce each change by broadcast. A newly added device is also wrapped
 * as a NetDevice for the search listener, and removing the selected device clears the selection.
 */
package com.renmetor.filemanager.netstorage.proxy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.renmetor.filemanager.netstorage.entity.NetDevice;
import com.renmetor.filemanager.netstorage.service.DlnaService;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

public class DmpProxy {
	private static final String TAG = DmpProxy.class.getSimpleName();

	private Context mContext;
	private static DmpProxy instance;

	private List<Device> mDeviceList = new ArrayList<Device>();

	private Device mSelectedDevice;
	private OnDlnaDeviceSearchedListener mListener;

	private DmpProxy(Context context) {
		mContext = context;
	}

	/**
	 * The first caller's context is kept for all later calls; contexts passed later are ignored.
	 */
	public static synchronized DmpProxy getInstance(Context context) {
		if (null == instance) {
			instance = new DmpProxy(context);
		}
		return instance;
	}

	public void setOnDlnaDeviceSearchedListener(OnDlnaDeviceSearchedListener l) {
		mListener = l;
	}

	public void startDlnaSearch() {

		Intent intent = new Intent("com.stv.dmp.search_device");
		intent.setClass(mContext, DlnaService.class);
		mContext.startService(intent);

	}

	public void resetSearch() {
		Intent intent = new Intent("com.stv.dmp.reset_search_device");
		intent.setClass(mContext, DlnaService.class);
		mContext.startService(intent);
	}

	public void stopDlnaSearch() {

		Intent intent = new Intent("com.stv.dmp.stop_search_device");
		intent.setClass(mContext, DlnaService.class);
		mContext.startService(intent);

	}

	/**
	 * Returns the live list itself, so callers see later adds and removes; the lock covers only
	 * this return.
	 */
	public synchronized List<Device> getDeviceList() {
		return mDeviceList;
	}

	public Device getSelectedDevice() {
		return mSelectedDevice;
	}

	public void setSelectedDevice(Device selectedDevice) {
		Log.d(TAG, "setSelectedDevice = " + mSelectedDevice);
		mSelectedDevice = selectedDevice;
	}

	public synchronized void addDevice(Device d) {

		if (d.getFriendlyName() != null) {
			Log.d(TAG, "DeviceDataCenter addDevice = " + d.getFriendlyName());
		}

		// UDN matching here is case-sensitive, while removeDevice compares case-insensitively.
		boolean isExist = false;
		for (Device dd : mDeviceList) {
			if (dd.getUDN().equals(d.getUDN())) {
				isExist = true;
				break;
			}
		}

		// A duplicate is dropped with no broadcast and no listener call, so a second addDevice
		// with the same UDN leaves the list size unchanged.
		if (!isExist) {
			mDeviceList.add(d);
			DeviceBrocastFactory.sendAddBrocast(mContext);
            if (mListener != null) {
                NetDevice netDev = new NetDevice();
                netDev.setDeviceName(d.getFriendlyName());
                netDev.setDeviceHost(Uri.parse(d.getLocation()).getHost());
                netDev.setDevicePassward("acmetv");
                netDev.setDevicePort("1024");
                netDev.setDeviceUser("acmetv");
                netDev.setDeviceType(d.getDeviceType());

                netDev.setOperatCount(1);
                netDev.setOperatTime(System.currentTimeMillis());

                netDev.setConnectType("dlna");

                netDev.setDlnaDevice(d);

                mListener.addDlanDevice(netDev);

            }
		}
	}

	public synchronized void removeDevice(Device d) {

		if (d.getFriendlyName() != null) {
			Log.d(TAG, "DeviceDataCenter removeDevice = " + d.getFriendlyName());
		}

		int size = mDeviceList.size();
		// Only the first entry with a matching UDN is removed; the break right after the removal
		// also stops the loop before it reads past the shrunk list.
		for (int i = 0; i < size; i++) {
			String udnString = mDeviceList.get(i).getUDN();
			if (d.getUDN().equalsIgnoreCase(udnString)) {
				Device device = mDeviceList.remove(i);

				boolean ret = false;
				if (null != mSelectedDevice) {
					ret = mSelectedDevice.getUDN().equalsIgnoreCase(
							device.getUDN());
				}
				// The flag says whether the removed device was the selected one and is carried in
				// the remove broadcast.
				if (ret) {
					setSelectedDevice(null);
				}
				DeviceBrocastFactory.sendRemoveBrocast(mContext, ret);
				break;
			}
		}

		Log.d(TAG, "removeDevice devices.size = " + mDeviceList.size());


	}

    public interface OnDlnaDeviceSearchedListener {
        public void addDlanDevice(NetDevice netDevice);
    }

}
