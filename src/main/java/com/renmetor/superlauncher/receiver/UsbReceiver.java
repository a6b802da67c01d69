/*
 * Loads user-defined TV channel lists from removable media. A media-mounted broadcast posts a
 * message to mHandler with a 2-second delay, and the handler starts a LoadChannel thread unless
 * one is already running. An eject or removal drops the pending message and asks a running thread
 * to stop. The thread scans the volume for tv.txt and .tv files, parses them through LoadAssets
 * into ordered channel and stream maps, and stores them with ChannelManager. Nothing happens when
 * the switch-desktop setting is the app desktop.
 */
package com.renmetor.superlauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.superlauncher.model.ChannelModel;
import com.renmetor.superlauncher.model.ChannelStreamMode;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.LoadAssets;
import com.renmetor.superlauncher.util.StringManager;

import java.io.File;
import java.util.LinkedHashMap;

public class UsbReceiver extends BroadcastReceiver{
	/**
	 * Static application context, which the worker thread reads after onReceive has returned.
	 */
	private static Context mCon;
	private LoadChannel mLoadThread = null;
	@Override
	public void onReceive(Context context, Intent intent) {
			mCon = context.getApplicationContext();
			if ( intent == null||intent.getAction() == null||StringManager.DesktopEnum.app.equals(StringManager.getSwitchDesktop(context)) ) {
				return;
			}
			boolean mounted = false;
			boolean unMounted = false;
			String action = intent.getAction();
			{
				LetvLog.d("UsbReceiver", "----receiver----action=" + action+";url="+intent.getData().toString());
				if (action.equals("android.intent.action.MEDIA_MOUNTED")) {
					mounted = true;
				} else if (action.equals("android.intent.action.MEDIA_EJECT")||action.equals("android.intent.action.MEDIA_REMOVED")) {
					unMounted = true;
				}
			
				if (mounted) {
					// The pending message is cleared first, so several mount broadcasts within 2
					// seconds start at most one load, using the last URI.
					mHandler.removeMessages(1);
					Message mes = mHandler.obtainMessage(1, intent.getData().toString());
					mHandler.sendMessageDelayed(mes, 2000);
				} else if(unMounted) {
					mHandler.removeMessages(1);
					if(mLoadThread != null && mLoadThread.isAlive()){
						mLoadThread.setHasStop(true);
					}
				}
			
		}
	}


	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 1:


				// A mount that arrives while a load is still running is dropped, not queued.
				if (mLoadThread == null || !mLoadThread.isAlive()) {
					mLoadThread = new LoadChannel((String)msg.obj);
					mLoadThread.start();
				}			
				break;
			default:
				break;
			}
		};
	};
	
	class LoadChannel extends Thread{
		/**
		 * Volatile, so a stop set on the main thread is seen by the scan loop.
		 */
		private volatile boolean mHasStop = false;
		private String mPath;
		public LoadChannel(String path){
			mPath = path;
		}
		
		public void setHasStop(boolean stop){
			mHasStop = stop;
		}
		@Override
		public void run(){
			if(mPath.contains("file:///")){
				mPath = mPath.replace("file:///", "/");
			}
			File sdcard = new File(mPath);
	        LinkedHashMap<String, ChannelModel> channelMap = new LinkedHashMap<>();
	        LinkedHashMap<String, ChannelStreamMode> streamlMap = new LinkedHashMap<>();
	        File[] files = sdcard.listFiles();
	        // a single top-level directory is searched instead of the root
	        if(files != null && files.length == 1 && files[0].isDirectory()){
	        	files = files[0].listFiles();
	        }
	        if(files != null && files.length > 0){
	        	for(int idx = 0; idx < files.length && !mHasStop; idx++){
	        		if(files[idx].isFile() && (files[idx].getName().equals("tv.txt") || files[idx].getName().endsWith(".tv"))){
	                    LoadAssets.loadDefinedChannel(channelMap, streamlMap, files[idx].getPath());
	        		}
	        	}
	        }
	        // A stopped scan discards its partial maps, so the database is not overwritten with an
	        // incomplete list.
	        if(mHasStop){
	        	return;
	        }
	        ChannelManager.getInstance(mCon).updateDefinedChannelDB(channelMap,
	                streamlMap);
	        
			super.run();
		}
	}
}
