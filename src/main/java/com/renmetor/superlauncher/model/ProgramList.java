/*
 * Holds a program schedule whose JSON rows map to ProgramInfo entries. Each entry carries raw time
 * and duration text. updatePlayTimeMillis or updatePlayTimeMillisCCTV converts that text into
 * millisecond fields, using a date format and calendar supplied by the caller.
 */
package com.renmetor.superlauncher.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renmetor.superlauncher.util.LetvLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ProgramList {

	public class ProgramInfo {
		public String name; // 节目名称
		public String title; // 节目名称
		public String playTime; // 节目播放的时间
		public long playTimeMillis; // 节目播放的时间（Millis)
		public String play_time;
		public String duration; // 节目时长
		public long durationMillis; // 节目时长（毫秒）
		public String preview; // 节目介绍
		public String viewPic; // 频道图片地址
		public WaterMark waterMark;
		public String programType; //当前节目类型
		public long endtimeMillis;//节目结束时间
		public String endTime;
		/**
		 * Prefers name, falls back to title, and returns an empty string when both are empty.
		 */
		public String getTitle() {
			if(!TextUtils.isEmpty(name)){
				return  name;
			}else if(!TextUtils.isEmpty(title)){
				return title;
			}else  {
				return "";
			}
		}

		/**
		 * Uses the same fallback for the two spellings of the play time: playTime first, then
		 * play_time.
		 */
		public String getPlayTime() {
			if(!TextUtils.isEmpty(playTime)){
				return  playTime;
			}else if(!TextUtils.isEmpty(play_time)){
				return play_time;
			}else {
				return "";
			}
		}

		public String getViewPic() {
			if(!TextUtils.isEmpty(viewPic)){
				return  viewPic;
			}else{
				return "";
			}
		}

		/**
		 * Runs three independent steps. A failure in one is logged and leaves only that field
		 * unchanged. calPlay is reused, so it ends up holding the end time when that parses.
		 */
		public void updatePlayTimeMillis(SimpleDateFormat sdf, Calendar calPlay) {
			String playTime = getPlayTime();
			try {
				Date parsedPlayTime = sdf.parse(playTime);
				calPlay.setTime(parsedPlayTime);
				playTimeMillis = calPlay.getTimeInMillis();
			} catch(ParseException e){
				LetvLog.e("ProgramInfo", "Invalid PlayTime String: " + playTime);
			}catch (Exception e) {
				LetvLog.e("ProgramInfo", "Error while setting PlayTime", e);
			}
			try {
				// A null endTime throws from parse and is caught by the general handler.
				Date endTime1 = sdf.parse(endTime);
				calPlay.setTime(endTime1);
				endtimeMillis = calPlay.getTimeInMillis();
			} catch(ParseException e){
				LetvLog.e("ProgramInfo", "Invalid endtime String: " + endTime);
			}catch (Exception e) {
				LetvLog.e("ProgramInfo", "Error while setting endtime", e);
			}
			try {
				// duration is in seconds, so "90" gives 90000. Null or non-numeric text throws
				// NumberFormatException and leaves durationMillis as it was.
				durationMillis = Long.parseLong(duration) * 1000;
			} catch (NumberFormatException e) {
				LetvLog.e("ProgramInfo", "Invalid duration String: " + duration);
			}
		}

		/**
		 * Copies name into title, then joins date and play_time with a space before parsing. Only
		 * playTimeMillis is set; the end time and duration stay untouched.
		 */
		public void updatePlayTimeMillisCCTV(SimpleDateFormat sdf,Calendar calPlay,
				String date) {
			title = name;
			String playTime = date+" "+play_time;
			try {
				Date parsedPlayTime = sdf.parse(playTime);
				calPlay.setTime(parsedPlayTime);
				playTimeMillis = calPlay.getTimeInMillis();
			} catch(ParseException e){
				LetvLog.e("ProgramInfo", "Invalid PlayTime String: " + playTime);
			}catch (Exception e) {
				LetvLog.e("ProgramInfo", "Error while setting PlayTime", e);
			}
		}
		
		public class WaterMark {
			public Live live;
			public Live playback;
		}

		public class Live {
			public String displayDuration;
			public String hiddenDuration;
			public String percentage;
			public String tv;
		}

		@Override
		public String toString() {
			return "name"+name+"<>title"+title+"<>playTime"+playTime+"<>playTimeMillis"+playTimeMillis+
					"<>duration"+duration+"<>durationMillis"+durationMillis+"<>preview"+preview+"<>viewPic"+viewPic;
		}
		
		
	}

	@SerializedName(value = "rows")
	public List<ProgramInfo> program;

	/**
	 * Returns null, not an empty list, when rows are absent or empty, so callers must check for
	 * null.
	 */
	public List<ProgramInfo> getProgramList() {
		if (program == null || program.size() <= 0) {
			return null;
		}
		return program;
	}
}
