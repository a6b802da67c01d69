/*
 * Schedules a broadcast with the TIME_REPORT action every half hour, first sent at the next :00 or
 * :30 mark. startTimer gets that delay from calculateTriggerMillis. stopTimer builds the same
 * PendingIntent (same action, request code 0) so its cancel matches the alarm that startTimer set.
 */
package com.renmetor.superlauncher.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeReportUtil {
	
	/**
	 * 计算距下一个整点或半点的毫秒数
	 * */
	public static long calculateTriggerMillis() {
		Calendar cal = Calendar.getInstance();
		Date date = new Date();
		cal.setTime(date);
		
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		// At 10:17:42, m is 13, giving 10:30:00. At 10:45:20 one hour is added and 45 min 20 s
		// taken off, giving 11:00:00.
		if(minute<30){
			int m = 30-minute;
			cal.add(Calendar.MINUTE, m);
			cal.add(Calendar.SECOND, -second);
		}else{
			cal.add(Calendar.HOUR_OF_DAY, 1);
			cal.add(Calendar.MINUTE, -minute);
			cal.add(Calendar.SECOND, -second);
		}

		// The time that is left is measured against the clock read now, a moment after the date
		// above, so it stays a little under the full gap.
		return cal.getTimeInMillis() - System.currentTimeMillis();
	}
	
	/**
	 * 开启闹钟
	 * @param context
	 */
	public static void startTimer(Context context) {
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent timeReportIntent = new Intent(
				"com.renmetor.superlauncher.TIME_REPORT");
		PendingIntent timeReportOperation = PendingIntent.getBroadcast(context,
				0, timeReportIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The wall-clock delay is added to elapsedRealtime, so a later change to the system clock
		// does not move the alarm; ELAPSED_REALTIME alarms do not wake a sleeping device.
		long triggerTime = calculateTriggerMillis();
		// Cancel first so that any earlier schedule for this PendingIntent is cleared before the
		// new one starts.
		alarm.cancel(timeReportOperation);
		// 每隔30分钟发送一条广播
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()+triggerTime, AlarmManager.INTERVAL_HALF_HOUR, timeReportOperation);
	}

	/**
	 * 停掉闹钟
	 * @param context
	 */
	public static void stopTimer(Context context) {
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent timeReportIntent = new Intent(
				"com.renmetor.superlauncher.TIME_REPORT");
		PendingIntent timeReportOperation = PendingIntent.getBroadcast(context,
				0, timeReportIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarm.cancel(timeReportOperation);
	}
	
	/**
	 * 返回"HH:mm"格式的时间
	 * @return
	 */
	public static String getTimeString(){
		SimpleDateFormat sdf= new SimpleDateFormat("HH:mm");    
		return sdf.format(new Date());  
	}
}
