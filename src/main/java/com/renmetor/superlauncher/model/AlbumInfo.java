/*
 * Gson-mapped response holding a result status and a raw data string.
 */
package com.renmetor.superlauncher.model;

import com.google.gson.annotations.SerializedName;

public class AlbumInfo {
	
	@SerializedName("resultStatus")
	public String resultStatus;
	@SerializedName("data")
	public String data;
}
