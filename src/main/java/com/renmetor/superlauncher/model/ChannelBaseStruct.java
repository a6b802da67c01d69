/*
 * Nests channel listings. Each entry pairs a ChannelModel with its list of streams, and each
 * stream holds a rate and per-platform values. All inner classes are non-static.
 */
package com.renmetor.superlauncher.model;

import java.util.List;

public class ChannelBaseStruct {
	
	public List<Channellist> channellist;
	
	public class Channellist {
		public ChannelModel channel;
		public List<Stream> stream;
		public String streamUrl = "";
		
		public class Stream {
			public String rate;
			public String rate_type;
			public String stream_name;
			public String rate_name;
			public String shield;
			public PlatForm platform;
			
			public class PlatForm {
				public String tv;
				public String pc;
				public String phone;
			}
		}
	}

}
