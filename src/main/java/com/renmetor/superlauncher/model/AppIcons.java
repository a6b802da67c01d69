package com.renmetor.superlauncher.model;

import java.util.ArrayList;

/**
 * One entry of the server's app-icon list (request 27): the app, as "package/class", and its
 * replacement icons, one per screen resolution.
 */
public class AppIcons {
    public int id;
    public String packageName;
    public String name;
    public ArrayList<IconInfo> file;
}
