/*
 * Wraps a private SharedPreferences file named "preferences" as a process-wide singleton with
 * typed getters and setters for player settings. Each getter reads through getValue, which applies
 * a default for a missing key and, for some keys, handles a stored value of the wrong type. It
 * range-checks play and display mode and writes a valid value back when the stored one is out of
 * range. Setters share one Editor and call commit, so each write finishes before the setter
 * returns. The no-argument getInstance returns null until getInstance(Context) has run.
 */
package com.renmetor.videoplayer.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renmetor.videoplayer.utils.VideoLogger;

public class Preferences {

	/**
	 * Created lazily on first use; the check-then-create is not synchronized.
	 */
	private static Preferences mPreferences;

	private SharedPreferences mSettings;
	/**
	 * A single Editor is reused by every setter; each put is followed at once by a blocking
	 * commit.
	 */
	private SharedPreferences.Editor mEditor;

	private Preferences(Context context) {
		mSettings = context.getSharedPreferences("preferences",
				Context.MODE_PRIVATE);
		mEditor = mSettings.edit();
	}

	/**
	 * Only the first call's context is used; later context arguments are ignored once the instance
	 * exists.
	 */
	public static Preferences getInstance(Context context) {
		if (mPreferences == null) {
			mPreferences = new Preferences(context);
		}
		return mPreferences;
	}

	public static Preferences getInstance() {
		return mPreferences;
	}

	public int getPlayMode() {
		// getValue yields an Integer in every branch for this key, so the unboxing does not meet
		// null.
		int mode = (Integer) getValue("play_mode");
		return mode;
	}

	public void setPlayMode(int mode) {
		mEditor.putInt("play_mode", mode);
		mEditor.commit();

	}

	public int getDisplayMode() {
		int mode = (Integer) getValue("display_mode");
		return mode;
	}

	public void setDisplayMode(int mode) {
		mEditor.putInt("display_mode", mode);
		mEditor.commit();
	}

	public boolean getSubtitleSwitch() {
		boolean flag = (Boolean) getValue("subtitle_switch");
		return flag;
	}

	public boolean getSubtitleOnlineSwitch() {
		return (Boolean) getValue("subtitle_online_switch");
	}

	public void setSubtitleSwitch(boolean flag) {
		mEditor.putBoolean("subtitle_switch", flag);
		mEditor.commit();
	}

	public void setSubtitleOnlineSwitch(boolean flag) {
		mEditor.putBoolean("subtitle_online_switch", flag);
		mEditor.commit();
	}

	public int getSubtitleFontStyle() {
		int mode = (Integer) getValue("subtitle_font_style");
		return mode;
	}

	public void setSubtitleFontStyle(int mode) {
		mEditor.putInt("subtitle_font_style", mode);
		mEditor.commit();
	}

	public int getSubtitleFontSize() {
		int mode = (Integer) getValue("subtitle_font_size");
		return mode;
	}
	
	public void setSubtitleMarginBottom(int value){
		mEditor.putInt("subtitle_margin_bottom", value);
		mEditor.commit();
	}
	
	public int getSubtitleMarginBottom(){
		return (Integer) getValue("subtitle_margin_bottom");
	}

	public void setSubtitleFontSize(int mode) {
		mEditor.putInt("subtitle_font_size", mode);
		mEditor.commit();
	}

	public int getSubtitleFontColor() {
		int mode = (Integer) getValue("subtitle_font_color");
		return mode;
	}

	public void setSubtitleFontColor(int mode) {
		mEditor.putInt("subtitle_font_color", mode);
		mEditor.commit();
	}
	
	public boolean getBottomProgressBarSwitch() {
        return (Boolean)getValue("bottom_progressbar_switch");
    }

    public void setBottomProgressBarSwitch(boolean flag) {
        mEditor.putBoolean("bottom_progressbar_switch", flag);
        mEditor.commit();
    }

	/**
	 * Returns null for a null, empty or unrecognised key. Callers that cast and unbox the result
	 * depend on the key being one of the names handled below.
	 */
	public Object getValue(String key) {
		Object obj = null;
		if (!TextUtils.isEmpty(key)) {
			if (key.equals("play_mode")) {
				int mode = -1;
				// If the stored value has another type, mode stays -1 and falls into the default
				// branch below. A missing key reads as 1.
				try {
					mode = mSettings.getInt("play_mode", 1);
				} catch (ClassCastException e) {
					VideoLogger.w(getClass(), "KEY_PLAY_MODE:", e);
				}
				switch (mode) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					obj = mode;
					break;
				// Out-of-range values are corrected and saved. For example, a stored 7 returns 0
				// and writes 0 back.
				default:
					obj = 0;
					setPlayMode(0);
					break;
				}
			} else if (key.equals("display_mode")) {
				int mode = -1;
				try {
					// A missing key reads as 1. Only 0 and 1 are accepted; a stored 5 is replaced
					// by 1, which is also written back.
					mode = mSettings.getInt("display_mode", 1);
				} catch (ClassCastException e) {
					VideoLogger.w(getClass(), "KEY_DISPLAY_MODE:", e);
				}
				switch (mode) {
				case 0:
				case 1:
					obj = mode;
					break;
				default:
					obj = 1;
					setDisplayMode(1);
					break;
				}
			} else if (key.equals("subtitle_switch")) {
				boolean flag = true;
				try {
					flag = mSettings.getBoolean("subtitle_switch", true);
				} catch (ClassCastException e) {
					setSubtitleSwitch(true);
					VideoLogger.w(getClass(), "KEY_SUBTITLE_SWITCH:", e);
				}
				obj = flag;
			} else if (key.equals("subtitle_online_switch")) {
				// There is no type guard here, so a stored non-boolean lets getBoolean's
				// ClassCastException reach the caller.
				obj = mSettings.getBoolean("subtitle_online_switch", true);
			} else if (key.equals("subtitle_font_size")) {
				int mode = -1;
				try {
					// A missing key reads as 1. If the stored type is wrong, -1 is returned
					// without a range check.
					mode = mSettings.getInt("subtitle_font_size", 1);
				} catch (ClassCastException e) {
					setSubtitleSwitch(true);
					VideoLogger.w(getClass(), "KEY_SUBTITLE_FONT_SIZE:", e);
				}
				obj = mode;
			} else if (key.equals("subtitle_font_style")) {
				int mode = -1;
				try {
					// A missing key reads as 0. If the stored type is wrong, -1 is returned.
					mode = mSettings.getInt("subtitle_font_style", 0);
				} catch (ClassCastException e) {
					setSubtitleSwitch(true);
					VideoLogger.w(getClass(), "KEY_SUBTITLE_FONT_STYLE:", e);
				}
				obj = mode;
			} else if (key.equals("subtitle_font_color")) {
				int mode = -1;
				try {
					mode = mSettings.getInt("subtitle_font_color", 0);
				} catch (ClassCastException e) {
					setSubtitleSwitch(true);
					VideoLogger.w(getClass(), "KEY_SUBTITLE_FONT_COLOR:", e);
				}
				obj = mode;
			} else if (key.equals("subtitle_margin_bottom")) {
                // There is no type guard here either; a missing key reads as 0.
                obj = mSettings.getInt("subtitle_margin_bottom", 0);
            } else if(key.equals("bottom_progressbar_switch")){
				obj = mSettings.getBoolean("bottom_progressbar_switch", false);
			}else {
				// The error is logged, and obj stays null.
				VideoLogger.e(getClass(), "getValue: never be here: " + key);
			}
		}
		return obj;
	}
}
