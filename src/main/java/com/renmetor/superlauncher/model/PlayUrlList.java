/*
 * Wraps a list of play URLs, each with a name, an area, a code, a state and a ua string. PlayUrl
 * is an inner, non-static class.
 */
package com.renmetor.superlauncher.model;

import java.util.List;

public class PlayUrlList {
	
	public List<PlayUrl> playUrl;
	
	public class PlayUrl {
		public String name;
		public String areaName;
		public String code;
		public String state;
		public String ua;
		@Override
		public String toString() {
			return "PlayUrl [name=" + name + ", areaName=" + areaName
					+ ", code=" + code + ", state=" + state + ", ua=" + ua
					+ "]";
		}
	}

}
