/*
 * Keeps a map from local path to its running Upload. addUploadTask records the task, registers its
 * info with the cloud model under a content id and starts a worker thread. The worker's result is
 * posted to the main looper and handed to finished. finished and removeUploadTask both remove the
 * map entry, and whichever runs first does the cleanup and notification. A cancelled upload
 * therefore ends with a cancel event and no finish event. All map access is synchronized on the
 * service.
 */
package com.renmetor.filemanager.cloud.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.cloud.upload.Upload;
import com.renmetor.filemanager.cloud.model.LetvCloudModel;
import com.renmetor.filemanager.cloud.transport.Request;
import com.renmetor.filemanager.cloud.transport.Response;
import com.renmetor.filemanager.cloud.util.CloudUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Uploads files to the cloud disk, one thread each, through com.cloud.upload, and tells the
 * screens how each ended. A local service: bound through UploadServiceProxy.
 */
public class UploadService extends Service {

    private static final String TAG = "UploadService";

    public class UploadBinder extends Binder {
        public UploadService getService() {
            return UploadService.this;
        }
    }

    private final IBinder mBinder = new UploadBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * An entry lives from addUploadTask until finished or removeUploadTask takes it out.
     * hasRunningTask is true exactly while any entry remains.
     */
    private final Map<String, Upload> mTasks = new HashMap<String, Upload>();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public synchronized boolean hasRunningTask() {
        return !mTasks.isEmpty();
    }

    public synchronized void addUploadTask(final UploadInfo info) {
        final String path = info.mLocalPath;
        final String contentId = contentId(path);
        final Upload upload = new Upload(Request.getServerUrl(), info.mAppKey, info.mUploadToken, contentId);
        mTasks.put(path, upload);
        // Both times start at the moment the task is added.
        info.mLastTime = info.mCurrentTime = System.currentTimeMillis();
        LetvCloudModel.instance().addUploadInfoMap(contentId, info);
        UploadServiceNotifier.instance().notifyUploadInfoUpdated();
        // beginUpload blocks for the whole transfer, so it runs on its own thread. The service
        // lock is not held while the transfer runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    result = upload.beginUpload(path);
                } catch (Exception e) {
                    Log.w(TAG, "upload of " + path + " failed", e);
                    // A thrown exception counts as -1, which finished reports as a failed upload.
                    result = -1;
                }
                final int end = result;
                // Posted to the main looper so that finished and every listener run on the main
                // thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finished(path, contentId, end);
                    }
                });
            }
        }).start();
    }

    /**
     * Uses the path itself as the id when building the content id throws.
     */
    private static String contentId(String path) {
        try {
            return new String(CloudUtils.buildContentId(path));
        } catch (Exception e) {
            return path;
        }
    }

    private synchronized void finished(String path, String contentId, int result) {
        // A null here means removeUploadTask already took the entry and sent the cancel event, so
        // this late result is dropped.
        if (mTasks.remove(path) == null) {
            return;
        }
        LetvCloudModel.instance().removeUploadInfoByContentId(contentId);
        // Result 1 is reported as a quick upload; 0 becomes "ok" and any other value becomes
        // "err".
        if (result == 1) {
            UploadServiceNotifier.instance().notifyQuickUpload(path);
        } else {
            // The screens read "ok" as success; any other outcome is a failed upload.
            Response response = new Response(Request.RequestType.REQ_TYPE_UPLOAD);
            response.mResult.mResult = result == 0 ? "ok" : "err";
            UploadServiceNotifier.instance().notifyUploadTaskFinished(path, response);
        }
        UploadServiceNotifier.instance().notifyUploadInfoUpdated();
    }

    public synchronized void removeUploadTask(String path) {
        Upload upload = mTasks.remove(path);
        if (upload != null) {
            upload.stopUpload();
            LetvCloudModel.instance().removeUploadInfoByContentId(contentId(path));
            UploadServiceNotifier.instance().notifyUploadTaskCancelled(path);
        }
    }

    public synchronized void cleanAllUploadTasks() {
        // Iterates over a copy of the keys because removeUploadTask removes entries from the map,
        // which would break a live iterator. The nested synchronized call is allowed because the
        // lock is reentrant.
        for (String path : mTasks.keySet().toArray(new String[0])) {
            removeUploadTask(path);
        }
    }
}
