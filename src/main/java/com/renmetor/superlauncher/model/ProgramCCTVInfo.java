/*
 * Holds a program's name and start time; updatePlayTime prefixes the stored time with a date and
 * parses the result into epoch milliseconds.
 */
package com.renmetor.superlauncher.model;

import android.text.TextUtils;

import com.renmetor.superlauncher.util.LetvLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ProgramCCTVInfo {

	public String name = "";

	/** 播放时间，updatePlayTime 后带上日期前缀 */
	public String play_time = "";

	/** 起始播放的时间毫秒数 */
	public long playTimeMillis = 0;

	public String getPlayTime() {
		// Never returns null: a null or empty play_time gives an empty string.
		return !TextUtils.isEmpty(play_time) ? play_time : "";
	}

	public String toString() {
		return "name" + this.name + "<>play_time" + this.play_time;

	}

	public void updatePlayTime(SimpleDateFormat dateFormatter, Calendar cal, String date) {
		// play_time is changed before parsing, so call this once per object; each call prepends
		// another date. On a parse failure the prefix stays and playTimeMillis keeps its old
		// value.
		play_time = date + " " + play_time;
		try {
			// dateFormatter's pattern must match the "date time" string built above.
			cal.setTime(dateFormatter.parse(play_time));
			playTimeMillis = cal.getTimeInMillis();
		} catch (ParseException e) {
			LetvLog.e("ProgramInfo", "Invalid PlayTime String: " + play_time);
		} catch (Exception e) {
			LetvLog.e("ProgramInfo", "Error while setting PlayTime", e);
		}
	}

}
