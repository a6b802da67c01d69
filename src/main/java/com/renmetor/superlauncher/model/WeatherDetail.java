/*
 * Holds a weather response split into current conditions and a multi-day week block, and picks an
 * icon for week.weather1. getWeatherIcon matches that text against an array of weather names
 * loaded once from resources. It then takes the drawable at the same index from a day or a night
 * typed array, chosen by the current time. The icon arrays must therefore list their icons in the
 * same order as the names array.
 */
package com.renmetor.superlauncher.model;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 天气预报数据.
 */
@SuppressWarnings("unused")
public class WeatherDetail {

	/** 今日的天气 */
	public Current current;
	/** 返回的天气周期 */
	public Week week;
	/**
	 * Weather names, cached on the first getWeatherIcon call; their indexes line up with the icon
	 * arrays.
	 */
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
		Resources mResources = context.getResources();

		// Both typed arrays are obtained up front and recycled before the return, whichever one is
		// actually read.
		TypedArray weatherIconsDay = mResources.obtainTypedArray(weatherDay);
		TypedArray weatherIconsNight = mResources.obtainTypedArray(weatherNight);
		Drawable result = null;

		if (mWeathers == null) {
			// 天气名称字符串数组
			mWeathers = mResources.getStringArray(2131034131);
		}

		if (week != null && week.weather1 != null) {
			boolean isDay = isDay();
			// 从前向后查找
			for (int i = 0; i < mWeathers.length; i++) {
				if (week.weather1.startsWith(mWeathers[i])) {
					if (isDay) {
						result = weatherIconsDay.getDrawable(i);
					} else {
						result = weatherIconsNight.getDrawable(i);
					}
				}
			}
			// 从后向前查找
			if (result == null) {
				for (int i = mWeathers.length - 1; i >= 0; i--) {
					if (week.weather1.contains(mWeathers[i])) {
						if (isDay) {
							result = weatherIconsDay.getDrawable(i);
						} else {
							result = weatherIconsNight.getDrawable(i);
						}
					}
				}
			}
		}

		// Falls back to the first day icon when week or weather1 is missing or no name matches.
		if (result == null) {
			result = weatherIconsDay.getDrawable(0);
		}

		// TypedArrays must be recycled once read; the drawable already taken stays usable.
		weatherIconsDay.recycle();
		weatherIconsNight.recycle();

		return result;
	}

	private boolean isDay() {
		boolean isDay = false;

		// kk is the 1-24 hour field, so the zero-padded strings compare in time order. 06:00
		// through 18:00 inclusive counts as day: "18:00" is day and "18:01" is night, and midnight
		// formats as "24:00", which is night.
		SimpleDateFormat timeFormatter = new SimpleDateFormat("kk:mm");
		String currentTime = timeFormatter.format(new Date());

		if (currentTime.compareTo("06:00") >= 0 && currentTime.compareTo("18:00") <= 0) {
			isDay = true;

		}

		return isDay;
	}

	/**
	 * Current conditions as raw strings; nothing in this class reads them.
	 */
	public class Current {
		public String city;
		public String cityid;
		public String temp;
		public String wd;
		public String ws;
		public String sd;
		public String wse;
		public String time;
		public String radar;
		public String isRadar;
	}

	/**
	 * Multi-day block with numbered fields per day; only weather1 is read, by getWeatherIcon.
	 */
	public class Week {
		public String city;
		public String cityid;
		public String temp1;
		public String temp2;
		public String temp3;
		public String temp4;
		public String temp5;
		public String temp6;
		public String tempF1;
		public String tempF2;
		public String tempF3;
		public String tempF4;
		public String tempF5;
		public String tempF6;
		public String weather1;
		public String weather2;
		public String weather3;
		public String weather4;
		public String weather5;
		public String weather6;
		public String wind1;
		public String wind2;
		public String wind3;
		public String wind4;
		public String wind5;
		public String wind6;
		public String fl1;
		public String fl2;
		public String fl3;
		public String fl4;
		public String fl5;
		public String fl6;
		public String fx1;
		public String fx2;
		public String date;
		public String date_y;
		public String week;
		public String fchh;
		public String index;
		public String index_d;
		public String index_uv;
		public String index48;
		public String index48_uv;
		public String index48_d;
		public String index_ls;
		public String index_tr;
		public String index_co;
		public String index_cl;
		public String index_xc;
		public String index_ag;
		public String st1;
		public String st2;
		public String st3;
		public String st4;
		public String st5;
		public String st6;
		public String img_single;
		public String img_title_single;
		public String img_title1;
		public String img_title2;
		public String img_title3;
		public String img_title4;
		public String img_title5;
		public String img_title6;
		public String img_title7;
		public String img_title8;
		public String img_title9;
		public String img_title10;
		public String img_title11;
		public String img_title12;
		public String img1;
		public String img2;
		public String img3;
		public String img4;
		public String img5;
		public String img6;
		public String img7;
		public String img8;
		public String img9;
		public String img10;
		public String img11;
		public String img12;
		public String city_en;
		public String img;
	}

}
