/*
 * Defines the binder contract for a remote download service and both ends of its transport.
 * Callers obtain an IDownLoadService through Stub.asInterface. For a remote binder this returns a
 * Proxy, which writes each call into a Parcel behind the interface token and sends it with a
 * numbered transaction. On the service side, Stub.onTransact checks the token and reads the
 * arguments in the same order. It then calls the matching abstract method and writes an exception
 * marker followed by any return value. Lists of DownloadFileInfo travel in that class's own
 * Parcelable format.
 */
package com.renmetor.filemanager.cloud.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IDownLoadService extends IInterface {

    public static abstract class Stub extends Binder implements
            IDownLoadService {
        /**
         * Interface token that every Proxy call writes and every onTransact case checks. It must
         * equal the remote service's descriptor, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.stv.downloads.down.IDownLoadService";

        /**
         * Transaction codes are part of the wire contract, and both sides must use the same number
         * for each method. Renumbering them breaks calls to an existing service.
         */
        static final int TRANSACTION_downloadFile = 1;
        static final int TRANSACTION_removeDownloadTask = 2;
        static final int TRANSACTION_pauseDownloadTask = 3;
        static final int TRANSACTION_resumeDownloadTask = 4;
        static final int TRANSACTION_deleteDownloadTask = 5;
        static final int TRANSACTION_deleteDownloadTaskWithFile = 6;
        static final int TRANSACTION_queryDownloadTask = 7;
        static final int TRANSACTION_hasDownloadingTasks = 8; 

        /**
         * A null binder gives null. If the binder holds a local object registered under DESCRIPTOR
         * that implements this interface, that object is returned and calls skip marshalling.
         * Otherwise every call goes through a Proxy over the binder.
         */
        public static IDownLoadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IDownLoadService)) {
                return ((IDownLoadService) iin);
            }
            return new IDownLoadService.Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            switch (code) {
            // Answers the framework's descriptor query with DESCRIPTOR, without any token check.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_downloadFile: {
                // Reads the arguments in the exact order Proxy.downloadFile writes them: app tag,
                // task id, path, name, extension, URL and extra string, then the flag as an int.
                data.enforceInterface(DESCRIPTOR);
                
                final String appTag = data.readString();
                final String taskId = data.readString();

                final String path = data.readString();
                final String name = data.readString();

                final String ext = data.readString();
                final String srcUrl = data.readString();
                
                final String extString = data.readString();
                // Any nonzero int means true, matching the 1 or 0 the proxy writes.
                final boolean is3DTV = data.readInt() != 0;

                int _result = this.downloadFile(appTag, taskId, path, name, ext, srcUrl, extString, is3DTV);
                // The no-exception marker must come before the result, because the proxy calls
                // readException before readInt.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }

            case TRANSACTION_removeDownloadTask: {
                data.enforceInterface(DESCRIPTOR);
                // Each single-task case reads only the task id and replies with just the exception
                // marker, matching the void proxy methods.
                String taskId = data.readString();
                this.removeDownloadTask(taskId);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_pauseDownloadTask: {
                data.enforceInterface(DESCRIPTOR);
                String taskId = data.readString();
                this.pauseDownloadTask(taskId);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_resumeDownloadTask: {
                data.enforceInterface(DESCRIPTOR);
                String taskId = data.readString();
                this.resumeDownloadTask(taskId);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_deleteDownloadTask: {
                data.enforceInterface(DESCRIPTOR);
                String taskId = data.readString();
                this.deleteDownloadTask(taskId);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_deleteDownloadTaskWithFile: {
                data.enforceInterface(DESCRIPTOR);
                String taskId = data.readString();
                this.deleteDownloadTaskWithFile(taskId);
                reply.writeNoException();
                return true;
            }

            case TRANSACTION_queryDownloadTask: {
                data.enforceInterface(DESCRIPTOR);
                String appTag = data.readString();
                // createIntArray reads the length-prefixed array that writeIntArray produced on
                // the proxy side.
                int[] states = data.createIntArray();
                List<DownloadFileInfo> l = this.queryDownloadTask(appTag, states);
                reply.writeNoException();
                // Writes each entry through DownloadFileInfo.writeToParcel, and the proxy rebuilds
                // it with CREATOR; a null list is written as a negative length.
                reply.writeTypedList(l);
                return true;
            }

            case TRANSACTION_hasDownloadingTasks: {
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.hasDownloadingTasks();
                reply.writeNoException();
                // The boolean crosses the binder as 1 or 0.
                reply.writeInt((result)?1:0);
                return true;
            }
            }
            // Codes not handled above fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        /**
         * Client side, used when the binder is not a local implementation. It keeps only the
         * remote binder and holds no other state.
         */
        private static class Proxy implements IDownLoadService {
            private IBinder mRemote;
            
            Proxy(IBinder remote) {
                mRemote = remote;
            }
            
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int downloadFile(String appTag, String taskId, String path,
                    String name, String ext, String url, String extString, boolean is3DTV)
                    throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, so they are
                // released whether the transaction succeeds or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(appTag);
                    _data.writeString(taskId);

                    _data.writeString(path);
                    _data.writeString(name);

                    _data.writeString(ext);
                    _data.writeString(url);

                    _data.writeString(extString);
                    _data.writeInt((is3DTV) ? 1 : 0);
                    // Flag 0 makes this a blocking two-way call: the calling thread waits until
                    // the service has written its reply.
                    mRemote.transact(TRANSACTION_downloadFile, _data, _reply, 0);
                    // Rethrows, in this process, an exception the service reported in the reply,
                    // before any result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void removeDownloadTask(String taskId)
                    throws RemoteException {
                // The remaining task-id calls share this shape: token, task id, transaction, then
                // only the exception check, since they return nothing.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(taskId);

                    mRemote.transact(TRANSACTION_removeDownloadTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pauseDownloadTask(String taskId)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(taskId);

                    mRemote.transact(TRANSACTION_pauseDownloadTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                
            }

            @Override
            public void resumeDownloadTask(String taskId)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(taskId);

                    mRemote.transact(TRANSACTION_resumeDownloadTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteDownloadTask(String taskId)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(taskId);

                    mRemote.transact(TRANSACTION_deleteDownloadTask, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void deleteDownloadTaskWithFile(String taskId)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(taskId);

                    mRemote.transact(TRANSACTION_deleteDownloadTaskWithFile, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<DownloadFileInfo> queryDownloadTask(String appTag,
                    int[] state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<DownloadFileInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    _data.writeString(appTag);
                    // The state array is written with its length so the Stub can read it back with
                    // createIntArray.
                    _data.writeIntArray(state);

                    mRemote.transact(TRANSACTION_queryDownloadTask, _data, _reply, 0);
                    _reply.readException();

                    // Rebuilds each entry with DownloadFileInfo.CREATOR; a null list sent by the
                    // service comes back as null.
                    _result = _reply.createTypedArrayList(DownloadFileInfo.CREATOR); 
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                
                return _result;
            }

            @Override
            public boolean hasDownloadingTasks() throws RemoteException {
                
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    // Sends only the interface token, since this call takes no arguments.
                    mRemote.transact(TRANSACTION_hasDownloadingTasks, _data, _reply, 0);
                    _reply.readException();

                    // Any nonzero int in the reply means true.
                    int r = _reply.readInt();
                    _result = (r != 0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
        }
    }

    /**
     * The int result is whatever the service returns; DownloadTask passes it unchanged to its
     * listener as the ADD_DOWNLOAD result.
     */
    int downloadFile(String appTag, String taskId, String path, String name, String ext,
            String url, String extString, boolean is3DTV) throws RemoteException;
    void removeDownloadTask(String taskId) throws RemoteException;
    void pauseDownloadTask(String taskId) throws RemoteException;
    void resumeDownloadTask(String taskId) throws RemoteException;
    void deleteDownloadTask(String taskId) throws RemoteException;
    void deleteDownloadTaskWithFile(String taskId) throws RemoteException;
    /**
     * DownloadTask calls this with its package name as appTag and six state codes. The returned
     * entries carry state values, not provider status.
     */
    List<DownloadFileInfo> queryDownloadTask(String appTag, int[] state) throws RemoteException;
    boolean hasDownloadingTasks() throws RemoteException;
}
