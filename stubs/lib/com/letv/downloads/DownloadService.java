/*
 * Stand-in for the box's download service, another app that the file manager binds through the
 * action com.letv.downloads.IDownLoadService; it is not rebuilt. It fetches the URL of each task
 * into <path>/<name>.<ext> on a thread of its own and reports the task's state: 1 running,
 * 2 finished, 4 failed.
 */
package com.letv.downloads;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renmetor.filemanager.cloud.download.DownloadFileInfo;
import com.renmetor.filemanager.cloud.download.IDownLoadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadService extends Service {

    private final Map<String, DownloadFileInfo> mTasks = new ConcurrentHashMap<String, DownloadFileInfo>();

    private final IDownLoadService.Stub mBinder = new IDownLoadService.Stub() {
        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public int downloadFile(String appTag, String taskId, String path, String name, String ext,
                String url, String extString, boolean is3DTV) {
            DownloadFileInfo old = mTasks.get(taskId);
            if (old != null && old.state == 1) {
                return -1;
            }
            final File target = new File(path, ext == null || ext.isEmpty() ? name : name + "." + ext);
            if (target.exists()) {
                return 0;
            }
            final DownloadFileInfo info = new DownloadFileInfo();
            info.taskid = taskId;
            info.appTag = appTag;
            info.url = url;
            info.filename = name;
            info.fileext = ext;
            info.filepath = target.getPath();
            info.state = 1;
            mTasks.put(taskId, info);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        InputStream in = new URL(info.url).openStream();
                        OutputStream out = new FileOutputStream(target);
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            info.finishedSize += n;
                        }
                        out.close();
                        in.close();
                        info.size = info.finishedSize;
                        info.progress = 100;
                        info.state = 2;
                    } catch (Exception e) {
                        target.delete();
                        info.state = 4;
                    }
                }
            }).start();
            return 1;
        }

        @Override
        public void removeDownloadTask(String taskId) {
            mTasks.remove(taskId);
        }

        @Override
        public void pauseDownloadTask(String taskId) {
        }

        @Override
        public void resumeDownloadTask(String taskId) {
        }

        @Override
        public void deleteDownloadTask(String taskId) {
            mTasks.remove(taskId);
        }

        @Override
        public void deleteDownloadTaskWithFile(String taskId) {
            DownloadFileInfo info = mTasks.remove(taskId);
            if (info != null) {
                new File(info.filepath).delete();
            }
        }

        @Override
        public List<DownloadFileInfo> queryDownloadTask(String appTag, int[] states) {
            List<DownloadFileInfo> found = new ArrayList<DownloadFileInfo>();
            for (DownloadFileInfo info : mTasks.values()) {
                for (int state : states) {
                    if (state == info.state && (appTag == null || appTag.equals(info.appTag))) {
                        found.add(info);
                    }
                }
            }
            return found;
        }

        @Override
        public boolean hasDownloadingTasks() {
            for (DownloadFileInfo info : mTasks.values()) {
                if (info.state == 1) {
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
