/*
 * Outer holder with no fields, serving as a namespace for RankingSearchInfo, a static nested
 * record of string fields.
 */
package com.renmetor.superlauncher.model;

public class RankingSearchList {

	public RankingSearchList() {
	}

	public static class RankingSearchInfo {
		public String model;
		public String pushFlag;
		public String poster20;
		public String name;
		public String aid;
		public String categoryName;
		public String src;
		/**
		 * Puts each field on its own line.
		 */
		@Override
		public String toString() {
			return "RankingSearchInfo_Item [pushFlag=" + pushFlag + "\n, categoryName=" + categoryName 
					+ "\n, poster20=" + poster20 + "\n, model=" + model + "\n, name=" + name+ "\n, aid=" + aid + "\n, src=" + src
					 + "\n";
		}
		
	}

}
