/*
 * Fetches the city-data version from the weather service with a GET request. Call doWork before
 * getVersion, which reads the "ver" field of the response.
 */
package com.renmetor.superlauncher.weather.transport;

import android.content.Context;

import com.renmetor.superlauncher.http.BaseRunner;

public class CityVerRunner  extends BaseRunner {

    public CityVerRunner(Context context) {
        super(getWeatherIptvServiceAddr(context, "http://") + "box/citydataver", context);
    }

    public void doWork() {
        doGetWork();
    }

    public String getVersion() {
        return mTransport.getStrResponse("ver");
    }
}
