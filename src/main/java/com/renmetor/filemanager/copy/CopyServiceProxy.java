/*
 * Gives the app one shared entry point to the bound CopyService. instance() lazily creates the
 * single proxy, and doBindService() asks the system to bind. The connection callback stores the
 * service object once the bind completes. Every other method forwards to that service and throws
 * RemoteException while it is not connected, so callers must bind first and handle that exception
 * until onServiceConnected has run.
 */
package com.renmetor.filemanager.copy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renmetor.filemanager.LetvFileManagerApplication;
import com.renmetor.filemanager.cloud.model.FileInfo;

public class CopyServiceProxy {

    /**
     * Created on the first instance() call and then shared by every caller.
     */
    private static CopyServiceProxy sInstance = null;

    /**
     * Written only by the connection callbacks. It is null before the bind completes and after a
     * disconnect, and every forwarding method checks it.
     */
    private CopyService mCopyService = null;

    private Context mContext = null;

    /**
     * Makes doBindService request the bind only once. It stays true after onServiceDisconnected,
     * so later doBindService calls do nothing.
     */
    private boolean mIsBinded = false;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // The cast requires the binder to be CopyService's own CopyBinder, whose getService
            // hands back the service object for direct method calls.
            mCopyService = ((CopyService.CopyBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mCopyService = null;
        }
    };

    private CopyServiceProxy() {
        mContext = LetvFileManagerApplication.getApplication();
    }

    public static CopyServiceProxy instance() {
        if (sInstance == null) {
            sInstance = new CopyServiceProxy();
        }
        return sInstance;
    }

    public void doBindService() {
        if (!mIsBinded) {
            // BIND_AUTO_CREATE creates the service if it is not running. The bind completes
            // asynchronously, so mCopyService is still null right after this call returns.
            mContext.bindService(new Intent(mContext, CopyService.class),
                    mConnection, Context.BIND_AUTO_CREATE);
            mIsBinded = true;
        }
    }

    /**
     * Like each method below, this forwards to the connected service, or throws RemoteException
     * when the bind has not completed or the service has disconnected.
     */
    public void addCopyTask(FileInfo sourceFile, String desPath) throws RemoteException {
        if (mCopyService != null) {
            mCopyService.addCopyTask(sourceFile, desPath);
        } else {
            throw new RemoteException("CopyServiceProxy exception");
        }
    }

    public void cancelCopyTask() throws RemoteException {
        if (mCopyService != null) {
            mCopyService.cancelCopyTask();
        } else {
            throw new RemoteException("CopyServiceProxy exception");
        }
    }

    public boolean hasRunningTask() throws RemoteException {
        if (mCopyService != null) {
            return mCopyService.hasRunningTask();
        } else {
            throw new RemoteException("CopyServiceProxy exception");
        }
    }

    public CopyFileTask getCopyTask() throws RemoteException {
        if (mCopyService != null) {
            return mCopyService.getCopyTask();
        } else {
            throw new RemoteException("CopyServiceProxy exception");
        }
    }

    public boolean isSourceUnderCopyStatus(FileInfo sourceFile) throws RemoteException {
        if (mCopyService != null) {
            return mCopyService.isSourceUnderCopyStatus(sourceFile);
        } else {
            throw new RemoteException("CopyServiceProxy exception");
        }
    }

    public boolean isTargetUnderCopyStatus(FileInfo sourceFile) throws RemoteException {
        if (mCopyService != null) {
            return mCopyService.isTargetUnderCopyStatus(sourceFile);
        } else {
            throw new RemoteException("CopyServiceProxy exception");
        }
    }

    public void registerCopyListener(CopyFileTask.CopyFileListener listener) throws RemoteException {
        if (mCopyService != null) {
            mCopyService.registerCopyListener(listener);
        } else {
            throw new RemoteException("CopyServiceProxy exception");
        }
    }

    public void unregisterCopyListener(CopyFileTask.CopyFileListener listener) throws RemoteException {
        if (mCopyService != null) {
            mCopyService.unregisterCopyListener(listener);
        } else {
            throw new RemoteException("CopyServiceProxy exception");
        }
    }
}
