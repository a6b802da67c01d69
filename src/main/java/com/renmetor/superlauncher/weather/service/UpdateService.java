/*
 * Runs the weather, PM and city-data downloads on the IntentService worker thread, one intent at a
 * time, chosen by the intent's action string. The static helpers build explicit intents that
 * onHandleIntent dispatches. Weather and PM results are saved as raw JSON through ConfigManager
 * and reported to UpdateNotifier listeners; a weather success also sends a broadcast. After every
 * weather or PM attempt, successful or not, an alarm restarts the same action at the time from
 * getNextUpdateTime, so the refresh keeps repeating.
 */
package com.renmetor.superlauncher.weather.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.renmetor.superlauncher.weather.model.CityDataManager;
import com.renmetor.superlauncher.weather.model.ConfigManager;
import com.renmetor.superlauncher.weather.model.PmInfo;
import com.renmetor.superlauncher.weather.model.WeatherInfo;
import com.renmetor.superlauncher.weather.transport.CityDataRunner;
import com.renmetor.superlauncher.weather.transport.CityVerRunner;
import com.renmetor.superlauncher.weather.transport.PmCityRunner;
import com.renmetor.superlauncher.weather.transport.PmRunner;
import com.renmetor.superlauncher.weather.transport.WeatherRunner;
import com.renmetor.superlauncher.weather.util.Utils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateService extends IntentService {
    
	private static final String TAG = "UpdateService";

	public static void updateWeatherData(Context context) {
        Intent service = new Intent("com.letv.action.update_weather");
        service.setClass(context, UpdateService.class);

        context.startService(service);
    }
	
	public static void updatePmData(Context context) {
        Intent service = new Intent("com.letv.action.update_pm");
        service.setClass(context, UpdateService.class);

        context.startService(service);
    }
	
	/**
	 * Reloads CityDataManager without checking the server's city version first, unlike the
	 * update_city path.
	 */
	public static void reloadCityData(Context context) {
		Intent service = new Intent("com.letv.action.reload_city");
		service.setClass(context, UpdateService.class);
		
		context.startService(service);
	}
	
	/**
	 * Despite the reload name, this path downloads the PM city list when the network is up.
	 */
	public static void reloadPmCityData(Context context) {
		Intent service = new Intent("com.letv.action.reload_pm_city");
		service.setClass(context, UpdateService.class);
		
		context.startService(service);
	}
	
    public UpdateService() {
        super(UpdateService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.letv.action.update_weather".equals(intent.getAction())) {
            updateWeather();

            // 重新唤醒job提供下次更新数据
            rescheduleNextUpdate();
        } else if ("com.letv.action.update_city".equals(intent.getAction())) {
            // reload runs after updateCity whether or not a newer version was fetched.
            updateCity();
            CityDataManager.getInstance(getApplicationContext()).reload();
        } else if ("com.letv.action.reload_city".equals(intent.getAction())) {
        	CityDataManager.getInstance(getApplicationContext()).reload();
		} else if("com.letv.action.update_pm".equals(intent.getAction())) {
			updatePmData();
			
			// As with weather, the PM alarm is rearmed even when the fetch failed or the network
			// was down.
			rescheduleNextUpdatePm();
		} else if("com.letv.action.reload_pm_city".equals(intent.getAction())) {
			updatePmCity();
		}
    }

    private void updateWeather() {
    	// Offline, listeners get false at once; onHandleIntent still rearms the alarm afterwards.
    	if(Utils.isNetworkConnected(this) == false) {
    		UpdateNotifier.getInstance().updateWeather(false);
    		return;
    	}
        WeatherRunner weatherRunner = new WeatherRunner(this);
        // A null or empty saved location falls back to a default city string resource.
        String location = ConfigManager.getInstance(this).getLocation();
        if(location == null || location.equals("")) {
        	// default city
        	location = getString(2131492922);
        }
        weatherRunner.setParams(location);
        weatherRunner.doWork();
        JSONObject response = weatherRunner.getResponse();

        if (null != response) {
            
            // The response is saved only if it parses into a WeatherInfo, so a malformed body
            // leaves the previously saved data untouched.
            WeatherInfo info = WeatherInfo.createWeatherInfo(response);
            Log.d(TAG, "=====weather info:" + info);
            if (null != info) {
                ConfigManager.getInstance(this).saveWeatherInfo(response.toString());
                UpdateNotifier.getInstance().updateWeather(true);
                
                sendUpdateWeatherBroadcast(this);
                return;
            }
        }
        UpdateNotifier.getInstance().updateWeather(false);
    }
    
    private void updatePmData() {
    	if(Utils.isNetworkConnected(this) == false) {
    		UpdateNotifier.getInstance().updatePmData(false);
    		return;
    	}
    	
    	PmRunner pmRunner = new PmRunner(this);
    	// A missing IP is sent as an empty parameter rather than null.
    	String ip = Utils.getIpAddress();
    	if(ip == null) {
    		ip = "";
    	}
    	String province = ConfigManager.getInstance(this).getProvince();
    	List municipalityList = ConfigManager.getInstance(this).getMunicipality();
    	String city = null;
    	// If the province is in the municipality list, the province name itself is the city to
    	// query; otherwise the saved city is used.
    	if(municipalityList.contains(province)) {
    		city = province;
    	} else {
    		city = ConfigManager.getInstance(this).getCity();
    	}
    	if(city == null || city.equals("")) {
    		// default city
    		city = getString(2131492922);
    	}
    	pmRunner.setParams(city, ip);
    	pmRunner.doWork();
    	
    	JSONObject response = pmRunner.getResponse();
    	
    	if(response != null) {
    		PmInfo info = PmInfo.createPmInfo(response);
            Log.d(TAG, "=====pm info:" + info);
            // An info whose area is the text "null" counts as failure, as does a parse that
            // returns null.
            if(info != null && !info.getArea().equals("null")) {
    			ConfigManager.getInstance(this).savePmInfo(response.toString());
    			UpdateNotifier.getInstance().updatePmData(true);
    			return;
    		} 
    	} 
    	UpdateNotifier.getInstance().updatePmData(false);
    }

    /**
     * AlarmManager.set replaces any alarm already set with an equal PendingIntent, so repeated
     * calls keep one pending weather alarm. The weather and PM intents differ by action, so their
     * alarms stay separate.
     */
    private void rescheduleNextUpdate() {
        Intent service = new Intent("com.letv.action.update_weather");
        service.setClass(this, UpdateService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, service, 0);

        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC_WAKEUP, getNextUpdateTime(), pi);
    }

    private void rescheduleNextUpdatePm() {
    	Intent service = new Intent("com.letv.action.update_pm");
        service.setClass(this, UpdateService.class);
        PendingIntent pi = PendingIntent.getService(this, 0, service, 0);
        
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC_WAKEUP, getNextUpdateTime(), pi);
    }
    
    /**
     * Returns now plus three hours, unless that reaches 06:01:00 or 18:01:00 first, in which case
     * it returns that fixed time. Example: at 04:00:00, 14400 + 10800 = 25200 ≥ 21660, so the
     * result is now + 7260 s, which is 06:01:00. At 10:00:00, 36000 + 10800 = 46800 < 64860, so
     * the result is 13:00:00.
     */
    private long getNextUpdateTime() {
        long now = System.currentTimeMillis();
        Date d = new Date(now);
        int hour = d.getHours();
        int minute = d.getMinutes();
        int second = d.getSeconds();
        long newTime = 0;
        // From 03:01:00 to 05:59:59 match here, and from 15:01:00 to 17:59:59 in the next branch.
        if (hour < 6 && (hour * 3600 + minute*60 + second) + 10800 >= 21660) {
            // 在6之前返回6点
            newTime = now + (21660 - (hour * 3600 + minute*60 + second)) * 1000;
        } else if (hour < 18 && (hour * 3600 + minute*60 + second) + 10800 >= 64860) {
            newTime = now + (64860 - (hour * 3600 + minute*60 + second)) * 1000;
        } else {
            newTime = now + 10800000L;
        }

        return newTime;
    }

    /**
     * Compares the server's city-data version with the local one and downloads the full city data
     * only when the server's is newer; offline it does nothing.
     */
    private void updateCity() {
       if (Utils.isNetworkConnected(this)) {

            CityVerRunner verRunner = new CityVerRunner(this);
            verRunner.doWork();

            String ver = verRunner.getVersion();

            // Full city data is fetched only when the remote version is non-empty, is all digits
            // after trimming, and is a greater number than the local version.
            if (!TextUtils.isEmpty(ver) && Utils.isDigit(ver.trim())) {

                // The stored local version must be numeric text, since it is trimmed and parsed as
                // a long.
                String versionLocal = ConfigManager.getInstance(this).loadCityVersion();

                if (Long.parseLong(versionLocal.trim()) < Long.parseLong(ver.trim())) {

                    // Example: local "3" and remote "5" give 3 < 5, so the full data is fetched;
                    // equal versions skip the download.
                    CityDataManager.retriveRemoteData(CityDataRunner.getCityDataUrl(this));
                }
            }
        }
    }
    
    /**
     * Passes the downloaded PM city JSON to ConfigManager. When offline, when the response is null
     * or when that parse throws, it calls parseCityData with null instead.
     */
    private void updatePmCity() {
    	if (Utils.isNetworkConnected(this)) {
    		PmCityRunner pmCityRunner = new PmCityRunner(this);
    		pmCityRunner.doWork();
    		
    		JSONObject response = pmCityRunner.getResponse();
    		if(response != null) {
    			try {
					ConfigManager.getInstance(this).parseCityData(response);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
    		try {
				ConfigManager.getInstance(this).parseCityData(null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	} else {
    		try {
				ConfigManager.getInstance(this).parseCityData(null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    }


	/**
	 * This is a plain action broadcast with no target class, so any receiver registered for the
	 * action gets it.
	 */
	public static void sendUpdateWeatherBroadcast(Context context) {
		Intent intent = new Intent("com.letv.action.update_weather");
		context.sendBroadcast(intent);
	}
	
    /**
     * Announces the city update to receivers, then reuses the same intent, now explicit, to start
     * the version check and city reload here.
     */
    public static void sendUpdateCityBroadcast(Context context) {
        Intent intent = new Intent("com.letv.action.update_city");
        // It is sent before setClass below, so the broadcast still carries no target class.
        context.sendBroadcast(intent);
        // The city-data update itself runs in this service.
        intent.setClass(context, UpdateService.class);
        context.startService(intent);
    }
}
