/*
 * Downloads one file from an SMB share, named by a jcifs smb URL, to a local path, with the same
 * retry loop and callback reporting as the FTP task. run() retries request() until it succeeds, is
 * cancelled or reaches the attempt limit. Each request() opens the remote file as a buffered
 * stream and passes it to FileHelper.writeFile. The callback is static, so registering on any
 * instance replaces it for every SMB task.
 */
package com.renmetor.filemanager.netstorage.network;

import android.util.Log;

import com.renmetor.filemanager.netstorage.player.DownLoadHelper;
import com.renmetor.filemanager.netstorage.util.FileHelper;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.MalformedURLException;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class SmbFileDownTask implements Runnable {

    public String requestUrl;
    public String saveUri;
    public boolean isDownloadSuccess = false;
    private FileHelper mHelper;

    /**
     * Shared by all instances: the last register call decides who receives results.
     */
    private static DownLoadHelper.IDownLoadCallback callbacks = null;

    public SmbFileDownTask(String requestUrl, String saveUri, DownLoadHelper.IDownLoadCallback callback) {
        this.requestUrl = requestUrl;
        this.saveUri = saveUri;
        mHelper = new FileHelper();
        register(callback);
    }

    public void register(DownLoadHelper.IDownLoadCallback callback) {
        callbacks = callback;
    }

    /**
     * Clears the callback whatever argument is passed.
     */
    public void unregister(DownLoadHelper.IDownLoadCallback callback) {
        callbacks = null;
    }

    public void run() {

        // Locks DownLoadHelper.class, not FtpFileDownTask.class, so SMB tasks run one at a time
        // but are not serialised against FTP tasks.
        synchronized (DownLoadHelper.class) {
            boolean ret = false;
            if (isParamValid()) {
                int count = 0;
                // retry until success, cancellation or the attempt limit
                do {
                    ret = request();
                    // As in the FTP task, count reaches 6 after the sixth try, so there are at
                    // most six attempts.
                    count++;
                } while (!ret && !mHelper.getCancelTask() && count <= 5);

            } else {
                Log.d("SmbFileDownTask", "isParamValid = false!!!");
            }

            if(callbacks != null){
                boolean isLowStorage = false;
                // Free space is checked only when the download failed, and it is reported before
                // the result.
                if (!isDownloadSuccess) {
                    isLowStorage = !FileHelper.hasStorage(saveUri);
                }
                if (isLowStorage) {
                    callbacks.lowStorage();
                }
                callbacks.downLoadResult(isDownloadSuccess, saveUri, requestUrl, mHelper.getCancelTask());
            }
        }
    }

    public void cancelTask() {
        if (mHelper != null) {
            mHelper.setCancelTask(true);
        }
    }

    private boolean request() {
        BufferedInputStream in = null;
        try {
            SmbFile smbFile = new SmbFile(requestUrl);
            in = new BufferedInputStream(new SmbFileInputStream(smbFile));
            // writeFile's return value is both stored in the field and returned, so the retry loop
            // stops on the first success.
            isDownloadSuccess = mHelper.writeFile(saveUri, in);
            Log.d("SmbFileDownTask", "fileDownLoadTask writefile ret = " + isDownloadSuccess + "\nrequestUri = " + requestUrl + "\nsaveUri = " + saveUri);
            in.close();
            return isDownloadSuccess;
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
            Log.e("SmbFileDownTask", "catch MalformedURLException e = " + mue.getMessage());
        } catch (IOException ioe) {
            ioe.printStackTrace();
            Log.e("SmbFileDownTask", "catch IOException e = " + ioe.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Reached only through an exception; isDownloadSuccess keeps whatever value it had before.
        return false;
    }

    public boolean isParamValid() {
        return requestUrl != null && saveUri != null;
    }

}
