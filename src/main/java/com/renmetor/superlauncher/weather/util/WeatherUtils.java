/*
 * Date and weekday helpers for weather display, a day/night hour check, and a check that a
 * WeatherInfo matches the location stored in ConfigManager. Timestamps are epoch milliseconds read
 * through Calendar in the default time zone. getDateString builds one label from getWeekDayIndex,
 * formatWeekDay, getMonth and getDayOfMonth.
 */
package com.renmetor.superlauncher.weather.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.weather.model.ConfigManager;
import com.renmetor.superlauncher.weather.model.WeatherInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WeatherUtils {

    /**
     * Parses text of the form year 年 month 月 day 日 into epoch milliseconds at local midnight of
     * that day. Returns 0 when a marker is missing or out of order, when 年 is the first character,
     * or when a part is not an integer. The lenient calendar rolls over out-of-range parts, so
     * month 13 becomes January of the next year.
     */
    public static long formatDate(String dateStr) {
        long time = 0;
        if (!TextUtils.isEmpty(dateStr)) {
            int yearPos = dateStr.indexOf("年");
            int monthPos = dateStr.indexOf("月");
            int dayPos = dateStr.indexOf("日");
            if (yearPos > 0 && yearPos < monthPos && monthPos < dayPos) {
                try {
                    int year = Integer.valueOf(dateStr.substring(0, yearPos));
                    int month = Integer.valueOf(dateStr.substring(yearPos + 1, monthPos));
                    int day = Integer.valueOf(dateStr.substring(monthPos + 1, dayPos));
                    Calendar c = new GregorianCalendar(year, month - 1, day); // calendar month value is 0-11
                    time = c.getTimeInMillis();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return time;
    }

    public static String formatDate(long time) {
        return DateFormat.format("yyyy-MM-dd", new Date(time)).toString();
    }

    public static int getMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.MONTH) + 1; // calendar month value is 0-11, we need to make it to 1-12
    }

    public static int getDayOfMonth(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DATE);
    }

    /**
     * Calendar numbering runs from 1 for Sunday to 7 for Saturday.
     */
    public static int getWeekDayIndex(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.DAY_OF_WEEK);
    }

    public static String getDateString(Context context, long time) {
        int index = getWeekDayIndex(time);
        return formatWeekDay(context, index) + "(" + context.getResources().getString(R.string.date_format, String.valueOf(getMonth(time)), String.valueOf(getDayOfMonth(time))) + ")";
    }

    /**
     * Shifts the 1-based weekday to a 0-based index, so week_days must start with Sunday. With
     * seven entries, index 1 maps to 0 and index 7 maps to 6.
     */
    public static String formatWeekDay(Context context, int index) {
        String[] monthDays = context.getResources().getStringArray(R.array.week_days);
        int i = (index - 1) % monthDays.length;
        return monthDays[i];
    }


    public static String formatTemperature(String temp) {
        return temp;
    }

    /**
     * Accepts hours 0 through 24 inclusive and throws outside that range. Both 6 and 18 count as
     * night, so daytime is 7 to 17.
     */
    public static boolean isNight(int currentTime) {
        if (currentTime < 0 || currentTime > 24) {
            throw new IllegalArgumentException();
        }
        return currentTime >= 18 || currentTime <= 6;
    }

    /**
     * When no province, city, city header or area is configured, any non-null info is accepted.
     * Otherwise the info's city must equal one of those four stored values. A null info is always
     * rejected.
     */
    public static boolean isValidWeatherInfo(Context context, WeatherInfo info) {
        boolean isValid = false;
        String province = ConfigManager.getInstance(context).getProvince();
        String city = ConfigManager.getInstance(context).getCity();
        String cityHeader = ConfigManager.getInstance(context).getCityHeader();
        String area = ConfigManager.getInstance(context).getArea();

        if (info != null) {
            if (city == null && cityHeader == null && area == null && province == null) {
                LetvLog.d("WeatherUtils", "=== the city in the settings is null, load the default weather information");
                isValid =  true;
            } else {
                if ((area != null && area.equals(info.getCity())) || (city != null && city.equals(info.getCity()))
                        || (cityHeader != null && cityHeader.equals(info.getCity()))
                        || (province != null && province.equals(info.getCity()))) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }
}
