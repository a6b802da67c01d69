/*
 * Holds an app's grid position, span, icon resource and display flags as public fields.
 */
package com.renmetor.superlauncher.model;

public class AppConfig {
	public int x;
	public int y;
	public int iconResId;
	public int spanX;
	public int SpanY;
	public boolean isShowNewCount;
	public boolean isShowTitle;
	public AppInfo appInfo;

}
