package com.letv.tvos.appstore.ranklistsdk;

/**
 * State shared by the library's screens: whether the store APK is being downloaded.
 */
public class SdkState {

    /** Set by UpdateDialogFragment while it downloads the store. */
    public static volatile boolean isStoreDownloading;
}
