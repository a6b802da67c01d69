/*
 * Carries on-demand play parameters as strings, each starting empty rather than null.
 */
package com.renmetor.superlauncher.model;

public class ParamPlayDirect {
	// 点播参数
	public String vid = "";
	public String pid = "";
	public String pic = "";
	public String name = "";
	public String categoryId = "";
	public String streamCode = "";
	public String episodes = "";
	public String aorder = "";
}
