/*
 * Wraps the app's default SharedPreferences with typed getters and setters for launcher settings.
 * getDefPref caches the preferences object on first use and, at that moment, runs initValue.
 * initValue loads the stored UTP switch into the static UTP_VALUE and sets the player
 * configuration flag. Setters write with commit(), so the value is saved before they return, and
 * each getter supplies its own default when the key is absent.
 */
package com.renmetor.superlauncher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.renmetor.superlauncher.baidu.BaiduPlayerConfigure;

public class PreferenceHelper {
    private static String KEY_DESKTOP_INDEX = "desktop_index";
    private static String KEY_BOOT_SWITCH = "boot_switch";
    private static String KEY_DEFAULT_SYSTEM_DESKTOP = "default_system_desktop";
    private static String KEY_VIDEO_BACKGROUND = "video_background";
    private static String KEY_DESKTOP_FINAL_INDEX = "desktop_final_index";
    private static String KEY_BOOT_DESKTOP_FLAG = "boot_desktop_flag";
    /**
     * The key string contains a space; anything reading this setting must use exactly this string.
     */
    private static String KEY_FROM_SETTING = "from setting";
    private static String KEY_BACK_SWITCH = "back_switch";
    private static String KEY_AUTO_SORT = "auto_sort_by_click_repeat";
    private static String KEY_APK_DIR = "apk_dir";//安装包下载目录
    private static String KEY_TV_LOCATION = "tv_location";

    public static String KEY_DECODE_MODE = "decode_hard";
    public static String KEY_UTP_SWITCH = "utp_switch";

    /**
     * Cached after the first getDefPref call and shared by every later call.
     */
    private static SharedPreferences mDefPref;

    /**
     * Holds the stored utp_switch value once initValue has run, and is 2 before then or when
     * nothing is stored; setPreferenceInt does not refresh it.
     */
    public static int UTP_VALUE = 2;

    private static boolean DEFAULT = false;

    /**
     * The field is assigned before initValue runs, because initValue calls back into getDefPref;
     * with the field still null, that call would recurse without end.
     */
    public static SharedPreferences getDefPref(Context context) {
        if (mDefPref == null) {
            mDefPref = PreferenceManager.getDefaultSharedPreferences(context);
            initValue(context);
        }
        return mDefPref;
    }

    public static void initValue(Context context) {
        // The player flag is set to 2 on every initialization, whatever is stored.
        BaiduPlayerConfigure.useBaiduPlayer = 2;
        UTP_VALUE = getPreferenceInt(context, KEY_UTP_SWITCH, 2);
    }
    
    public static void setPreferenceInt(Context context, String key, int value) {
        getDefPref(context).edit().putInt(key, value).commit();
    }
    
    public static int getPreferenceInt(Context context, String key, int defValue) {
        return getDefPref(context).getInt(key, defValue);
    }
    
    public static void setDesktopIndex(Context context, int value) {
    	getDefPref(context).edit().putInt(KEY_DESKTOP_INDEX, value).commit();
    }
    
    public static int getDesktopIndex(Context context) {
    	// Returns 2 when no index has been stored; getDesktopFinalIndex uses the same default.
    	return getDefPref(context).getInt(KEY_DESKTOP_INDEX, 2);
    }
    
    public static void setDownLoadIsSuccess(Context context, boolean isSuccess) {
    	// This key is a literal rather than a field, so the setter and getter must keep the same
    	// string.
    	getDefPref(context).edit().putBoolean("download_is_success", isSuccess).commit();
    }
    
    public static boolean getDownLoadIsSuccess(Context context) {
    	return getDefPref(context).getBoolean("download_is_success", false);
    }
    
    public static void setBootStatus(Context context, int isBoot) {
    	getDefPref(context).edit().putInt(KEY_BOOT_SWITCH, isBoot).commit();
    }
    
    public static int getBootStatus(Context context) {
    	// Returns 1 when never set, as do getDeskBack and getAutoSortByClickRepeat, while
    	// getVideoBackgroundStatus defaults to 0.
    	return getDefPref(context).getInt(KEY_BOOT_SWITCH, 1);
    }
    
    public static void setVideoBackgroundStatus(Context context, int isOpen) {
    	getDefPref(context).edit().putInt(KEY_VIDEO_BACKGROUND, isOpen).commit();
    }
    
    public static int getVideoBackgroundStatus(Context context) {
    	return getDefPref(context).getInt(KEY_VIDEO_BACKGROUND, 0);
    }
    
    public static void setDesktopFinalIndex(Context context, int value) {
    	getDefPref(context).edit().putInt(KEY_DESKTOP_FINAL_INDEX, value).commit();
    }
    
    public static int getDesktopFinalIndex(Context context) {
    	return getDefPref(context).getInt(KEY_DESKTOP_FINAL_INDEX, 2);
    }
    
    public static void setBootDesktopFlag(Context context, int isOpen) {
    	getDefPref(context).edit().putInt(KEY_BOOT_DESKTOP_FLAG, isOpen).commit();
    }
    
    public static void setFromSettingStatus(Context context, boolean isFromSetting) {
    	getDefPref(context).edit().putBoolean(KEY_FROM_SETTING,
    			isFromSetting).commit();
    }
    
    public static boolean getFromSettingStatus(Context context) {
    	// DEFAULT is false, so this reads false until a value has been stored.
    	return getDefPref(context).getBoolean(KEY_FROM_SETTING, DEFAULT);
    }
    
    public static void setApkDir(Context context, String ApkDir) {
        getDefPref(context).edit().putString(KEY_APK_DIR, ApkDir).commit();
    }
    
    public static String getApkDir(Context context) {
        // Returns an empty string, not null, when no directory has been stored; getTVLocation
        // behaves the same way.
        return getDefPref(context).getString(KEY_APK_DIR, "");
    }


    public static void setTvLocation(Context context,String location){
        getDefPref(context).edit().putString(KEY_TV_LOCATION, location).commit();
    }

    public static String getTVLocation(Context context){
      return getDefPref(context).getString(KEY_TV_LOCATION,"");
    }
    
    public static void setDeskBack(Context context, int backSwitch) {
    	getDefPref(context).edit().putInt(KEY_BACK_SWITCH, backSwitch).commit();
    }
    
    public static int getDeskBack(Context context) {
    	return getDefPref(context).getInt(KEY_BACK_SWITCH, 1);
    }
    
    public static void setAutoSortByClickRepeat(Context context, int isAutoSort) {
    	getDefPref(context).edit().putInt(KEY_AUTO_SORT, isAutoSort).commit();
    }
    
    public static int getAutoSortByClickRepeat(Context context) {
    	return getDefPref(context).getInt(KEY_AUTO_SORT, 1);
    }

}
