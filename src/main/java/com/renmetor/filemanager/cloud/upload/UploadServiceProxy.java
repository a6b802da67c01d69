/*
 * Keeps one process-wide handle on the upload service and forwards upload calls to it.
 * doBindService starts an auto-create bind once. The connection callback later stores the service
 * taken from the binder, and a disconnect clears it. Until that callback has run, and again after
 * a disconnect, each forwarding method throws RemoteException, so callers must bind first and be
 * ready for that exception.
 */
package com.renmetor.filemanager.cloud.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renmetor.filemanager.LetvFileManagerApplication;

/**
 * The screens' way to the upload service, as CopyServiceProxy is to the copy service: every call
 * throws RemoteException until the service is bound.
 */
public class UploadServiceProxy {

    /**
     * Created lazily by instance() under the class lock.
     */
    private static UploadServiceProxy sInstance;

    /**
     * Written only by the connection callbacks, which run on the main thread. It is null before
     * the connection arrives and after a disconnect.
     */
    private UploadService mService;
    private final Context mContext;
    /**
     * Set to true as soon as bindService is called, not when the connection arrives. Nothing here
     * sets it back, so later calls make no new bind, even after a disconnect.
     */
    private boolean mIsBinded;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast works only because the service runs in this process and returns its local
            // binder.
            mService = ((UploadService.UploadBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private UploadServiceProxy() {
        // Uses the application context, so the bind is not tied to any one screen's lifetime.
        mContext = LetvFileManagerApplication.getApplication();
    }

    public static synchronized UploadServiceProxy instance() {
        if (sInstance == null) {
            sInstance = new UploadServiceProxy();
        }
        return sInstance;
    }

    public void doBindService() {
        if (!mIsBinded) {
            mContext.bindService(new Intent(mContext, UploadService.class), mConnection, Context.BIND_AUTO_CREATE);
            mIsBinded = true;
        }
    }

    /**
     * Every forwarding method passes through this check, so none of them can act on a null
     * service.
     */
    private UploadService service() throws RemoteException {
        if (mService == null) {
            throw new RemoteException("UploadServiceProxy exception");
        }
        return mService;
    }

    public boolean hasRunningTask() throws RemoteException {
        return service().hasRunningTask();
    }

    public void addUploadTask(UploadInfo info) throws RemoteException {
        service().addUploadTask(info);
    }

    public void removeUploadTask(String path) throws RemoteException {
        service().removeUploadTask(path);
    }

    public void cleanAllUploadTasks() throws RemoteException {
        service().cleanAllUploadTasks();
    }
}
