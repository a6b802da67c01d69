package com.renmetor.filemanager.netstorage.util;

/**
 * Made when the share list opens: empties the cache of opened share files on a thread of its
 * own.
 */
public class DelCacheFileManager {

    public DelCacheFileManager() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileHelper.deleteDirectory(CommonUtil.getCachePath());
            }
        }).start();
    }
}
