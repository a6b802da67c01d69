/*
 * Downloads one file from an FTP server to a local path on a worker thread, retrying a few times
 * and then reporting the result to a callback. run() connects and logs in the shared client with
 * the host, port and credentials held in FtpMainActivity, calls request() until it succeeds, is
 * cancelled or runs out of attempts, disconnects, and then reports. The client and the callback
 * are static, so every instance shares them. run holds the class lock so only one instance uses
 * the client at a time, and registering on any instance replaces the callback for all of them.
 */
package com.renmetor.filemanager.netstorage.network;

import android.util.Log;

import com.renmetor.filemanager.netstorage.player.DownLoadHelper;
import com.renmetor.filemanager.netstorage.ui.FtpMainActivity;
import com.renmetor.filemanager.netstorage.util.FileHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FtpFileDownTask implements Runnable {

    public String requestUrl;
    public String saveUri;
    public boolean isDownloadSuccess = false;
    private FileHelper mHelper;

    /**
     * One client for every instance; it is only touched inside run, under the
     * FtpFileDownTask.class lock.
     */
    private static FTPClient ftpClient = new FTPClient();

    /**
     * Static, so the callback registered last, on any instance, is the one every task reports to.
     */
    private static DownLoadHelper.IDownLoadCallback callbacks = null;

    public FtpFileDownTask(String requestUrl, String saveUri, DownLoadHelper.IDownLoadCallback callback) {
        this.requestUrl = requestUrl;
        this.saveUri = saveUri;
        mHelper = new FileHelper();
        register(callback);
    }

    public void cancelTask() {
        if (mHelper != null) {
            mHelper.setCancelTask(true);
        }
    }

    public void register(DownLoadHelper.IDownLoadCallback callback) {
        callbacks = callback;
    }

    /**
     * Ignores its argument and clears whatever callback is currently set.
     */
    public void unregister(DownLoadHelper.IDownLoadCallback callback) {
        callbacks = null;
    }

    public void run() {
        synchronized (FtpFileDownTask.class) {
            boolean ret;
            try {
                // Connect or login failures are only printed, so the retry loop below still runs.
                ftpClient.setControlEncoding("UTF-8");
                ftpClient.connect(FtpMainActivity.mFTPHost, FtpMainActivity.mFTPPort);
                ftpClient.login(FtpMainActivity.mFTPUser, FtpMainActivity.mFTPPassword);
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isParamValid()) {
                int count = 0;
                // retry until success, cancellation or the attempt limit
                do {
                    ret = request();
                    // count is 1 after the first try and the loop continues while count <= 5, so
                    // there are at most six attempts (count 1..6).
                    count++;
                } while (!ret && !mHelper.getCancelTask() && count <= 5);

            } else {
                Log.d("FtpFileDownTask", "isParamValid = false!!!");
            }
            // The client is disconnected before the callback runs, so a callback can start another
            // download straight away.
            disconnectClient();
            if(callbacks != null){
                boolean isLowStorage = false;
                // Storage is checked only after a failure; lowStorage fires before downLoadResult
                // so the listener knows the cause first.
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

    /**
     * Opens a binary, passive-mode download stream for requestUrl and hands it to
     * FileHelper.writeFile, storing the result in isDownloadSuccess. If no stream is opened, the
     * method returns the field's earlier value, which is false while the retry loop is still
     * running.
     */
    private boolean request() {
        InputStream in = null;
        try {
            ftpClient.setBufferSize(1024);
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            Log.d("LPFFTP", "url is " + requestUrl);
            in = ftpClient.retrieveFileStream(requestUrl);
            // A null stream means the server did not start the transfer; the client reconnects
            // with GBK control encoding so that a path in that encoding can be matched.
            if (in == null) {
                // retry with GBK control encoding
                disconnectClient();
                ftpClient.setControlEncoding("GBK");
                ftpClient.connect(FtpMainActivity.mFTPHost, FtpMainActivity.mFTPPort);
                ftpClient.login(FtpMainActivity.mFTPUser, FtpMainActivity.mFTPPassword);
                ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
                in = ftpClient.retrieveFileStream(requestUrl);
            }
            if (in != null) {
                isDownloadSuccess = mHelper.writeFile(saveUri, in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                    // After the stream is closed, completePendingCommand reads the server's
                    // transfer reply, which has to happen before the client sends another command.
                    ftpClient.completePendingCommand();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return isDownloadSuccess;
    }

    /**
     * Logout and disconnect sit in separate try blocks so a logout failure still lets the socket
     * close.
     */
    private static void disconnectClient() {
        if (ftpClient.isConnected()) {
            try {
                ftpClient.logout();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isParamValid() {
        return requestUrl != null && saveUri != null;
    }
}
