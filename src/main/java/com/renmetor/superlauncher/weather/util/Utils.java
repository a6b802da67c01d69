/*
 * Static helpers for a weather feature: lenient parsing of JSON fields and numeric strings that
 * fall back to empty or zero, regex replacement, null-safe string comparison, connectivity and
 * local IPv4 lookup, stepped ratings for pollutant readings, and a one-second double-click check.
 * The methods share no state and can be called in any order. Most of them print the stack trace of
 * a caught exception and return a fallback value, so callers never see the exception.
 */
package com.renmetor.superlauncher.weather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils{
    /**
     * Returns "" when the key is absent or getString fails, so callers cannot tell a missing field
     * from an empty one.
     */
    public static String getJSONString(JSONObject obj, String key){
        String result = "";
        try{
            result = obj.getString(key);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Yields 0 for null, non-numeric or out-of-int-range input, so a parsed "0" cannot be told
     * apart from a failure.
     */
    public static int safeInteger(String intValue){
        int value = 0;
        try{
            value =  Integer.parseInt(intValue);
        }catch (Exception e){
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Negative values are clamped to 0, so "-3.5" gives 0 and "12.5" gives 12.5. "NaN" parses to
     * NaN, fails the < 0 test and is returned as is. Only NumberFormatException is caught, so a
     * null argument throws NullPointerException from Float.parseFloat.
     */
    public static float safePositiveFloat(String floatValue){
        float value;
        try{
            value = Float.parseFloat(floatValue);
            if(value < 0){
                value = 0.00f;
            }
        }catch (NumberFormatException e){
            value = 0.00f;
            e.printStackTrace();
        }

        return value;
    }

    /**
     * toBeReplaced is compiled as a regular expression, so metacharacters count: replacing "."
     * with "" empties the string, and a "$" in replace is read as a group reference.
     */
    public static String replaceSpecialtyStr(String str, String toBeReplaced, String replace) {
        Pattern pattern = Pattern.compile(toBeReplaced);
        Matcher matcher = pattern.matcher(str);
        return matcher.replaceAll(replace);
    }

    /**
     * True for anything Integer.valueOf accepts, including signs such as "-12". False for "1.5",
     * null, or values beyond int range such as "3000000000".
     */
    public static boolean isDigit(String value){
        boolean result;
        try{
            int tmp = Integer.valueOf(value).intValue();
            result = true;
        }catch (Exception e){
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Two nulls count as equal; a single null never equals a string.
     */
    public static boolean isEqual(String lstr, String rstr){
        if (lstr == null && rstr == null){
            return true;
        }
        if (lstr == null || rstr == null){
            return false;
        }
        if (lstr.equals(rstr)){
            return true;
        }
        return false;
    }

    /**
     * Checks whether the active network is available rather than connected, and returns false when
     * there is no active network.
     */
    public static boolean isNetworkConnected(Context ctx)
    {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null)
        {
            return network.isAvailable();
        }
        return false;
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * IPv4 address as text. Returns null when none is found or enumeration throws.
     */
    public static String getIpAddress()
    {
        try {
            ArrayList<NetworkInterface> mylist = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : mylist) {
                ArrayList<InetAddress> ialist = Collections.list(ni.getInetAddresses());
                for (InetAddress address : ialist){
                    if (!address.isLoopbackAddress()) {
                        String hostAddress = address.getHostAddress();
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(hostAddress);
                        if (isIPv4){
                            return hostAddress;
                        }
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Maps a reading to a stepped rating of 1, 2, 4, 6, 8 or 10 using inclusive upper bounds: 120
     * gives 2 and 300 gives 6. The other get...RatingByQuality methods use the same scheme with
     * their own bounds. Parsing is not guarded, so null or non-numeric input throws.
     */
    public static int getPm10RatingByQuality(String pm_quality) {
        float quality = Float.parseFloat(pm_quality);
        if (quality <= 50) {
            return 1;
        } else if (quality <= 150) {
            return 2;
        } else if (quality <= 250) {
            return 4;
        } else if (quality <= 350) {
            return 6;
        } else if (quality <= 420) {
            return 8;
        } else {
            return 10;
        }
    }

    public static int getPm25RatingByQuality(String pm_quality) {
        float quality = Float.parseFloat(pm_quality);
        if (quality <= 35) {
            return 1;
        } else if (quality <= 75) {
            return 2;
        } else if (quality <= 115) {
            return 4;
        } else if (quality <= 150) {
            return 6;
        } else if (quality <= 250) {
            return 8;
        } else {
            return 10;
        }
    }

    public static int getNo2RatingByQuality(String pm_quality) {
        float quality = Float.parseFloat(pm_quality);
        if (quality <= 40) {
            return 1;
        } else if (quality <= 80) {
            return 2;
        } else if (quality <= 180) {
            return 4;
        } else if (quality <= 280) {
            return 6;
        } else if (quality <= 565) {
            return 8;
        } else {
            return 10;
        }
    }

    public static int getSo2RatingByQuality(String pm_quality) {
        float quality = Float.parseFloat(pm_quality);
        if (quality <= 50) {
            return 1;
        } else if (quality <= 150) {
            return 2;
        } else if (quality <= 475) {
            return 4;
        } else if (quality <= 800) {
            return 6;
        } else if (quality <= 1600) {
            return 8;
        } else {
            return 10;
        }
    }

    public static int getO3RatingByQuality(String pm_quality) {
        float quality = Float.parseFloat(pm_quality);
        if (quality <= 160) {
            return 1;
        } else if (quality <= 200) {
            return 2;
        } else if (quality <= 300) {
            return 4;
        } else if (quality <= 400) {
            return 6;
        } else if (quality <= 800) {
            return 8;
        } else {
            return 10;
        }
    }

    /**
     * The bounds here are small, so fractions matter: 2.5 gives 2 and 14.0 gives 4.
     */
    public static int getCoRatingByQuality(String pm_quality) {
        float quality = Float.parseFloat(pm_quality);
        if (quality <= 2) {
            return 1;
        } else if (quality <= 4) {
            return 2;
        } else if (quality <= 14) {
            return 4;
        } else if (quality <= 24) {
            return 6;
        } else if (quality <= 36) {
            return 8;
        } else {
            return 10;
        }
    }

    /**
     * True only when the gap since lastClickTime is strictly between 0 and 1000 ms. A click in the
     * same millisecond, or a lastClickTime in the future, returns false.
     */
    public static boolean isFastDoubleClick(long lastClickTime) {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        return false;
    }
}
