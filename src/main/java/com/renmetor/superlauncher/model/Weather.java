/*
 * Parses a weather JSON object into a Weather whose private fields are set only by its
 * constructor, holding current conditions and forecast DayInfo entries with day and night values.
 * createWeatherInfo reads the top-level fields and walks the forecast.weather array into a
 * seven-slot array. It then derives the current day from the first forecast entry plus the
 * top-level wind values. A null input, or any exception while parsing, yields null.
 */
package com.renmetor.superlauncher.model;

import com.renmetor.superlauncher.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Weather {

    private String mCity;

    private String mCurrentWendu;
    private String mCurrentFX; // 风向
    private String mCurrentFL; // 风力
    private String mCurrentShidu;
    private String mPublishTime;
    private String mCurrentDate;
    private DayInfo mCurrentDay;
    private DayInfo[] mWeekDays;

    /**
     * Stores the arguments as given; the weekDays array is kept by reference, not copied.
     */
    public Weather(String city, String wendu, String fengxiang, String fengli,
            String shidu, String publishTime, String currentDate, DayInfo currentDay,
            DayInfo[] weekDays) {
        mCity = city;
        mCurrentWendu = wendu;
        mCurrentFX = fengxiang;
        mCurrentFL = fengli;
        mCurrentShidu = shidu;
        mPublishTime = publishTime;
        mCurrentDate = currentDate;
        mCurrentDay = currentDay;
        mWeekDays = weekDays;
    }


    

    /**
     * create weather info.
     *
     * @param obj JSONObject
     *
     * @return Weather
     */
    public static Weather createWeatherInfo(JSONObject obj) {
        // Stays null unless parsing reaches the constructor call below, so callers must check the
        // result for null.
        Weather info = null;
        if (obj != null) {
            try {
                String city = JsonUtil.getJSONString(obj, "city");
                String wendu = JsonUtil.getJSONString(obj, "wendu");
                String fengxiang = JsonUtil.getJSONString(obj, "fengxiang");
                String fengli = JsonUtil.getJSONString(obj, "fengli");
                String shidu = JsonUtil.getJSONString(obj, "shidu");
                String updatetime = JsonUtil.getJSONString(obj, "updatetime");
                String currentDate = JsonUtil.getJSONString(obj, "currentTime");
                // getJSONObject and getJSONArray throw JSONException when the key is missing or
                // holds another type, and the catch below turns that into a null result.
                JSONObject forecastObj = obj.getJSONObject("forecast");
                if (forecastObj != null) {
                    JSONArray weathers = forecastObj.getJSONArray("weather");
                    // Slots past the number of forecast entries stay null; for example, five
                    // entries fill indexes 0 to 4 and leave 5 and 6 null.
                    DayInfo[] weekDays = new DayInfo[7];
                    for (int index = 0; index < weathers.length(); index++) {
                        JSONObject weather = weathers.getJSONObject(index);
                        String date = JsonUtil.getJSONString(weather, "date");
                        String high = JsonUtil.getJSONString(weather, "high");
                        String low = JsonUtil.getJSONString(weather, "low");
                        JSONObject day = weather.getJSONObject("day");
                        JSONObject night = weather.getJSONObject("night");

                        String type_day = JsonUtil.getJSONString(day, "type");
                        String fengxiang_day = JsonUtil.getJSONString(day, "fengxiang");
                        String fengli_day = JsonUtil.getJSONString(day, "fengli");

                        String type_night = JsonUtil.getJSONString(night, "type");
                        String fengxiang_night = JsonUtil.getJSONString(night, "fengxiang");
                        String fengli_night = JsonUtil.getJSONString(night, "fengli");

                        DayInfo dayInfo = new DayInfo(date, type_day, fengxiang_day, fengli_day,
                                type_night, fengxiang_night, fengli_night,
                                high, low);
                        weekDays[index] = dayInfo;
                    }

                    // The current day reuses the first forecast entry's daytime type for both day
                    // and night, takes the top-level wind direction and force, and leaves date,
                    // high and low empty. An empty forecast array leaves weekDays[0] null, so this
                    // line throws and the method returns null.
                    DayInfo currentDay = new DayInfo("",weekDays[0].mTypeDay,fengxiang,fengli,weekDays[0].mTypeDay,fengxiang,fengli,"","");

                    info = new Weather(city, wendu, fengxiang, fengli, shidu, updatetime,
                            currentDate, currentDay, weekDays);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * DayInfo 天气实体对象，包括 一天：白天和黑夜
     */
    public static class DayInfo {
        private String mDate;
        private String mTypeDay;
        private String mFengxiangDay; // 风向
        private String mFengliDay; // 风力

        private String mTypeNight;
        private String mFengxiangNight; // 风向
        private String mFengliNight; // 风力

        private String mHigh;
        private String mLow;

        /**
         * Keeps the raw strings as given; createWeatherInfo reads mTypeDay directly, which the
         * enclosing class may do even though the field is private.
         */
        public DayInfo(String date, String type_day, String fengxiang_day, String fengli_day,
                String type_night, String fengxiang_night, String fengli_night,
                String high, String low) {
            mDate = date;
            mTypeDay = type_day;
            mFengxiangDay = fengxiang_day;
            mFengliDay = fengli_day;
            mTypeNight = type_night;
            mFengxiangNight = fengxiang_night;
            mFengliNight = fengli_night;
            mHigh = high;
            mLow = low;
        }

    }
}
