package com.renmetor.superlauncher.model;

/**
 * A replacement icon file for one screen resolution, and when the server last changed it.
 */
public class IconInfo {
    public String resolution;
    public long updateTime;
    public String url;
}
