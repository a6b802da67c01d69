/*
 * Only supplies the full city-data URL on the weather service host; UpdateService hands it to
 * CityDataManager.retriveRemoteData.
 */
package com.renmetor.superlauncher.weather.transport;

import android.content.Context;

import com.renmetor.superlauncher.http.BaseRunner;

public class CityDataRunner extends BaseRunner {
	
	public static String getCityDataUrl(Context context) {
	    return getWeatherIptvServiceAddr(context, "http://") + "box/allcitydata";
	}
	
	protected CityDataRunner() {
		super(null, null);
	}
	
}
