/*
 * Fans weather and PM result flags out to every registered listener through one shared instance.
 * UpdateService calls updateWeather or updatePmData once per attempt, passing true on success and
 * false otherwise, and each listener gets the matching callback.
 */
package com.renmetor.superlauncher.weather.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdateNotifier {
	
	private static UpdateNotifier mInstance = null;
	/**
	 * Duplicate registrations are kept, so a listener added twice is called twice per update, and
	 * each unregister call removes one copy.
	 */
	private List<UpdateListener> mListeners;
	
	public static UpdateNotifier getInstance() {
		if(mInstance == null) {
			mInstance = new UpdateNotifier();
		}
		
		return mInstance;
	}
	
	private UpdateNotifier() {
		mListeners = new CopyOnWriteArrayList<UpdateListener>();
	}
	
	public void registerUpdateListener(UpdateListener listener) {
		mListeners.add(listener);
	}
	
	public void unregisterUpdateListener(UpdateListener listener) {
		mListeners.remove(listener);
	}
	
	public void updateWeather(boolean result) {
		// This for-each walks a snapshot, so a listener registered or unregistered from inside a
		// callback takes effect from the next update.
		for(UpdateListener listener : mListeners) { 
			listener.onWeatherUpdated(result);
		}
	}
	
	public void updatePmData(boolean result) {
		for(UpdateListener listener : mListeners) { 
			listener.onPmDataUpdated(result);
		}
	}
	
	public interface UpdateListener {
		public void onWeatherUpdated(boolean success);
		public void onPmDataUpdated(boolean success);
	}
}
