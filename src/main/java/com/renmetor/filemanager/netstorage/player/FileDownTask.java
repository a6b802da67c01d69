/*
 * Runs on a worker thread. Under a lock on DownLoadHelper's class, it requests the URL and writes
 * the body to the save path through FileHelper. It retries while an attempt fails and the task is
 * not cancelled, then reports success, save path, URL and the cancel flag. The callback sits in a
 * static field shared by all instances, so constructing any task replaces the callback registered
 * before it.
 */
package com.renmetor.filemanager.netstorage.player;

import android.util.Log;

import com.renmetor.filemanager.netstorage.util.FileHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one HTTP URL to a file, as SmbFileDownTask does for a share, and tells the latest
 * registered callback the result.
 */
public class FileDownTask implements Runnable {

    public String requestUrl;
    public String saveUri;
    /**
     * Set by the most recent attempt that reached writeFile. An IOException leaves it unchanged.
     */
    public boolean isDownloadSuccess = false;
    private final FileHelper mHelper = new FileHelper();

    /**
     * One slot for every task: the callback registered last is the one that gets every report.
     */
    private static DownLoadHelper.IDownLoadCallback callbacks = null;

    public FileDownTask(String requestUrl, String saveUri, DownLoadHelper.IDownLoadCallback callback) {
        this.requestUrl = requestUrl;
        this.saveUri = saveUri;
        register(callback);
    }

    public void register(DownLoadHelper.IDownLoadCallback callback) {
        callbacks = callback;
    }

    public void unregister(DownLoadHelper.IDownLoadCallback callback) {
        // Compared by identity. A task that unregisters an old callback does not drop a different
        // callback registered since.
        if (callbacks == callback) {
            callbacks = null;
        }
    }

    public void cancelTask() {
        mHelper.setCancelTask(true);
    }

    @Override
    public void run() {
        // A class-wide lock, so only one task downloads and reports at a time; other tasks wait
        // here.
        synchronized (DownLoadHelper.class) {
            if (requestUrl != null && saveUri != null) {
                // Makes at most six requests, one for each count from 0 to 5, and stops at the
                // first success. Cancellation is checked after request() returns, so a cancel
                // takes effect only once the current attempt ends. With a null URL or save path no
                // request is made, and the result reported is false.
                for (int count = 0; count <= 5 && !request() && !mHelper.getCancelTask(); count++) {
                    Log.d("FileDownTask", "retry " + requestUrl);
                }
            }
            if (callbacks != null) {
                // Low storage is reported only after a failure where FileHelper finds no storage
                // for the save path. It is reported before the result itself.
                if (!isDownloadSuccess && !FileHelper.hasStorage(saveUri)) {
                    callbacks.lowStorage();
                }
                // Still called after a cancel; the last argument lets the receiver tell a cancel
                // apart from a failure.
                callbacks.downLoadResult(isDownloadSuccess, saveUri, requestUrl, mHelper.getCancelTask());
            }
        }
    }

    private boolean request() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            // Allows ten seconds to connect and ten seconds for each read wait.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            // Success is whatever writeFile returns. The stream is closed only after writeFile
            // returns.
            isDownloadSuccess = mHelper.writeFile(saveUri, in);
            in.close();
            conn.disconnect();
            return isDownloadSuccess;
        } catch (IOException e) {
            Log.e("FileDownTask", "download " + requestUrl + " failed", e);
            // A failed attempt returns false, which lets the loop in run() retry.
            return false;
        }
    }
}
