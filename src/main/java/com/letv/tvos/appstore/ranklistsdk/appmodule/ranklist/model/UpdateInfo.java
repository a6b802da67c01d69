package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model;

import java.io.Serializable;

/**
 * The store's newest version as the update check gives it, and where its APK is.
 */
public class UpdateInfo implements Serializable {

    public String packageName;
    public int versionCode;
    public String versionName;
    public String description;
    public String url;
}
