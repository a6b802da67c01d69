/*
 * Downloads one URL into a ".tmp" file next to the final APK path. It resumes from that file's
 * length with an HTTP Range request, then renames the file to the final name on success. Progress
 * goes to the owning DownloadTask, and cancellation is checked between chunks, either through
 * cancelDownload or the task's isCancelled. The directory comes from a saved preference; otherwise
 * it is external storage when mounted with 20 MiB free, or else an app-private directory.
 */
package com.renmetor.superlauncher.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.TextUtils;
import android.widget.Toast;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.upgrade.DownloadService.DownloadTask;
import com.renmetor.superlauncher.util.PreferenceHelper;
import com.renmetor.superlauncher.util.QSPToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import java.net.SocketTimeoutException;

public class FileDownloadUtil {

    /**
     * Full file size: remaining bytes from the server plus the bytes already on disk.
     */
    private long mFileTotalSize = 0;

    private long mDownloadedSize = 0;

    private Context mContext;

    private static final int MSG_NO_EN_DISK_SPACE = 0x01;

    private static final int MSG_DOWNLOAD_ERROR = 0x02;

    private boolean mDownloadCanceled;

    /**
     * Bound to the constructing thread's looper, normally the main thread because DownloadTask is
     * built in startDownload. That lets the worker thread show toasts by sending messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NO_EN_DISK_SPACE:
                    QSPToast.makeText(mContext, R.string.no_en_disk_space,
                            Toast.LENGTH_LONG).show();
                    break;
                case MSG_DOWNLOAD_ERROR:
                    QSPToast.makeText(mContext, R.string.download_error,
                            Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    public FileDownloadUtil(Context content) {
        this.mContext = content;
    }

    public void cancelDownload() {
        mDownloadCanceled = true;
    }

    /**
     * Returns true only when the stream was read to its end and the temp file was renamed to the
     * final name.
     */
    public boolean downloadFile(String url, DownloadTask task) {
        // The success flag is cleared first; DownloadTask sets it to true again only after a
        // successful return.
        PreferenceHelper.setDownLoadIsSuccess(mContext, false);
        String strFilePath = getApkPath(url);
        File file = new File(strFilePath + ".tmp");
        // For example, a 3000-byte temp file makes the request "Range: bytes=3000-".
        long breakpoint = 0;
        if (file.exists()) {
            breakpoint = file.length();
        }
        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(
                    url).openConnection();
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(60000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Range", "bytes=" + breakpoint
                    + "-");
            urlConnection.connect();
            // A server that answers a range request with anything other than 206 is taken to be
            // sending the whole file, so writing restarts at offset 0.
            if (breakpoint > 0
                    && urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                breakpoint = 0;
            }
            is = urlConnection.getInputStream();

            // For example, a 206 response with Content-Length 7000 after a 3000-byte breakpoint
            // gives a total of 10000. An unknown length of -1 with breakpoint 0 gives -1, which
            // the <= 0 check rejects.
            mFileTotalSize = urlConnection.getContentLength() + breakpoint;

            // Checks the grandparent directory: for /sdcard/launcher_apks/x.apk.tmp that is
            // /sdcard. The space is compared with the remaining bytes only.
            if (getAvailableStore(file.getParentFile().getParent()) < urlConnection
                    .getContentLength()) {
                mHandler.sendEmptyMessage(MSG_NO_EN_DISK_SPACE);
                return false;
            }

            if (mFileTotalSize <= 0) {
                return false;
            }

            // Mode "rwd" writes data through to the device on each write, so the on-disk length
            // used for resuming follows the bytes written.
            raf = new RandomAccessFile(file, "rwd");
            raf.seek(breakpoint);
            // Saving the directory makes later getApkPath calls pick the same place, so a resume
            // finds its temp file.
            PreferenceHelper.setApkDir(mContext, file.getParent());
            byte[] buffer = new byte[2048];
            int buffLen = 0;
            int lastPercent = 0;
            mDownloadedSize = breakpoint;
            while ((buffLen = is.read(buffer, 0, buffer.length)) > 0) {
                // A cancelDownload stop marks the task stopped (true); an AsyncTask cancel marks
                // it false. Either way the temp file is kept for a later resume.
                if (mDownloadCanceled) {
                    setStopDownload(task, true);
                    return false;
                }

                if ((task != null) && task.isCancelled()) {
                    setStopDownload(task, false);
                    return false;
                }
                raf.write(buffer, 0, buffLen);
                mDownloadedSize = mDownloadedSize + buffLen;
                // 下载百分比
                long currentPercent = mDownloadedSize * 100 / mFileTotalSize;
                // 进度不小于上次记录值时刷新下载进度
                if (currentPercent >= lastPercent) {
                    // lastPercent rises by one per notification, so there is at most one update
                    // per chunk. For example, resuming at 40% sends 40 on each chunk until
                    // lastPercent catches up, then roughly one update per percentage point.
                    lastPercent++;
                    if (task != null) {
                        task.notifyProgress((int) currentPercent);
                    }
                }
            }
        } catch (SocketTimeoutException e) {
            // A timeout keeps the temp file for resuming and shows an error toast. Other IO errors
            // delete it, so the next try starts from zero.
            setStopDownload(task, false);
            mHandler.sendEmptyMessage(MSG_DOWNLOAD_ERROR);
            return false;
        } catch (MalformedURLException e) {
            setStopDownload(task, false);
            return false;
        } catch (IOException e) {
            setStopDownload(task, false);
            if (file.exists()) {
                file.delete();
            }
            return false;
        } finally {
            // Runs on every return path above, including the early returns inside the loop.
            try {
                if (raf != null) {
                    raf.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
        
        // Any existing final file is deleted first so that renameTo can take its name.
        File newFile = new File(strFilePath);
        if(newFile.exists()){
            newFile.delete();
        }
        
        return file.renameTo(newFile);
    }

    /**
     * Stores the given value in the task's isStopDownload; it is true only on the cancelDownload
     * path.
     */
    private void setStopDownload(DownloadTask task, boolean isDownload) {
        if (task != null) {
            task.isStopDownload = isDownload;
        }
    }

    public String getApkPath(String strURL) {
        String strName = null;
        if (strURL.indexOf('?') > 0) {
            String strTempURL = strURL.substring(0, strURL.indexOf('?'));
            strName = strTempURL.substring(strTempURL.lastIndexOf('/'));
        } else {
            strName = strURL.substring(strURL.lastIndexOf('/'));
        }
        String apkDir = PreferenceHelper.getApkDir(mContext);
        if(TextUtils.isEmpty(apkDir)) {
            String sdcardPath = Environment.getExternalStorageDirectory().getPath();
            String storageState = Environment.getExternalStorageState();
            if (storageState.equals(Environment.MEDIA_MOUNTED)
                    && getAvailableStore(sdcardPath) >= 1024 * 1024 * 20) {
                apkDir = getApkDir();
            } else {
                apkDir = getDataApkDir();
            }
        }

        String apkPath = apkDir + strName;
        try {
            // An existing file is set to mode 644, readable by other processes. Failures are only
            // printed, and the path is returned anyway.
            if (new File(apkPath).exists()) {
                String[] command = new String[] { "chmod", "644", apkPath };
                Runtime runtime = Runtime.getRuntime();
                runtime.exec(command).waitFor();
            }
        } catch (InterruptedException e) {
            e.printStackTrace(); 
        } catch (IOException e) {
            e.printStackTrace();
        }
        return apkPath;
    }

    private String getDataApkDir() {
        // Context.getDir returns a directory private to this app under its data area.
        File file = mContext.getDir("launcher_apks", Context.MODE_PRIVATE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    private String getApkDir() {
        File file = new File(Environment.getExternalStorageDirectory(),
                "launcher_apks");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 获取磁盘可用空间
     * 
     * @return 可用存储空间
     */
    public long getAvailableStore(String filePathString) {
        // Both values are stored as long before multiplying, so the byte count does not overflow
        // int on large volumes.
        StatFs statFs = new StatFs(filePathString);
        long blocSize = statFs.getBlockSize();
        long availaBlock = statFs.getAvailableBlocks();
        long availableSpare = availaBlock * blocSize;
        return availableSpare;
    }
}
