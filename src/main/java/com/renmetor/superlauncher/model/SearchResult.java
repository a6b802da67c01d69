/*
 * Holds a general search response: a status, an optional singer entry and a list of result items.
 * Data's getters pick the first non-empty value among several name or poster fields, and return
 * null when none is set.
 */
package com.renmetor.superlauncher.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 通用的搜素的List
 */
public class SearchResult {
	public int status;
	public Singer geshou;
	public List<Data> data_list;

	public class Data {
		public String name;
		public String subName; //题材名称
		public String path;
		public String aid;
		public String src;
		/**
		 * getPoster counts these empty-string defaults as missing, since TextUtils.isEmpty treats
		 * them like null.
		 */
		public String postS1 = "";
		public String poster20 = "";
		public int dataType;
		public String videoPic = "";
		public String videoType;
		public String viewPic = "";
		public String category;
		public PlatForm payPlatform;
		public String vid;
		public String url;
		public boolean is_local=false;
		public String pushFlag;
		public String sid;
		/**
		 * Defaults to a fixed source label unless the data supplies another.
		 */
		public String orgin = "letv";
		public String categoryName;

		public String getName() {
			if (!TextUtils.isEmpty(name)) {
				return name;
			}
			if (!TextUtils.isEmpty(subName)) {
				return subName;
			}
			return null;
		}

		public String getPoster() {
			if (!TextUtils.isEmpty(poster20)) {
				return poster20;
			}
			if (!TextUtils.isEmpty(postS1)) {
				return postS1;
			}
			if (!TextUtils.isEmpty(viewPic)) {
				return viewPic;
			}
			return null;
		}
	}

	public class PlatForm {
		/**
		 * The JSON key for tv is given literally here rather than taken from the field name.
		 */
		@SerializedName("141007")
		public String tv;

		@Override
		public String toString() {
			return " tv=" + tv ;
		}
		
	}

	public class Singer {
		public String title;
		public String url;
		public String pic1;
	}
}
