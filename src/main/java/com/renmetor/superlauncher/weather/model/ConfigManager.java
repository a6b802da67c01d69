/*
 * Keeps the weather module's settings behind one shared instance, stored in two places. Location,
 * province, city and area strings go to the system-wide Settings.System table through a
 * ContentResolver. Cached weather JSON, PM text, the city-list version, the background key and an
 * update flag go to the default SharedPreferences. All access goes through getInstance, whose
 * first call runs the constructor that sets up the context, resolver, preferences and municipality
 * list. parseCityData fills the list of cities that have PM data from a JSON object, and falls
 * back to a bundled asset when the object yields no cities.
 */
package com.renmetor.superlauncher.weather.model;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.renmetor.superlauncher.weather.WeatherApp;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    /**
     * Lazily created singleton; only the first getInstance call builds it, and later calls ignore
     * their context argument.
     */
    private static ConfigManager mInstance = null;
    private Context mContext = null;
    private SharedPreferences mSharedPreferences = null;
    private ContentResolver mContentResolver = null;
    /**
     * Four resource strings loaded once in the constructor; getMunicipality returns this same
     * list, so changes a caller makes to it show up here.
     */
    private List<String> mMunicipality = new ArrayList<String>();
    /**
     * City names from the last parse; cleared at the start of each parseCityData call and returned
     * by reference from getPmCitys.
     */
    private List<String> mPmCitys = new ArrayList<String>();

    private ConfigManager() {}

    private ConfigManager(Context context) {
        // Prefer the application context; fall back to the given one.
        mContext = WeatherApp.getApplication();
        if(mContext == null) {
            if(context != null){
                mContext = context;
            }
        }
        // Kept for the Settings.System reads and writes below.
        mContentResolver = mContext.getContentResolver();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mMunicipality.add(mContext.getString(2131492921));
        mMunicipality.add(mContext.getString(2131493534));
        mMunicipality.add(mContext.getString(2131493627));
        mMunicipality.add(mContext.getString(2131492992));
    }

    public static ConfigManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ConfigManager(context);
        }
        return mInstance;
    }

    /**
     * Replaces the city list with every string in obj's "cities" array. A null object or an empty
     * array leaves the list empty, which triggers a reload from the bundled asset. A missing
     * "cities" key throws JSONException to the caller before that fallback is reached.
     */
    public void parseCityData(JSONObject obj) throws JSONException {
        mPmCitys.clear();
        if(obj != null) {
            JSONArray citys = obj.getJSONArray("cities");
            if(citys.length() > 0) {
                for (int i = 0; i < citys.length(); i++) {
                    mPmCitys.add(citys.getString(i));
                }
            }
        }
        if(mPmCitys.size() == 0) {
            reloadFromTxt();
        }

    }

    /**
     * Reads the whole asset in chunks of up to 64 KB, parses the text as JSON and passes it back
     * into parseCityData. Any failure is only printed, and the city list stays empty because the
     * caller already cleared it.
     */
    private void reloadFromTxt() {
        InputStream inputStream = null;
        try
        {
            // Read the bundled city list from the assets folder.
            inputStream = mContext.getResources().getAssets().open("pmcitydata.txt");
            if(inputStream != null) {
                byte[] buffer = new byte[1024*64];
                int hasRead = 0;
                StringBuilder sb = new StringBuilder();
                while((hasRead = inputStream.read(buffer)) != -1) {
                    String temp = new String(buffer, 0, hasRead, Charset.forName("UTF-8"));
                    sb.append(temp);
                }
                // The asset text must form one JSON object; sending it through parseCityData
                // applies the same clear-and-fill rules as a server response.
                JSONObject jsonObject = new JSONObject(sb.toString());
                parseCityData(jsonObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These four getter and setter pairs use the device-wide Settings.System keys "location",
     * "province", "city" and "area", not this app's preferences. Writing them needs the
     * system-settings write permission.
     */
    public String getLocation() {
        return Settings.System.getString(mContentResolver, "location");
    }

    public void setLocation(String location) {
        Settings.System.putString(mContentResolver, "location", location);
    }

    public String getProvince() {
        return Settings.System.getString(mContentResolver, "province");
    }

    public void setProvince(String province) {
        Settings.System.putString(mContentResolver, "province", province);
    }

    public String getCity() {
        return Settings.System.getString(mContentResolver, "city");
    }

    public void setCity(String city) {
        Settings.System.putString(mContentResolver, "city", city);
    }

    public String getArea() {
        return Settings.System.getString(mContentResolver, "area");
    }

    public void setArea(String area) {
        Settings.System.putString(mContentResolver, "area", area);
    }

    /**
     * Picks the header name. A non-empty area wins unless it contains the suffix string, in which
     * case the city is kept. With no area, the city is used unless it contains the suffix, and
     * then the province is used. With neither, the province is returned. Example: area empty and a
     * city containing the suffix gives the province.
     */
    public String getCityHeader() {
        String municipalitySufix = mContext.getString(2131492910);
        String province = getProvince();
        String city = getCity();
        String area = getArea();
        if(!TextUtils.isEmpty(area)) {
            if(area.indexOf(municipalitySufix) < 0) {
                city = area;
            }
        }else if(!TextUtils.isEmpty(city)) {
            if(city.indexOf(municipalitySufix) >= 0) {
                city = province;
            }
        }else{
            city = province;
        }
        return city;
    }

    public List getMunicipality() {
        return mMunicipality;
    }

    public List getPmCitys() {
        return mPmCitys;
    }

    // Get the last saved weather information
    public String loadWeatherInfo() {
        // Returns an empty string when no weather has been saved yet.
        return mSharedPreferences.getString("weather", "");
    }

    // save weather information
    public void saveWeatherInfo(String jsonString) {
        // commit() writes synchronously, so each save method here blocks the calling thread until
        // the preference file is written.
        mSharedPreferences.edit().putString("weather", jsonString).commit();
    }

    // get the weather's city number version
    public String loadCityVersion() {
        // Returns "7761" when no version has been saved.
        return mSharedPreferences.getString("city_version", "7761");
    }

    public void saveCityVersion(String version) {
        mSharedPreferences.edit().putString("city_version", version).commit();
    }

    // Get weather background key.
    public int loadWeatherBg() {
        return mSharedPreferences.getInt("weather_bg", 0);
    }

    // Save weather background key
    public void saveWeatherBg(int bgType) {
        mSharedPreferences.edit().putInt("weather_bg", bgType).commit();
    }

    // Get the flag telling whether weather information was updated after the city update.
    public boolean loadWeatherUpdateAfterCityUpdate() {
        // Returns true when the flag has never been saved.
        return mSharedPreferences.getBoolean("updated_after_city_update", true);
    }
    // Save the flag to weatherUpdated.
    public void saveWeatherUpdateAfterCityUpdate(boolean weatherUpdated) {
        mSharedPreferences.edit().putBoolean("updated_after_city_update", weatherUpdated).commit();
    }

    // Get pm information
    public String loadPmInfo() {
        return mSharedPreferences.getString("pm", "");
    }
    // save pm information
    public void savePmInfo(String pm) {
        mSharedPreferences.edit().putString("pm", pm).commit();
    }
}
