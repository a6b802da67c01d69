/*
 * A process-wide singleton holding two listener lists: one for progress refreshes and one for
 * per-file outcomes. UploadService calls the notify methods, and screens register and unregister
 * themselves. The lists are copy-on-write, so a listener may unregister from inside a callback
 * without disturbing the loop. Each notify walks a snapshot of the list taken when it starts.
 * Listeners run on whatever thread calls notify.
 */
package com.renmetor.filemanager.cloud.upload;

import com.renmetor.filemanager.cloud.transport.Response;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens about uploads: progress changes and finished, cancelled or already-present
 * files.
 */
public class UploadServiceNotifier {

    public interface OnUploadInfoListener {
        void onUploadInfoUpdated();
    }

    public interface OnUploadTaskListener {
        void onUploadTaskFinished(String filepath, Response result);

        void onUploadTaskCancelled(String filepath);

        void onQuickUpload(String filepath);
    }

    private static UploadServiceNotifier sInstance;

    /**
     * Registering ignores a listener already present by equals, so each listener gets one call per
     * event.
     */
    private final List<OnUploadInfoListener> mInfoListeners = new CopyOnWriteArrayList<OnUploadInfoListener>();
    private final List<OnUploadTaskListener> mTaskListeners = new CopyOnWriteArrayList<OnUploadTaskListener>();

    /**
     * Created lazily under the class lock, so threads racing on the first call share one instance.
     */
    public static synchronized UploadServiceNotifier instance() {
        if (sInstance == null) {
            sInstance = new UploadServiceNotifier();
        }
        return sInstance;
    }

    public void registerUploadInfoListener(OnUploadInfoListener listener) {
        if (!mInfoListeners.contains(listener)) {
            mInfoListeners.add(listener);
        }
    }

    public void unregisterUploadInfoListener(OnUploadInfoListener listener) {
        mInfoListeners.remove(listener);
    }

    public void registerUploadTaskListener(OnUploadTaskListener listener) {
        if (!mTaskListeners.contains(listener)) {
            mTaskListeners.add(listener);
        }
    }

    public void unregisterUploadTaskListener(OnUploadTaskListener listener) {
        mTaskListeners.remove(listener);
    }

    public void notifyUploadInfoUpdated() {
        for (OnUploadInfoListener l : mInfoListeners) {
            l.onUploadInfoUpdated();
        }
    }

    /**
     * Package-private, so only code in the upload package can send outcome events, while
     * notifyUploadInfoUpdated is public.
     */
    void notifyUploadTaskFinished(String filepath, Response result) {
        for (OnUploadTaskListener l : mTaskListeners) {
            l.onUploadTaskFinished(filepath, result);
        }
    }

    void notifyUploadTaskCancelled(String filepath) {
        for (OnUploadTaskListener l : mTaskListeners) {
            l.onUploadTaskCancelled(filepath);
        }
    }

    void notifyQuickUpload(String filepath) {
        for (OnUploadTaskListener l : mTaskListeners) {
            l.onQuickUpload(filepath);
        }
    }
}
