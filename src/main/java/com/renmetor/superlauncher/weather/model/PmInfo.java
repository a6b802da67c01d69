/*
 * Holds one air-quality reading parsed from JSON, with every value kept as a string. createPmInfo
 * fills it from fixed keys through Utils.getJSONString. The two time accessors split the stored
 * time_point text at its "T" separator into a date part and an hour part.
 */
package com.renmetor.superlauncher.weather.model;

import android.text.TextUtils;

import com.renmetor.superlauncher.weather.util.Utils;

import org.json.JSONObject;

public class PmInfo {
    private String mArea;
    private String mAqi;
    private String mCo;
    private String mNo2;
    private String mO3;
    private String mPm10;
    private String mPm25;
    private String mQuality;
    private String mSo2;
    private String mTime;

    public PmInfo(String area, String aqi, String co, String no2, String o3, String pm10, String pm25, String quality, String so2, String time) {
        mArea = area;
        mAqi = aqi;
        mCo = co;
        mNo2 = no2;
        mO3 = o3;
        mPm10 = pm10;
        mPm25 = pm25;
        mQuality = quality;
        mSo2 = so2;
        mTime = time;
    }

    /**
     * Returns null for a null object or when any field lookup throws. Otherwise all ten fields
     * come from the keys below, with "pm2_5" feeding the PM2.5 field and "time_point" feeding the
     * time.
     */
    public static PmInfo createPmInfo(JSONObject obj) {
        PmInfo pmInfo = null;
        if(obj != null) {
            try {
                String area = Utils.getJSONString(obj, "area");
                String aqi = Utils.getJSONString(obj, "aqi");
                String co = Utils.getJSONString(obj, "co");
                String no2 = Utils.getJSONString(obj, "no2");
                String o3 = Utils.getJSONString(obj, "o3");
                String pm10 = Utils.getJSONString(obj, "pm10");
                String pm25 = Utils.getJSONString(obj, "pm2_5");
                String quality = Utils.getJSONString(obj, "quality");
                String so2 = Utils.getJSONString(obj, "so2");
                String time = Utils.getJSONString(obj, "time_point");
                pmInfo = new PmInfo(area, aqi, co, no2, o3, pm10, pm25, quality, so2, time);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pmInfo;
    }

    public String getArea() {
        return mArea;
    }

    public String getAqi() {
        return mAqi;
    }

    public String getCo() {
        return mCo;
    }

    public String getNo2() {
        return mNo2;
    }

    public String getO3() {
        return mO3;
    }

    public String getPm10() {
        return mPm10;
    }

    public String getPm25() {
        return mPm25;
    }

    public String getQuality() {
        return mQuality;
    }

    public String getSo2() {
        return mSo2;
    }

    /**
     * Returns the text between the first "T" and the first ":". For a value shaped like
     * "<date>T14:00:00" the result is "14". The result is "" when the time is empty, when "T" is
     * missing or at index 0, or when the first ":" comes before the "T".
     */
    public String getPublishTime() {
        String time = "";
        if(!TextUtils.isEmpty(mTime)) {
            int startIndex = mTime.indexOf("T");
            int endIndex = mTime.indexOf(":");
            if(startIndex > 0 && startIndex < endIndex) {
                try {
                    time = mTime.substring(startIndex + 1, endIndex);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return time;
    }

    /**
     * Returns everything before the first "T", so "<date>T14:00:00" gives "<date>". The result is
     * "" when the time is empty, has no "T", or starts with it.
     */
    public String getCurrentDate(){
        String time = "";
        if(!TextUtils.isEmpty(mTime)) {
            int index = mTime.indexOf("T");

            if(index > 0) {
                try {
                    time = mTime.substring(0, index);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return time;
    }
}
