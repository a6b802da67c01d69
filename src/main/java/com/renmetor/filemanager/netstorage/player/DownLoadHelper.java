/*
 * Runs downloads one at a time on a single-thread executor and keeps a set of requested URLs plus
 * the most recently submitted task. The caller picks the protocol by setting smbFileDownload or
 * ftpFileDownload before calling syncDownLoadFile; each flag is cleared once used, and with
 * neither set a FileDownTask is created. init must run before any download, since syncDownLoadFile
 * returns false without an executor. Registering, unregistering and cancelling act only on the
 * latest task, fTask.
 */
package com.renmetor.filemanager.netstorage.player;

import android.util.Log;

import com.renmetor.filemanager.netstorage.network.FtpFileDownTask;
import com.renmetor.filemanager.netstorage.network.SmbFileDownTask;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadHelper {

    private ExecutorService mExecutorService;
    /**
     * Guarded by its own monitor in every accessor, so callers on different threads can update it.
     */
    private HashSet<String> mDownloadUrl = new HashSet<String>();
    /**
     * Holds only the latest submitted task; earlier tasks still queued cannot be reached through
     * this helper.
     */
    private Runnable fTask = null;

    /**
     * One-shot protocol selectors, each reset by syncDownLoadFile after it builds a task.
     */
    public boolean smbFileDownload;
    public boolean ftpFileDownload;

    public void addDownloadURL(String line) {
        synchronized (mDownloadUrl) {
            mDownloadUrl.add(line);
        }
    }

    public boolean containsDownloadURL(String line) {
        synchronized (mDownloadUrl) {
            return mDownloadUrl.contains(line);
        }
    }

    public boolean removeDownloadURL(String line) {
        synchronized (mDownloadUrl) {
            return mDownloadUrl.remove(line);
        }
    }

    public void removeAll() {
        synchronized (mDownloadUrl) {
            mDownloadUrl.clear();
        }
    }

    public interface IDownLoadCallback {
        /**
         * ret is the success flag, path the save location, url the source and isCancel whether the
         * task was cancelled.
         */
        public void downLoadResult(boolean ret, String path, String url, boolean isCancel);
        public void lowStorage();
    }

    public void init() {
        if (mExecutorService == null) {
            // One thread, so tasks run strictly in the order they were submitted.
            mExecutorService = Executors.newFixedThreadPool(1);
        }
    }

    public void unInit() {
        if (mExecutorService != null) {
            // shutdown() lets the running and queued tasks finish; it does not interrupt them.
            mExecutorService.shutdown();
            mExecutorService = null;
        }

        fTask = null;
    }

    // type: 1 = SMB, 2 = FTP, 3 = plain file download
    public void registerCallBack(int type, IDownLoadCallback callback){
        // Acts only when the latest task is of the matching type. Because the task classes keep a
        // static callback, this replaces the callback for every task of that class.
        switch (type) {
            case 1:
                if (fTask != null && fTask instanceof SmbFileDownTask) {
                    ((SmbFileDownTask) fTask).register(callback);
                }
                break;
            case 2:
                if (fTask != null && fTask instanceof FtpFileDownTask) {
                    ((FtpFileDownTask) fTask).register(callback);
                }
                break;
            case 3:
                if (fTask != null && fTask instanceof FileDownTask) {
                    ((FileDownTask) fTask).register(callback);
                }
                break;
            default:
                break;
        }
    }

    public void unregisterCallBack(int type, IDownLoadCallback callback){
        switch (type) {
            case 1:
                if (fTask != null && fTask instanceof SmbFileDownTask) {
                    ((SmbFileDownTask) fTask).unregister(callback);
                }
                break;
            case 2:
                if (fTask != null && fTask instanceof FtpFileDownTask) {
                    ((FtpFileDownTask) fTask).unregister(callback);
                }
                break;
            case 3:
                if (fTask != null && fTask instanceof FileDownTask) {
                    ((FileDownTask) fTask).unregister(callback);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Chooses the task class from fTask's runtime type instead of a caller-supplied code.
     */
    public void unregisterCallBackAll(IDownLoadCallback callback){
        if (fTask != null) {
            if (fTask instanceof SmbFileDownTask) {
                ((SmbFileDownTask) fTask).unregister(callback);
            } else if (fTask instanceof FtpFileDownTask) {
                ((FtpFileDownTask) fTask).unregister(callback);
            } else if (fTask instanceof FileDownTask) {
                ((FileDownTask) fTask).unregister(callback);
            }
        }
    }

    /**
     * Casts by the flag rather than checking the type, so callers must pass the flag that matches
     * the latest task's class.
     */
    public void cancelTask(boolean isSmb) {
        if (isSmb) {
            if (fTask != null) {
                ((SmbFileDownTask) fTask).cancelTask();
            }
        } else {
            if (fTask != null) {
                ((FtpFileDownTask) fTask).cancelTask();
            }
        }
    }

    /**
     * Uses fTask's runtime type, so it works for any of the three task classes.
     */
    public void cancelTask() {
        if (fTask != null) {
            if (fTask instanceof SmbFileDownTask) {
                ((SmbFileDownTask) fTask).cancelTask();
            } else if (fTask instanceof FtpFileDownTask) {
                ((FtpFileDownTask) fTask).cancelTask();
            } else if (fTask instanceof FileDownTask) {
                ((FileDownTask) fTask).cancelTask();
            }
        }
    }

    public boolean syncDownLoadFile(String requestUrl, String saveUrl, IDownLoadCallback callback) {
        if (mExecutorService == null) {
            return false;
        }

        Log.d("DownLoadHelper", "syncDownLoadFile  requestUrl = " + requestUrl);

        // The URL is taken out here and added again once the task is built, so the set holds each
        // requested URL only once.
        removeDownloadURL(requestUrl);
        if (smbFileDownload) {
            if (requestUrl != null && containsDownloadURL(requestUrl)) {
                return false;
            }
            fTask = new SmbFileDownTask(requestUrl, saveUrl, callback);
            // Clearing the flag means the next call falls back to a FileDownTask unless the flag
            // is set again.
            smbFileDownload = false;
        } else if (ftpFileDownload) {
            if (requestUrl != null && containsDownloadURL(requestUrl)) {
                return false;
            }
            fTask = new FtpFileDownTask(requestUrl, saveUrl, callback);
            ftpFileDownload = false;
        } else {
            fTask = new FileDownTask(requestUrl, saveUrl, callback);
        }

        addDownloadURL(requestUrl);

        // Returns true once the task is queued, not once it finishes; the outcome arrives later
        // through the callback on the executor thread.
        mExecutorService.execute(fTask);

        return true;
    }

}
