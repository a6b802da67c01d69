/*
 * One search result: its description and the subtitle files it offers.
 */
package com.renmetor.videoplayer.subtitle.shooter;

import java.util.List;

public class SubInfo {
	public String Desc ;
	public List<Fileinfo> Files ;
	public class Fileinfo{
		public String Ext;
		public String Link;
	}
}
