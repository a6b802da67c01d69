/*
 * Holds one channel's identity, stream and schedule fields, and is Serializable. parseBeginTime
 * turns the beginTime text into beginTimeMillis using the shared date format from Utilities.
 */
package com.renmetor.superlauncher.model;

import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.Utilities;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChannelModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -7622835197591599128L;
	public String channelId;
	public String channelName;
	public String numericKeys;
	public String streamUrl;
	public String channel_ename;
	public String sourceId;
	public String channelClass;
	public String hisotyId;
	public String ch;
	public String collectionId;
	// EPG信息url
	public String epg_url;
	public String id;
	public String type;
	public int isRecommend;// 当前频道是否推荐。
	public String beginTime;// 开始时间（nullable）
	public long beginTimeMillis;// 开始时间（millis）
	public String is3D;
	public String is4K;
	public String memory;
	public String cid;
	public boolean isInHistory;
	public String watermarkUrl;
	public String romOnline;

	public ChannelModel() {
	}

	/**
	 * numericControl is stored as numericKeys, and channelCode is stored as streamUrl.
	 */
	public ChannelModel(String name, String numericControl,
						String channelCode, String ename) {
		this.channelName = name;
		this.numericKeys = numericControl;
		this.streamUrl = channelCode;
		this.channel_ename = ename;

	}

	/**
	 * A null or blank beginTime leaves beginTimeMillis untouched. A parse failure is only logged
	 * and also leaves it as it was.
	 */
	public void parseBeginTime() {
		if (beginTime != null && !beginTime.trim().equals("")) {
			// Replacing T with a space rewrites beginTime itself, so the normalized text stays in
			// the field after the call.
			if (beginTime.contains("T")) {
				beginTime = beginTime.replace("T", " ");
			}
			SimpleDateFormat sdf = Utilities.getCommonSimpleDateFormat();
			try {
				Date date = sdf.parse(beginTime);
				Calendar cal = Utilities.getCommonCalendar();
				cal.setTime(date);
				beginTimeMillis = cal.getTimeInMillis();
			} catch (ParseException e) {
				LetvLog.d("Channel", "parse time error", e);
			}
		}
	}
}
