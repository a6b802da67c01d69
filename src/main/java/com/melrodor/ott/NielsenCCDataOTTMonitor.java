package com.melrodor.ott;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.melrodor.ott.db.DBHelper;
import com.melrodor.ott.utils.HttpUtil;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NielsenCCDataOTTMonitor {
	
	private static volatile Context mContext;
	private static volatile Handler mHandler;
	private static volatile Handler mOTTHandler;
	private static volatile Runnable mOTTRunnable;
	private static volatile NielsenCCDataOTTMonitor mNielsenCCDataOTTMonitor;
	private static volatile int mTimePeriod = 5 * 60 * 1000;
	private static volatile String mSDK = "";
	private static volatile String mInfo = "";
	
	private NielsenCCDataOTTMonitor(){
		
	}
	
	public static NielsenCCDataOTTMonitor getInstance(){
		
		if(mNielsenCCDataOTTMonitor == null){
			
			synchronized(NielsenCCDataOTTMonitor.class){
				
				if(mNielsenCCDataOTTMonitor == null){
					mNielsenCCDataOTTMonitor = new NielsenCCDataOTTMonitor();
				}
			}
		}
		
		return mNielsenCCDataOTTMonitor;
	}
	
	public void beginMonitor(Context context, Handler handler){
		
		mContext = context;
		mHandler = handler;
		DBHelper.getInstance().openDB(mContext);
		mInfo = mSDK 
				+ "#" + getAID(mContext)
				+ "#" + getMac(mContext) // WiFi Mac
				+ "_" + getEthernetMac() // Eth Mac
				+ "#" +  Build.MANUFACTURER
				+ "#" + Build.MODEL
				+ "#" + Build.SERIAL
				+ "#" + Build.VERSION.RELEASE
				+ "#" + getWH(mContext);
		
		if(mOTTHandler == null){
			mOTTHandler = new Handler();
		}
		
		if(mOTTRunnable == null){
			mOTTRunnable = new Runnable() {
				
				@Override
				public void run() {
					HttpUtil.getInstance().sendOTTDataByAHCPost(mInfo, mHandler);
					mOTTHandler.postDelayed(this, mTimePeriod);
				}
			};
		}
		
		mOTTHandler.postDelayed(mOTTRunnable, mTimePeriod);
	}
	
	public void monitor(String data){
		DBHelper.getInstance().saveOTTData2DB(data);
	}
	
	public void endMonitor(){
		DBHelper.getInstance().closeDB();
		if(mOTTHandler != null){
			if(mOTTRunnable != null){
				mOTTHandler.removeCallbacks(mOTTRunnable);
				mOTTRunnable = null;
			}
			mOTTHandler = null;
		}
		if(mHandler != null){
			mHandler = null;
		}
		if(mContext != null){
			mContext = null;
		}
	}
	
	private String getAID(Context context){
		
		String aid = "";
		aid = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		
		return aid;
	}
	
	private String getWH(Context context){
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return String.valueOf(dm.widthPixels) + "#" + String.valueOf(dm.heightPixels);
	}
	
	private String getMac(Context context){
		
		String mac = "0";
	    try{
	    	
	        // Wifi Mac
	        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	        WifiInfo wifiInfo = (wifiManager == null ? null : wifiManager.getConnectionInfo());
	        if(wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress())){
	            mac = wifiInfo.getMacAddress().replace(":", "");
	        }
	    }catch(Exception e){
	    	
	    }
	    return mac;
	}
	
	private String getEthernetMac() {
		String mac = "0";
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface iF = interfaces.nextElement();
				String name = iF.getDisplayName();
				if (name == null) {
					continue;
				}
				if (name.equals("")) {
					byte[] addr = iF.getHardwareAddress();
					mac = convertToMac(addr);
					if (mac == null) {
						mac = "";
					}
					if (!mac.equals("")) {
						if (mac.startsWith("0:")) // restore a lost leading 0
							mac = "0" + mac;
					}
					break;
				}

			}
			mac = mac.replace(":", "");
		} catch (SocketException e) {
		}
		return mac;
	}
	
	private String convertToMac(byte[] addr) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < addr.length; i++) {

			if (addr[i] < 16 && addr[i] >= 0) {
				buf.append("0" + Integer.toHexString((int) addr[i]));
			} else if (addr[i] >= 16) {
				buf.append(Integer.toHexString(addr[i]));
			} else {
				buf.append(Integer.toHexString(256 + addr[i]));
			}

			if (i != addr.length - 1) {
				buf.append(":");
			}
		}
		String mac = buf.toString();
		return mac;
	}
}
