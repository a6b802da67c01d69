/*
 * Issues a GET for the full PM city list; the caller reads the JSON through getResponse after
 * doWork returns.
 */
package com.renmetor.superlauncher.weather.transport;

import android.content.Context;

import com.renmetor.superlauncher.http.BaseRunner;

public class PmCityRunner extends BaseRunner {
	public PmCityRunner(Context context) {
		super(getWeatherIptvServiceAddr(context, "http://") + "box/pm25/allcitydata.json", context);
	}
	
	public void doWork() {
		doGetWork(); // 发送网络请求
	}
}
