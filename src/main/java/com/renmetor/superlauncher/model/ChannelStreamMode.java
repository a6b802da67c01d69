/*
 * Describes one stream variant of a channel, with its rate and per-platform values, ordered by
 * rate through compareTo.
 */
package com.renmetor.superlauncher.model;

import android.text.TextUtils;

public class ChannelStreamMode
		implements Comparable<Object> {

	/**
	 * Every field starts as an empty string, so reads return empty text rather than null unless
	 * null is assigned.
	 */
	public String id = "";
	public String rate = "";
	public String rate_type = "";
	public String stream_name = "";
	public String shield = "";
	public String tv = "";
	public String pc = "";
	public String phone = "";
	public String channelEname = "";
	public String channel_id = "";
	public String rate_name = "";

	/**
	 * Orders by numeric rate, ascending: "800" against "1300" gives -1. Equal rates return 0. An
	 * empty or non-numeric rate, or another type, gives 0.
	 */
	@Override
	public int compareTo(Object another) {
		if (another instanceof ChannelStreamMode) {
			ChannelStreamMode s = (ChannelStreamMode) another;
			if (!TextUtils.isEmpty(this.rate) && !TextUtils.isEmpty(s.rate)) {
				try {
					// Each rate is parsed again for the second test rather than reused from the
					// first.
					if (Integer.parseInt(rate) > Integer.parseInt(s.rate)) {
						return 1;
					} else if (Integer.parseInt(rate) < Integer.parseInt(s.rate)) {
						return -1;
					}
				} catch (Exception e) {
				}
			}
		}
		return 0;
	}
}
