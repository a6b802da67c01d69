/*
 * Holds a recommendation response whose rec items carry many more fields than a RankingSearchInfo.
 * converntRankingSearchList copies the seven shared fields of each rec entry into a new
 * RankingSearchInfo, in rec order, so callers can handle the result as a RankingSearchInfo list.
 */
package com.renmetor.superlauncher.model;

import com.renmetor.superlauncher.model.RankingSearchList.RankingSearchInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class RankingListYouLike {
	public String area;
	public String bucket;
	public String reid;
	public List<RankingInfoYouLike> rec;
	
	/**转成 RankingSearchInfo 列表，rec 为空时返回 null*/
	public List<RankingSearchInfo> converntRankingSearchList(){
		// Stays null when rec is null, so callers must null-check; an empty rec gives an empty
		// list instead.
		List<RankingSearchInfo> searchInfo = null;
		if(rec != null){
			searchInfo = new ArrayList<RankingSearchInfo>();
			RankingSearchInfo info ;
			// A null element in rec throws when its fields are read.
			for(RankingInfoYouLike you : rec){
				info = new RankingSearchInfo();
				// pushFlag and src are ints here but strings in the target, so they are converted;
				// for example, pushFlag 1 becomes "1".
				info.pushFlag = String.valueOf(you.pushFlag);
				info.categoryName = you.categoryName;
				info.poster20 = you.poster20;
				info.model = you.model;
				info.name = you.name;
				info.aid = you.aid;
				info.src = String.valueOf(you.src);
				searchInfo.add(info);
			}
		}
		return searchInfo;
	}

	public static class RankingInfoYouLike {
		public String vid;
		public int pushFlag;
		public String model;
		public int src;
		public String episodes;
		public String isalbum;
		public String isend;
		public String jump;
		public String subtitle;
		public String aid;
		public String name;
		public String vcount;
		public String actors;
		public String picsize;
		public String poster20;
		public String starring;
		public String categoryName;
		public String cid;
		public String duration;
		public String description;
		
		/**
		 * Multi-line field dump for logging; pushFlag and src print as numbers, and null fields
		 * print as "null".
		 */
		public String toString(){
			return "YouLikeElement_Item "+"[vid=" + vid
					+ "\n, pushFlag=" + pushFlag + "\n, model=" + model
					+ "\n, src=" + src + "\n, episodes=" + episodes
					+ "\n, isalbum=" + isalbum + "\n, isend=" + isend
					+ "\n, jump=" + jump + "\n, subtitle=" + subtitle
					+ "\n, aid=" + aid + "\n, name=" + name
					+ "\n, vcount=" + vcount + "\n, actors=" + actors
					+ "\n, picsize=" + picsize + "\n, poster20=" + poster20
					+ "\n, starring=" + starring + "\n, categoryName="
					+ categoryName + "\n, cid=" + cid + "\n, duration=" + duration
					+ "\n, description=" + description + "\n";
		}
	}
}
