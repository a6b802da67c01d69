/*
 * Holds a static map from weather-condition text, read from string resources, to drawable ids for
 * small icons. getInstance creates one shared instance on first use, and init fills the map from
 * that instance's context. The map is empty until init has run. Because the keys are display
 * strings, they follow the locale that is active when init runs.
 */
package com.renmetor.superlauncher.util;

import android.content.Context;

import com.renmetor.superlauncher.T2LauncherApplication;

import java.util.HashMap;
import java.util.Map;

public class WeatherIconManager {
	private static Map<String, Integer> sSmallIconMap = new HashMap<String, Integer>();
	private static WeatherIconManager mInstance = null;
	
  private Context mContext;
	
	/**
	 * Only the first caller's context counts; later contexts are ignored.
	 */
	public static WeatherIconManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new WeatherIconManager(context);
		}
		return mInstance;
	}
	
	private WeatherIconManager() {
		 
	}
	
	private WeatherIconManager(Context context) {
		// The application object is used when available; the passed context is a fallback only
		// when that is null.
		mContext = T2LauncherApplication.getApplication();
		if (mContext == null && context != null) {
			mContext = context;
		}
	}	
	
	// 天气名称 -> 小图标资源
	public void init() {
		// Clearing first means a second init, e.g. after a locale change, rebuilds the keys from
		// the current strings instead of adding to the old ones.
		sSmallIconMap.clear();			
		// If two of these strings resolve to the same text, the later put replaces the earlier
		// icon.
		sSmallIconMap.put(mContext.getString(2131493789), 2130837986);
		sSmallIconMap.put(mContext.getString(2131493790), 2130837988);
		sSmallIconMap.put(mContext.getString(2131493748), 2130837965);
		sSmallIconMap.put(mContext.getString(2131493749), 2130837967);
		sSmallIconMap.put(mContext.getString(2131493779), 2130838004);
		sSmallIconMap.put(mContext.getString(2131493753), 2130837957);
		sSmallIconMap.put(mContext.getString(2131493791), 2130837970);
		sSmallIconMap.put(mContext.getString(2131493792), 2130837972);
		sSmallIconMap.put(mContext.getString(2131493780), 2130838014);
		sSmallIconMap.put(mContext.getString(2131493781), 2130838013);
		sSmallIconMap.put(mContext.getString(2131493782), 2130838006);
		// Different condition names may share one icon id; this id comes back a few lines down for
		// another key.
		sSmallIconMap.put(mContext.getString(2131493762), 2130838000);
		sSmallIconMap.put(mContext.getString(2131493770), 2130838018);
		sSmallIconMap.put(mContext.getString(2131493755), 2130837961);
		// This icon id recurs for four more keys below, so several conditions show the same small
		// icon.
		sSmallIconMap.put(mContext.getString(2131493772), 2130837954);
		sSmallIconMap.put(mContext.getString(2131493763), 2130838000);
		sSmallIconMap.put(mContext.getString(2131493771), 2130838018);
		sSmallIconMap.put(mContext.getString(2131493756), 2130837961);
		sSmallIconMap.put(mContext.getString(2131493773), 2130837954);
		sSmallIconMap.put(mContext.getString(2131493774), 2130837954);
		sSmallIconMap.put(mContext.getString(2131493775), 2130837954);
		sSmallIconMap.put(mContext.getString(2131493776), 2130837954);
		sSmallIconMap.put(mContext.getString(2131493786), 2130838010);
		sSmallIconMap.put(mContext.getString(2131493787), 2130838009);
		sSmallIconMap.put(mContext.getString(2131493764), 2130837998);
		sSmallIconMap.put(mContext.getString(2131493784), 2130838016);
		sSmallIconMap.put(mContext.getString(2131493758), 2130837959);
		sSmallIconMap.put(mContext.getString(2131493747), 2130837952);
		sSmallIconMap.put(mContext.getString(2131493765), 2130837998);
		sSmallIconMap.put(mContext.getString(2131493785), 2130838016);
		sSmallIconMap.put(mContext.getString(2131493759), 2130837959);
		sSmallIconMap.put(mContext.getString(2131493752), 2130837994);
		sSmallIconMap.put(mContext.getString(2131493783), 2130837963);
		sSmallIconMap.put(mContext.getString(2131493778), 2130837990);
		sSmallIconMap.put(mContext.getString(2131493757), 2130837990);
		sSmallIconMap.put(mContext.getString(2131493777), 2130838002);
		sSmallIconMap.put(mContext.getString(2131493751), 2130838002);
		sSmallIconMap.put(mContext.getString(2131493754), 2130837996);
		// A lookup with text that matches none of these keys returns null from the map.
		sSmallIconMap.put(mContext.getString(2131493795), 2130837992);
	}
}
