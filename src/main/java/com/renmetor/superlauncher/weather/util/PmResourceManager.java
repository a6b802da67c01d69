/*
 * Turns a PM quality description into its health note and its suggestion text, both read from
 * string resources. init fills two static maps with the same six quality keys, each paired with
 * its own health and suggestion string. The getters then look up the key and return null for text
 * not among them, including before init has run. Keys are resolved text, so lookups must use the
 * same resource strings, in the locale that was in effect when init ran.
 */
package com.renmetor.superlauncher.weather.util;

import android.content.Context;

import com.renmetor.superlauncher.weather.WeatherApp;

import java.util.HashMap;
import java.util.Map;

public class PmResourceManager {

    /**
     * Static and shared by every instance; init clears both before refilling, so calling it again
     * replaces entries rather than duplicating them.
     */
    private static Map<String, String> sPmHealth = new HashMap<String, String>();
    private static Map<String, String> sPmSuggest = new HashMap<String, String>();
    private static PmResourceManager mInstance = null;

    private Context mContext;

    public static PmResourceManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new PmResourceManager(context);
        }
        return mInstance;
    }

    private PmResourceManager() {}

    /**
     * Uses the passed Context only if WeatherApp has no application; on later getInstance calls
     * the argument is ignored.
     */
    private PmResourceManager(Context context) {
        mContext = WeatherApp.getApplication();
    	if(mContext == null && context != null) {
    		mContext = context;
    	}
    }

    public void init() {
        // pm quality text -> health text
        sPmHealth.clear();
        // Key and value come from different resources: the key is the quality text to match, and
        // the value is the health text shown for it.
        sPmHealth.put(mContext.getString(2131493420),
                mContext.getResources().getString(2131493423));
        sPmHealth.put(mContext.getString(2131493421),
                mContext.getResources().getString(2131493424));
        sPmHealth.put(mContext.getString(2131493429),
                mContext.getResources().getString(2131493425));
        sPmHealth.put(mContext.getString(2131493430),
                mContext.getResources().getString(2131493426));
        sPmHealth.put(mContext.getString(2131493433),
                mContext.getResources().getString(2131493427));
        sPmHealth.put(mContext.getString(2131493432),
                mContext.getResources().getString(2131493428));

        // pm quality text -> suggestion text
        sPmSuggest.clear();
        sPmSuggest.put(mContext.getString(2131493420),
                mContext.getResources().getString(2131493436));
        sPmSuggest.put(mContext.getString(2131493421),
                mContext.getResources().getString(2131493437));
        sPmSuggest.put(mContext.getString(2131493429),
                mContext.getResources().getString(2131493438));
        sPmSuggest.put(mContext.getString(2131493430),
                mContext.getResources().getString(2131493439));
        sPmSuggest.put(mContext.getString(2131493433),
                mContext.getResources().getString(2131493440));
        sPmSuggest.put(mContext.getString(2131493432),
                mContext.getResources().getString(2131493441));
    }

    public String getPmHealth(String key) {
        return sPmHealth.get(key);
    }

    public String getPmSuggest(String key) {
        return sPmSuggest.get(key);
    }

}
