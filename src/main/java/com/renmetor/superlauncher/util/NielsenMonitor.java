/*
 * Builds a JSON record of a live channel play, adding device id, MAC, IP, app name, package and a
 * timestamp to the channel id and name. It then hands the record's string form to the OTT monitor
 * singleton.
 */
package com.renmetor.superlauncher.util;

import android.text.format.DateFormat;

import com.melrodor.ott.NielsenCCDataOTTMonitor;
import com.renmetor.superlauncher.T2LauncherApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenMonitor {
    public static void monitorLivePlay(String chid, String chname) {
        JSONObject ottData = new JSONObject();
        try {
            ottData.put("DataMark", "3");
            // The device id and package name are read through the application's static context,
            // which must be set before this runs.
            ottData.put("DeviceID",
                    DeviceUtil.getAndroidId(T2LauncherApplication.mCon));
            ottData.put("Mac", DeviceUtil.getMac());
            // The time is formatted from the shared TimeUtils.calendar, not read from the clock
            // here.
            ottData.put("Time", DateFormat.format(
                    "yyyy-MM-dd HH:mm:ss", TimeUtils.calendar));
            ottData.put("CustomerID", "YOUR_NIELSEN_CUSTOMER_ID");
            ottData.put("IP", DeviceUtil.getIP());
            ottData.put("AppName", "QspLauncher");
            ottData.put("AppPackageName",
                    T2LauncherApplication.mCon.getPackageName());
            ottData.put("ChannelID", chid);
            ottData.put("ChannelName", chname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a put throws, the exception is printed and the record is still sent with the fields
        // added before it.
        NielsenCCDataOTTMonitor.getInstance().monitor(ottData.toString());
    }
}
