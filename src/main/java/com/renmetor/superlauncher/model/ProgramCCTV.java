/*
 * Groups programs by date under one channel, using ProgramList.ProgramInfo for each entry. Both
 * nested classes are non-static.
 */
package com.renmetor.superlauncher.model;

import java.util.List;

public class ProgramCCTV {
	
	public ChannelCCTV channel;
	
	public class ChannelCCTV {
		
		public List<EpglistInfo> epglist;
		
		public class EpglistInfo {
			public String date;
			public List<ProgramList.ProgramInfo> programList;
			@Override
			public String toString() {
				return "date:"+date+"<>programList"+programList;
			}
			
		}
	}

}
