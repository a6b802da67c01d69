/*
 * Describes one stream by its rate, rate type, name, shield value and per-platform strings, and
 * orders streams by their numeric rate.
 */
package com.renmetor.superlauncher.model;

import android.text.TextUtils;

public class StreamBean implements Comparable<Object> {

	public String rate = "";

	/**
	 * 清晰度
	 */
	public String rate_type = "";

	/**
	 * 清晰度
	 */
	public String stream_name = "";

	public String shield = "";

	public StreamPlatForm platform;

	/**
	 * 比较大小
	 * 
	 * @param obj
	 *            比较流
	 * @return
	 */
	@Override
	public int compareTo(Object obj) {
		// Returns 0, meaning equal, for any non-StreamBean, for an empty rate on either side, or
		// for a rate that does not parse as an int.
		if (obj instanceof StreamBean) {
			StreamBean other = (StreamBean) obj;
			if (other != null && !TextUtils.isEmpty(this.rate) && !TextUtils.isEmpty(other.rate)) {
				try {
					int surS = Integer.parseInt(this.rate);
					int otherS = Integer.parseInt(other.rate);
					// Equal rates return 0. For example, "1000" against "350" gives 1.
					if (surS > otherS) {
						return 1;
					} else if (surS < otherS) {
						return -1;
					} else {
						return 0;
					}

				} catch (Exception e) {

				}
			}
		}
		return 0;
	}

	/**
	 * As an inner class, it can only be constructed through a StreamBean instance.
	 */
	public class StreamPlatForm {
		public String tv;
		public String pc;
		public String phone;

		/**
		 * Starts every platform string empty, not null.
		 */
		public StreamPlatForm() {
			super();
			this.tv = "";
			this.pc = "";
			this.phone = "";
		}
	}

}
