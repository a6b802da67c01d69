/*
 * Maps weather description text, resolved from string resources, to icon and background drawable
 * IDs. Both maps are static and filled by init, which must run before any lookup. The getters
 * unbox the map value into an int, so a key absent from the map has no value to return.
 * getWeatherIcon can first swap four day descriptions for their night forms through
 * convertWeatherKey, while getWeatherBackground has no night form. Keys follow the resource text
 * of the locale in effect when init runs.
 */
package com.renmetor.superlauncher.weather.util;

import android.content.Context;

import com.renmetor.superlauncher.weather.WeatherApp;

import java.util.HashMap;
import java.util.Map;

public class IconManager {

    /**
     * Static, so every instance shares one pair of maps, and init replaces their contents on each
     * call rather than adding to them.
     */
    private static Map<String, Integer> mIconMap = new HashMap<String, Integer>();
    private static Map<String, Integer> mBackgroundMap = new HashMap<String, Integer>();
    private static IconManager mInstance = null;

    private Context mContext;

    /**
     * The Context passed on the first call is kept only when WeatherApp.getApplication() returns
     * null; later calls ignore their argument.
     */
    public static IconManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new IconManager(context);
        }
        return mInstance;
    }

    private IconManager() {}

    private IconManager(Context context) {
    	mContext = WeatherApp.getApplication();
    	if(mContext == null && context != null) {
    		mContext = context;
    	}
    }

    /**
     * Every getString call runs against mContext, so init needs a non-null context and must run
     * again to pick up texts after a locale change.
     */
    public void init() {
        // weather text -> icon drawable
        mIconMap.clear();
        // Keys are resolved descriptions, and several different descriptions share one drawable,
        // as the repeated values below show.
        mIconMap.put(mContext.getString(2131493789), 2130837985);
        mIconMap.put(mContext.getString(2131493790), 2130837987);
        mIconMap.put(mContext.getString(2131493748), 2130837964);
        mIconMap.put(mContext.getString(2131493749), 2130837966);
        mIconMap.put(mContext.getString(2131493779), 2130838003);
        mIconMap.put(mContext.getString(2131493753), 2130837956);
        mIconMap.put(mContext.getString(2131493791), 2130837969);
        mIconMap.put(mContext.getString(2131493792), 2130837971);
        mIconMap.put(mContext.getString(2131493780), 2130838011);
        mIconMap.put(mContext.getString(2131493781), 2130838012);
        mIconMap.put(mContext.getString(2131493782), 2130838005);
        mIconMap.put(mContext.getString(2131493762), 2130837999);
        mIconMap.put(mContext.getString(2131493770), 2130838017);
        mIconMap.put(mContext.getString(2131493755), 2130837960);
        mIconMap.put(mContext.getString(2131493772), 2130837953);
        mIconMap.put(mContext.getString(2131493763), 2130837999);
        mIconMap.put(mContext.getString(2131493771), 2130838017);
        mIconMap.put(mContext.getString(2131493756), 2130837960);
        mIconMap.put(mContext.getString(2131493773), 2130837953);
        mIconMap.put(mContext.getString(2131493774), 2130837953);
        mIconMap.put(mContext.getString(2131493775), 2130837953);
        mIconMap.put(mContext.getString(2131493776), 2130837953);
        mIconMap.put(mContext.getString(2131493786), 2130838007);
        mIconMap.put(mContext.getString(2131493787), 2130838008);
        mIconMap.put(mContext.getString(2131493764), 2130837997);
        mIconMap.put(mContext.getString(2131493784), 2130838015);
        mIconMap.put(mContext.getString(2131493758), 2130837958);
        mIconMap.put(mContext.getString(2131493747), 2130837951);
        mIconMap.put(mContext.getString(2131493765), 2130837997);
        mIconMap.put(mContext.getString(2131493785), 2130838015);
        mIconMap.put(mContext.getString(2131493759), 2130837958);
        mIconMap.put(mContext.getString(2131493752), 2130837993);
        mIconMap.put(mContext.getString(2131493783), 2130837962);
        mIconMap.put(mContext.getString(2131493778), 2130837989);
        mIconMap.put(mContext.getString(2131493757), 2130837989);
        mIconMap.put(mContext.getString(2131493777), 2130838001);
        mIconMap.put(mContext.getString(2131493751), 2130838001);
        mIconMap.put(mContext.getString(2131493754), 2130837995);
        // This last key has an icon but no entry in the background map, so getWeatherBackground
        // must not be called with it.
        mIconMap.put(mContext.getString(2131493795), 2130837991);

        // weather text -> background drawable
        mBackgroundMap.clear();
        // Each day/night pair, such as these first two keys, maps to one shared background, so
        // backgrounds need no night conversion.
        mBackgroundMap.put(mContext.getString(2131493789), 2130838254);
        mBackgroundMap.put(mContext.getString(2131493790), 2130838254);
        mBackgroundMap.put(mContext.getString(2131493748), 2130838255);
        mBackgroundMap.put(mContext.getString(2131493749), 2130838255);
        mBackgroundMap.put(mContext.getString(2131493779), 2130838259);
        mBackgroundMap.put(mContext.getString(2131493753), 2130838262);
        mBackgroundMap.put(mContext.getString(2131493791), 2130838262);
        mBackgroundMap.put(mContext.getString(2131493792), 2130838262);
        mBackgroundMap.put(mContext.getString(2131493780), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493781), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493782), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493762), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493770), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493755), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493772), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493763), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493771), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493756), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493773), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493774), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493775), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493776), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493786), 2130838261);
        mBackgroundMap.put(mContext.getString(2131493787), 2130838261);
        mBackgroundMap.put(mContext.getString(2131493764), 2130838261);
        mBackgroundMap.put(mContext.getString(2131493784), 2130838261);
        mBackgroundMap.put(mContext.getString(2131493758), 2130838261);
        mBackgroundMap.put(mContext.getString(2131493747), 2130838261);
        mBackgroundMap.put(mContext.getString(2131493765), 2130838261);
        mBackgroundMap.put(mContext.getString(2131493785), 2130838261);
        mBackgroundMap.put(mContext.getString(2131493759), 2130838261);
        mBackgroundMap.put(mContext.getString(2131493752), 2130838257);
        mBackgroundMap.put(mContext.getString(2131493783), 2130838260);
        mBackgroundMap.put(mContext.getString(2131493778), 2130838256);
        mBackgroundMap.put(mContext.getString(2131493757), 2130838256);
        mBackgroundMap.put(mContext.getString(2131493777), 2130838256);
        mBackgroundMap.put(mContext.getString(2131493751), 2130838256);
        mBackgroundMap.put(mContext.getString(2131493754), 2130838258);
    }

    // at night, map day variants to their night counterparts
    private String convertWeatherKey(String weatherkey, boolean isNight){
        // Each test compares the original weatherkey, not the updated key, so one swap never feeds
        // another. Keys other than the four day forms, and all keys by day, pass through
        // unchanged.
        String key = weatherkey;
        if(isNight){
            if(mContext.getString(2131493789).equals(weatherkey)){
                key = mContext.getString(2131493790);
            }
            if(mContext.getString(2131493748).equals(weatherkey)){
                key = mContext.getString(2131493749);
            }
            if(mContext.getString(2131493780).equals(weatherkey)){
                key = mContext.getString(2131493781);
            }
            if(mContext.getString(2131493786).equals(weatherkey)){
                key = mContext.getString(2131493787);
            }
        }
        return key;
    }

    /**
     * Example: with isNight true, the first day description in the map is looked up as the second
     * key, so its night icon is returned; with isNight false the key is used as is.
     */
    public int getWeatherIcon(String weatherkey, boolean isNight) {
        return mIconMap.get(convertWeatherKey(weatherkey, isNight));
    }
    /**
     * Day-only lookup with no conversion, so a day key always gives the day icon.
     */
    public int getWeatherIcon(String weatherkey) {
        return mIconMap.get(weatherkey);
    }

    /**
     * Same precondition as the icon lookup: the key must be in the background map after init.
     */
    public int getWeatherBackground(String weatherkey) {
        return mBackgroundMap.get(weatherkey);
    }

}
