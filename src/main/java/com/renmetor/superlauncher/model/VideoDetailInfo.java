/*
 * Holds one video's detail fields as public, mutable values and derives lists from its packed
 * string fields. getListFromVideoPlayUrls turns videoPlayUrls into VideoBean objects that carry
 * only a url. getEpisodes turns vidEpisode or, failing that, vids into EpisodeBean objects and
 * caches the result in episodeList. getYear takes the leading part of releaseDate.
 */
package com.renmetor.superlauncher.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideoDetailInfo {
	
	  public String vids;
	  public String aid;
	  public int dataType;
	  public String name;
	  public String subCategoryName;
	  public String starring;
	  public String starringName;
	  public String category;
	  public String description;
	  public String subSrc;
	  public String postS1;
	  public String poster20;
	  public String viewPic;
	  public String src;	
	  public String nowEpisodes;
	  public String episodes;
	  public float rating;
	  public String areaName;
	  public String directoryName;
	  public String releaseDate;
	  public int    length;
	  public String duration;
	  public String vid;
	  public String sid;
	  public String url;
	  public List<VideoBean> videoList;
	  public String site;
	  public String videoPlayUrls;
	  
	  public String vidEpisode;
	  
	  public VideoDetailInfo() {
		  postS1 = "";
		  poster20 = "";
		  viewPic = "";
		  src = "1";
		  // The image fields start as empty strings rather than null, and rating and length start
		  // at -1 instead of 0.
		  rating = -1;
		  length = -1;
	  }
	  
	  String array34[] = {"600*800", "300*400", "150*200", "120*160", "96*128"}; 
	  
	  
	  public static class VideoBean implements Serializable {
	        public String aorder;
	        public String category;
	        public String dataType;
	        public String name;
	        public String pushFlag;
	        public String src;
	        public String url;
	        public String vid;
	        public String videoType;
	        public String duration;
	        /**
	         * Every field starts as an empty string, so a bean filled by getListFromVideoPlayUrls,
	         * which sets only url, holds empty strings in all its other fields.
	         */
	        public VideoBean() {
	        	        aorder = "";
	  		  category = "";
	  		  dataType = "";
	  		  name = "";
	  		  pushFlag = "";
	  		  src = "";
	  		  url = "";
	  		  vid = "";
	  		  videoType = "";
	  		  duration = "";
	        }
	        
	        @Override
	        public String toString() {
	        	return "VideoBean [url=" + url + "\n, vid=" + vid + ", duration="
						+ duration + ", pushFlag=" + pushFlag + "\n";
	        }
	    }
	  
	  /**
	   * Splits videoPlayUrls on ';' and keeps, for each entry, the part after the first '|' (up to
	   * any second one) as the url. For example, "a|u1;b|u2" gives two beans with urls u1 and u2.
	   * Each entry must contain a '|'. Returns null when videoPlayUrls is null or empty.
	   */
	  public List<VideoBean> getListFromVideoPlayUrls() {
		  List<VideoBean> tempList = new ArrayList<VideoBean>();
		  if (videoPlayUrls == null || videoPlayUrls.length() <= 0)
			  return null;
		  String episode[] = videoPlayUrls.split(";");
		  if (episode != null && episode.length > 0 ) {
			  for (int i = 0; i < episode.length;i++) {
				  VideoBean vb = new VideoBean();
				  vb.url = episode[i].split("\\|")[1];
				  tempList.add(vb);
			  }
		  } else {
			  return null;
		  }
		  
		return tempList;
		  
	  }
	  
	  
	  public ArrayList<EpisodeBean> episodeList;

	public static class EpisodeBean implements Serializable {
		public String id;
		public String name;

		public EpisodeBean(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}

	/**
	 * Builds the list once and caches it in episodeList, so later changes to vidEpisode or vids
	 * are not seen unless episodeList is set back to null. A non-empty vidEpisode wins: each comma
	 * item must split on '-' into exactly two parts, id and name, so "1-A,2,3-B-C" yields only (1,
	 * A). Otherwise each non-empty vids item becomes a name with an empty id. With both empty, the
	 * cached list is empty, not null.
	 */
	public ArrayList<EpisodeBean> getEpisodes() {

		if (episodeList == null) {
			episodeList = new ArrayList<EpisodeBean>();
			if (vidEpisode != null && !vidEpisode.equals("")) {
				String[] epsArray = vidEpisode.split(",");
				if (epsArray != null && epsArray.length > 0) {
					for (int i = 0; i < epsArray.length; i++) {
						String[] eps = epsArray[i].split("-");
						if (eps != null && eps.length == 2) {
							episodeList.add(new EpisodeBean(eps[0], eps[1]));
						}
					}
				}
			} else if (vids != null && !vids.equals("")) {
				String[] epsArray = vids.split(",");
				if (epsArray != null && epsArray.length > 0) {
					for (int i = 0; i < epsArray.length; i++) {
						if (epsArray[i] != null && !epsArray[i].equals("")) {
							episodeList.add(new EpisodeBean("", epsArray[i]));
						}
					}
				}
			}
		}

		return episodeList;
	}
	
	/**
	 * Returns the text before the first '-' of releaseDate, or the whole value if it has no '-'.
	 * Returns an empty string when releaseDate is null or empty.
	 */
	public String getYear() {
		if (releaseDate != null && !releaseDate.equals("")) {
			String year = releaseDate.split("-")[0];

			return year;
		} else {
			return "";
		}
	}
}
