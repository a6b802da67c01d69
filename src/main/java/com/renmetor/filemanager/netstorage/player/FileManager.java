package com.renmetor.filemanager.netstorage.player;

import android.os.Environment;

import java.io.File;

/**
 * Where the picture viewer keeps the pictures it downloads.
 */
public class FileManager {

    /**
     * The file in the external storage's picture cache for this URL, its folder made; null when
     * there is no external storage.
     */
    public static String mkSaveIconPath(String url) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || url == null) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "cache/pictures");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, Integer.toHexString(url.hashCode())).getAbsolutePath();
    }
}
