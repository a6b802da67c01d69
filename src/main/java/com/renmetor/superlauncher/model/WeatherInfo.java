/*
 * Holds a city's temperature and weather text, mapped by Gson from the named JSON keys, and picks
 * an icon for that weather text. It matches weather against a names array cached on first use. It
 * then takes the same index from a day or a night icon array, chosen by the current time.
 */
package com.renmetor.superlauncher.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherInfo {

	@SerializedName("cityName")
	public String cityName;

	/** 温度 */
	@SerializedName("temperature")
	public String temperature;

	/** 天气 */
	@SerializedName("weather")
	public String weather;

	private String[] mWeathers;

	/**
	 * 根据天气信息，获取正确的天气图标.
	 * 
	 * @param context
	 * @param weatherDay
	 *            白天的天气图标
	 * @param weatherNight
	 *            夜晚的天气图标
	 * @return
	 */
	public Drawable getWeatherIcon(Context context, int weatherDay, int weatherNight) {
		Resources res = context.getResources();

		if (mWeathers == null) {
			// 天气名称字符串数组
			mWeathers = res.getStringArray(2131034131);
		}

		for (int i = 0; i < mWeathers.length; i++) {
			// Returns at the first name that weather starts with; a null weather throws
			// NullPointerException here.
			if (weather.startsWith(mWeathers[i])) {
				// Only the typed array for the current half of the day is obtained, and it is
				// recycled before returning.
				TypedArray weatherIcons = isDay() ? res.obtainTypedArray(weatherDay) : res.obtainTypedArray(weatherNight);
				Drawable result = weatherIcons.getDrawable(i);
				weatherIcons.recycle();
				return result;
			}
		}
		
		// 默认天气图标
		Drawable result = res.getDrawable(2130837736);

		return result;
	}

	private boolean isDay() {
		boolean isDay = false;

		// Day means 06:00 through 18:00 inclusive, compared as zero-padded "kk:mm" strings.
		SimpleDateFormat timeFormatter = new SimpleDateFormat("kk:mm");
		String currentTime = timeFormatter.format(new Date());

		if (currentTime.compareTo("06:00") >= 0 && currentTime.compareTo("18:00") <= 0) {
			isDay = true;

		}

		return isDay;
	}

}
