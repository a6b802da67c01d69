/*
 * Process-wide singleton that owns the URL-keyed maps of active download tasks and reply
 * messengers. DownloadService works directly on these same map objects, so isDownloading reflects
 * its live state.
 */
package com.renmetor.superlauncher.upgrade;

import android.os.Messenger;

import com.renmetor.superlauncher.upgrade.DownloadService.DownloadTask;

import java.util.HashMap;
import java.util.Map;

public class FileDownloadManager {
    private static FileDownloadManager sInstance;

    private Map<String, DownloadTask> mDownloadTasks;

    private Map<String, Messenger> mDownloadMessengers;

    private FileDownloadManager() {
        mDownloadTasks = new HashMap<String, DownloadTask>();
        mDownloadMessengers = new HashMap<String, Messenger>();
    }

    /**
     * Created lazily on first call, with no synchronization.
     */
    public static FileDownloadManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileDownloadManager();
        }
        return sInstance;
    }

    public Map<String, DownloadTask> getDownloadTasks() {
        return mDownloadTasks;
    }

    public Map<String, Messenger> getDownloadMessengers() {
        return mDownloadMessengers;
    }

    /**
     * Matches only the exact URL string used as the task key.
     */
    public boolean isDownloading(String URL) {
        return mDownloadTasks.containsKey(URL);
    }
}
