/*
 * Models one city's weather report: current conditions, up to seven daily forecasts and a map of
 * named indexes, all parsed from one JSON object by createWeatherInfo. Each forecast entry becomes
 * a DayInfo. Today's DayInfo is built from the first forecast's daytime type plus the current wind
 * values. DayInfo's display helpers compare their strings with resource strings read from a
 * Context passed in at call time. Two hour helpers turn the stored update time and the device
 * clock into integer hours.
 */
package com.renmetor.superlauncher.weather.model;

import android.content.Context;
import android.util.Log;

import com.renmetor.superlauncher.weather.util.Utils;
import com.renmetor.superlauncher.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherInfo {

    private String mCity;
    private String mCurrentWendu;
    private String mCurrentFX;
    private String mCurrentFL;
    private String mCurrentShidu;
    private String mPublishTime;
    private String mCurrentDate;

    private DayInfo mCurrentDay;
    private DayInfo[] mWeekDays;
    /**
     * Maps each index name to a two-element list: its value first, then its detail text.
     */
    private HashMap<String, List<String>> mIndexInfo = new HashMap<String, List<String>>();

    public WeatherInfo(String city, String currentWendu, String currentFX, String currentFL, String currentShidu,
                       String publishTime, String currentDate, DayInfo currentDay, DayInfo[] WeekDays,
                       HashMap<String, List<String>> indexInfo) {
        mCity = city;
        mCurrentWendu = currentWendu;
        mCurrentFX = currentFX;
        mCurrentFL = currentFL;
        mCurrentShidu = currentShidu;
        mPublishTime = publishTime;
        mCurrentDate = currentDate;
        mCurrentDay = currentDay;
        mWeekDays = WeekDays;
        mIndexInfo = indexInfo;
    }

    /**
     * Returns null when obj is null, when a required nested object or array is absent, or when any
     * other step throws; failures are only printed.
     */
    public static WeatherInfo createWeatherInfo(JSONObject obj) {
        WeatherInfo wi = null;
        if(obj != null) {
            try {
                String city = Utils.getJSONString(obj, "city");
                String wendu = Utils.getJSONString(obj, "wendu");
                String fengxiang = Utils.getJSONString(obj, "fengxiang");
                String fengli = Utils.getJSONString(obj, "fengli");
                String shidu = Utils.getJSONString(obj,"shidu");
                String updatetime = Utils.getJSONString(obj, "updatetime");
                String currentDate = Utils.getJSONString(obj, "currentTime");
                // getJSONObject throws instead of returning null for an absent key, so a missing
                // "forecast" ends in the catch below.
                JSONObject forcastObj = obj.getJSONObject("forecast");
                if (forcastObj != null) {
                    JSONArray weatherArray = forcastObj.getJSONArray("weather");
                    // Seven fixed slots. Slots past the array's length stay null, and an array
                    // with more than seven entries throws an index exception, which the catch
                    // turns into a null result.
                    DayInfo[] weekDay = new DayInfo[7];
                    for (int i = 0; i < weatherArray.length(); ++i) {
                        JSONObject weatherObj = weatherArray.getJSONObject(i);
                        String date = Utils.getJSONString(weatherObj, "date");
                        String high = Utils.getJSONString(weatherObj, "high");
                        String low = Utils.getJSONString(weatherObj, "low");

                        JSONObject dayObj = weatherObj.getJSONObject("day");
                        JSONObject nightObj = weatherObj.getJSONObject("night");
                        String type_day = Utils.getJSONString(dayObj, "type");
                        String fx_day = Utils.getJSONString(dayObj, "fengxiang");
                        String fl_day = Utils.getJSONString(dayObj, "fengli");
                        String type_night = Utils.getJSONString(nightObj, "type");
                        String fx_night = Utils.getJSONString(nightObj, "fengxiang");
                        String fl_night = Utils.getJSONString(nightObj, "fengli");
                        weekDay[i] = new DayInfo(date, type_day, fx_day, fl_day, type_night, fx_night, fl_night, high, low);
                    }
                    // Today's entry uses the first forecast's daytime type for both day and night,
                    // with the current wind direction and force. Its date and high/low are empty,
                    // so getTemperature on it yields "". An empty forecast array leaves weekDay[0]
                    // null, so the parse fails here and returns null.
                    DayInfo currentDay = new DayInfo("", weekDay[0].mTypeDay,
                            fengxiang, fengli, weekDay[0].mTypeDay, fengxiang, fengli, "", "");

                    HashMap<String, List<String>> indexInfo = new HashMap<String, List<String>>();
                    JSONObject indexInfoObj = obj.getJSONObject("zhishus");
                    if(indexInfoObj != null) {
                        JSONArray indexArray = indexInfoObj.getJSONArray("zhishu");
                        for(int i = 0; i < indexArray.length(); ++i) {
                            List<String> details = new ArrayList<String>();
                            JSONObject zhishuObj = indexArray.getJSONObject(i);
                            String name = Utils.getJSONString(zhishuObj, "name");
                            String value = Utils.getJSONString(zhishuObj, "value");
                            String detail = Utils.getJSONString(zhishuObj, "detail");
                            details.add(value);
                            details.add(detail);
                            // A repeated index name overwrites the earlier entry.
                            indexInfo.put(name, details);
                        }
                    }
                    wi = new WeatherInfo(city, wendu, fengxiang, fengli, shidu,
                            updatetime, currentDate, currentDay, weekDay, indexInfo);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return wi;
    }
    /**
     * 获得城市名称
     */
    public String getCity () {
        return mCity;
    }

    /**
     * 获得实况气温
     */
    public String getCurrentTemperature() {
        return mCurrentWendu;
    }

    /**
     * 获得实况时间
     */
    public long getCurrentDate() {
        // The raw currentTime text is converted by WeatherUtils.formatDate on every call rather
        // than once at parse time.
        long date = WeatherUtils.formatDate(mCurrentDate);
        return date;
    }

    /**
     * 获得实况更新时间（精确到小时）
     */
    public int getPublishTime() {
        // Takes the digits before the first ":", so "08:30" gives 8. With no ":" past index 0 the
        // result is 0. Non-numeric text makes parseInt throw NumberFormatException to the caller.
        int index = mPublishTime.indexOf(":");
        String time = "0";
        if (index > 0) {
            time = mPublishTime.substring(0, index);
        }

        return Integer.parseInt(time);
    }

    /**
     * 获得当前时间（精确到小时）
     */
    public static int getCurrentHour() {
        long pubTime = System.currentTimeMillis();
        Date currDate = new Date(pubTime);
        Log.d("WeatherInfo", "======= current date===" + currDate);

        // Date.getHours reports the hour, 0 to 23, in the device's default time zone.
        int mLocalHour = currDate.getHours();
        Log.d("WeatherInfo", "======= current date===" + mLocalHour);
        return mLocalHour;
    }

    /**
     * 获得当日的信息
     */
    public DayInfo getCurrentDay() {
        return mCurrentDay;
    }

    /**
     * 获得相对湿度
     */
    public String getHumidity() {

        return mCurrentShidu;
    }

    /**
     * 获得相对于当日的第n天的信息
     * @param day 1表示明天
     */
    public DayInfo getDayInWeek(int day) {
        // Index 0 is the first forecast day. An index outside the array throws
        // IllegalArgumentException, and null is returned when no forecast array was stored. An
        // in-range slot can still be null when fewer than seven days were parsed.
        if (mWeekDays != null) {

            if(day < 0 || day > mWeekDays.length - 1) {
                throw new IllegalArgumentException();
            }
        }else {
            return null;
        }

        return mWeekDays[day];
    }

    /**
     * 获得新增的指数
     */
    public HashMap<String, List<String>> getIndexInfo() {
        return mIndexInfo;
    }

    // 每日的天气信息
    public static class DayInfo {
        private String mDate;
        private String mTypeDay;
        private String mFengxiangDay;
        private String mFengliDay;
        private String mTypeNight;
        private String mFengxiangNight;
        private String mFengliNight;
        private String mHigh;
        private String mLow;

        public DayInfo(String date, String type_day, String fx_day, String fl_day,
                       String type_night, String fx_night, String fl_night, String high, String low) {
            mDate = date;
            mTypeDay = type_day;
            mFengxiangDay = fx_day;
            mFengliDay = fl_day;
            mTypeNight = type_night;
            mFengxiangNight = fx_night;
            mFengliNight = fl_night;
            mHigh = high;
            mLow = low;
        }

        /**
         * Skips past the resource key in each of high and low, joins the two parts with "/" and
         * removes spaces. Example: key "H" and mHigh "H 30" give " 30"; key "L" and mLow "L 20"
         * give " 20"; the result is "30/20". The result is "" when either start index is 0 or not
         * below its string's length.
         */
        public String getTemperature(Context context) {
            String highKey = context.getString(2131493157);
            String lowKey = context.getString(2131493228);
            int highStart = mHigh.indexOf(highKey) + highKey.length();
            int lowStart = mLow.indexOf(lowKey) + lowKey.length();
            String temp = "";
            if(highStart > 0 && highStart < mHigh.length() && lowStart > 0 && lowStart < mLow.length()) {
                temp = mHigh.substring(highStart) + "/" + mLow.substring(lowStart);
            }
            return temp.replace(" ", "");
        }

        /**
         * When the day and night types differ (ignoring case) and the day type lacks the connector
         * string, returns day + connector + night. If the night type has the connector, it is cut
         * there first. With connector "X", day "A" and night "BXC", the result is "AXB". Otherwise
         * the day type is returned unchanged.
         */
        public String getWeatherDes(Context context) {
            String weatheDes = mTypeDay;
            String toWeather = context.getString(2131493794);
            if (!mTypeDay.equalsIgnoreCase(mTypeNight) && mTypeDay.indexOf(toWeather) == -1) {
                if (mTypeNight.indexOf(toWeather) == -1) {
                    weatheDes = mTypeDay + toWeather + mTypeNight;
                } else {
                    weatheDes = mTypeDay + toWeather + mTypeNight.substring(0, mTypeNight.indexOf(toWeather));
                }
            }
            return weatheDes;
        }

        /**
         * Keeps only the part of the day type before the connector string, so "AXB" gives "A". A
         * day type without the connector is returned whole.
         */
        public String getImageTitle(Context context) {
            String descreption = mTypeDay;
            String toWeather = context.getString(2131493794);
            int index = descreption.indexOf(toWeather);
            if(index != -1)  descreption = mTypeDay.substring(0, index);
            return descreption;
        }

        public String getWind() {
            return mFengxiangDay;

        }

        /**
         * Swaps one specific resource wind-force string, matched ignoring case, for another; any
         * other daytime wind force is returned unchanged.
         */
        public String getWindSpeed(Context context) {
            String fengli = mFengliDay;
            if(context.getString(2131493102).equalsIgnoreCase(mFengliDay)) {
                fengli = context.getString(2131493103);
            }
            return fengli;
        }
    }
}
