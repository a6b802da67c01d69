/*
 * Models a ranking search result as a list of cards. Each card holds its own list of entries with
 * a category, a type, titles, posters and a link. Counts and update markers are kept as strings.
 * Each toString calls the next level's, so printing the outer object writes out every card and
 * entry.
 */
package com.renmetor.superlauncher.model;

import java.util.List;

public class NewRankingSearchList {

	/**
	 * This list may be null when absent; toString then prints null.
	 */
	public List<CardSearchInfo> card_data_list;
	public String card_count;
	public String card_total_count;
	public String update_list;
	public String update;

	@Override
	public String toString() {
		return "NewRankingSearchList [card_data_list=" + card_data_list
				+ ", card_count=" + card_count + ", card_total_count="
				+ card_total_count + ", update_list=" + update_list
				+ ", update=" + update + "]";
	}

	/**
	 * Static nested, so it can be created without an outer instance.
	 */
	public static class NewRankingSearchInfo {
		
		public int category_id;
		public String category;
		public int data_type;
		public int src;
		public String title;
		public String subtitle;
		public String id;
		public String poster_st;
		public String poster_ht;
		public String url;

			@Override
		public String toString() {
			return "NewRankingSearchInfo [category_id=" + category_id
					+ ", category=" + category + ", data_type=" + data_type
					+ ", src=" + src + ", title=" + title + ", subtitle="
					+ subtitle + ", id=" + id + ", poster_st=" + poster_st
					+ ", poster_ht=" + poster_ht + ", url=" + url + "]";
		}
			
		
	}
	
	public static class CardSearchInfo {
		public List<NewRankingSearchInfo> data_list;
		public String card_name;
		public String card_id;
		@Override
		public String toString() {
			return "CardSearchInfo [data_list=" + data_list + ", card_name="
					+ card_name + ", card_id=" + card_id + "]";
		}
		
	}

}
