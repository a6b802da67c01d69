/*
 * Loads a province, city and county tree from JSON into memory and answers the city chooser's
 * counts, names and indexes from it. reload reads the copy in the files folder, falls back to the
 * bundled asset when that copy is missing or unparsable, and swaps in the finished tree with one
 * volatile write. retriveRemoteData only stores a well-formed server response and its version; the
 * in-memory tree changes at the next reload. getInstance(Context) must run first, since the other
 * entry points use the instance it makes.
 */
package com.renmetor.superlauncher.weather.model;

import android.content.Context;
import android.util.Log;

import com.renmetor.superlauncher.http.HttpTransport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The province, city and county names the city chooser offers. They come from the city data the
 * server last sent (kept in the files folder), else from the asset bundled with the app. Both hold
 * {"ver":"7761","provinces":[{"name":..,"cities":[{"name":..,"counties":[..]}]}]}.
 * Getters out of range answer null, and lookups of an unknown name answer -1.
 */
public class CityDataManager {

    private static final String TAG = "CityDataManager";
    private static final String FILE_NAME = "citydata.json";

    /**
     * Null until getInstance(Context) runs; until then getInstance() returns null and
     * retriveRemoteData does nothing.
     */
    private static CityDataManager sInstance;

    private final Context mContext;

    /** Replaced whole by reload, so readers on other threads see one version or the other. */
    private volatile Tree mTree = new Tree();

    /**
     * provinces keeps file order, duplicates included. cities is keyed by province name and
     * counties by province + "_" + city, so a repeated name keeps only the last list in the maps.
     */
    private static class Tree {
        final List<String> provinces = new ArrayList<String>();
        final Map<String, List<String>> cities = new HashMap<String, List<String>>();
        final Map<String, List<String>> counties = new HashMap<String, List<String>>();
    }

    private CityDataManager(Context context) {
        mContext = context.getApplicationContext();
        // Loading in the constructor means getInstance(Context) returns filled data, doing file
        // I/O on the caller's thread the first time.
        reload();
    }

    public static synchronized CityDataManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CityDataManager(context);
        }
        return sInstance;
    }

    /**
     * The instance made by getInstance(Context), which the weather screen calls first.
     */
    public static CityDataManager getInstance() {
        return sInstance;
    }

    /**
     * Reads the city data again: the server's copy when there is one, else the bundled asset.
     */
    public void reload() {
        Tree tree = null;
        File file = new File(mContext.getFilesDir(), FILE_NAME);
        try {
            if (file.exists()) {
                tree = parse(new JSONObject(read(new FileInputStream(file))));
            }
        } catch (IOException | JSONException e) {
            // A file that exists but can't be read or is malformed is logged, and tree stays null
            // so the asset is tried next.
            Log.w(TAG, "bad city data file", e);
        }
        if (tree == null) {
            try {
                tree = parse(new JSONObject(read(mContext.getAssets().open(FILE_NAME))));
            } catch (IOException | JSONException e) {
                Log.e(TAG, "bad city data asset", e);
                // With both sources bad the tree is empty: counts answer 0, getters answer null
                // and indexes answer -1.
                tree = new Tree();
            }
        }
        mTree = tree;
    }

    /**
     * Fetches the server's city data and keeps it, with its version, when it is well formed; the
     * next reload uses it.
     */
    public static void retriveRemoteData(String url) {
        CityDataManager manager = getInstance();
        if (manager == null) {
            return;
        }
        HttpTransport transport = new HttpTransport(url);
        transport.doGet();
        JSONObject data = transport.getResponse();
        if (data == null) {
            return;
        }
        try {
            // The parsed tree is dropped. Parsing only checks the shape, so a malformed response
            // throws before the old file is touched.
            parse(data);
            FileOutputStream out = new FileOutputStream(new File(manager.mContext.getFilesDir(), FILE_NAME));
            try {
                out.write(data.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Saved only after the file is written; if "ver" is absent, the JSONException is
            // logged and the new file stays without its version.
            ConfigManager.getInstance(manager.mContext).saveCityVersion(data.getString("ver"));
        } catch (IOException | JSONException e) {
            Log.w(TAG, "city data not kept", e);
        }
    }

    /**
     * Reads the whole stream into memory, closes it even on failure, and decodes the bytes as
     * UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }

    /**
     * name, provinces and cities are required, and getJSONArray or getString throws JSONException
     * without them; a missing counties array gives an empty list. For example,
     * {"provinces":[{"name":"A","cities":[{"name":"B"}]}]} gives provinces [A], cities {A:[B]} and
     * counties {A_B:[]}.
     */
    private static Tree parse(JSONObject data) throws JSONException {
        Tree tree = new Tree();
        JSONArray provinces = data.getJSONArray("provinces");
        for (int i = 0; i < provinces.length(); i++) {
            JSONObject province = provinces.getJSONObject(i);
            String provinceName = province.getString("name");
            List<String> cityNames = new ArrayList<String>();
            JSONArray cities = province.getJSONArray("cities");
            for (int j = 0; j < cities.length(); j++) {
                JSONObject city = cities.getJSONObject(j);
                String cityName = city.getString("name");
                List<String> countyNames = new ArrayList<String>();
                JSONArray counties = city.optJSONArray("counties");
                for (int k = 0; counties != null && k < counties.length(); k++) {
                    countyNames.add(counties.getString(k));
                }
                cityNames.add(cityName);
                // Names joined by "_" can collide: province "A_B" with city "C" and province "A"
                // with city "B_C" both give "A_B_C", and the later one wins.
                tree.counties.put(provinceName + "_" + cityName, Collections.unmodifiableList(countyNames));
            }
            tree.provinces.add(provinceName);
            tree.cities.put(provinceName, Collections.unmodifiableList(cityNames));
        }
        return tree;
    }

    /**
     * A null list or an index outside 0..size-1 gives null instead of throwing.
     */
    private static String at(List<String> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    private static int indexIn(List<String> list, String name) {
        return list == null ? -1 : list.indexOf(name);
    }

    /**
     * Each getter reads mTree once, so a count followed by a get can span a reload and see two
     * different trees.
     */
    public int getProvinceCount() {
        return mTree.provinces.size();
    }

    public String getProvince(int index) {
        return at(mTree.provinces, index);
    }

    /** How many provinces have a city list. */
    public int getCityMapCount() {
        return mTree.cities.size();
    }

    /** How many cities have a county list. */
    public int getCountryMapCount() {
        // Counts distinct province_city keys, including cities with empty county lists.
        return mTree.counties.size();
    }

    public int getCityCountByProvince(String province) {
        List<String> cities = mTree.cities.get(province);
        return cities == null ? 0 : cities.size();
    }

    public String getCityByProvince(String province, int index) {
        return at(mTree.cities.get(province), index);
    }

    public int getCountryCountByProvinceAndCity(String province, String city) {
        List<String> counties = mTree.counties.get(province + "_" + city);
        return counties == null ? 0 : counties.size();
    }

    public String getCountryByProvinceAndCity(String province, String city, int index) {
        return at(mTree.counties.get(province + "_" + city), index);
    }

    public int getProvinceIndex(String province) {
        return indexIn(mTree.provinces, province);
    }

    public int getCityIndex(String province, String city) {
        // Returns -1 when the province is unknown or the city is not in its list; the first equal
        // name wins.
        return indexIn(mTree.cities.get(province), city);
    }

    public int getCountryIndex(String province, String city, String country) {
        return indexIn(mTree.counties.get(province + "_" + city), country);
    }
}
