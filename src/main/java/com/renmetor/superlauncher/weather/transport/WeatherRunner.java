/*
 * Requests weather for one city: setParams sets the city parameter, doWork sends the GET, and the
 * JSON is then read through getResponse.
 */
package com.renmetor.superlauncher.weather.transport;

import android.content.Context;

import com.renmetor.superlauncher.http.BaseRunner;

public class WeatherRunner extends BaseRunner {

	public WeatherRunner(Context context) {
		super(getWeatherIptvServiceAddr(context, "http://") + "box/newWeatherinfo.json", context);
	}

	public void setParams(String city) {
		mTransport.setParam("city", city);
	}

	public void doWork() {
		doGetWork(); // 发送网络请求
	}
}
