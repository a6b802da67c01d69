/*
 * Holds a hot-search response: top-level strings plus a list of HotSearchInfo items, each made
 * only of string fields. data_list stays null until something assigns it.
 */
package com.renmetor.superlauncher.model;

import java.util.List;

@SuppressWarnings("unused")
public class HotSearchList {

	public String platform;
	public String jsonpparam;
	public String recommend; // 推荐
	public List<HotSearchInfo> data_list = null;

	public static class HotSearchInfo {
		public String pushFlag;
		public String categoryName;
		public String poster20;
		public String model;
		public String name;
		public String aid;
		public String src;

		@Override
		public String toString() {
			// Builds a multi-line dump with a newline before each field after the first; null
			// fields print as "null".
			return "HotSearchInfo_Item "+"[pushFlag=" + pushFlag + "\n, categoryName=" + categoryName 
					+ "\n, poster20=" + poster20  + "\n, model=" + model
					+ "\n, name=" + name + "\n, aid=" + aid
					+ "\n, src=" + src + "\n";
		}

	}
	
}
