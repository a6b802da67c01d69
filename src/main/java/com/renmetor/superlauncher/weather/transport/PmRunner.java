/*
 * Requests PM data for one city. setParams adds the city and client IP as request parameters and
 * must run before doWork sends the GET.
 */
package com.renmetor.superlauncher.weather.transport;

import android.content.Context;

import com.renmetor.superlauncher.http.BaseRunner;

public class PmRunner extends BaseRunner {

	public PmRunner(Context context) {
		super(getWeatherIptvServiceAddr(context, "http://") + "box/pm25.json", context);
	}

	public void setParams(String city, String ip) {
		mTransport.setParam("city", city);
		mTransport.setParam("ip", ip);
	}

	public void doWork() {
		doGetWork(); // 发送网络请求
	}
}
