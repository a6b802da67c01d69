package com.renmetor.filemanager.netstorage.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renmetor.filemanager.netstorage.util.FileServer;

/**
 * Runs the HTTP bridge (FileServer) that lets the player stream files of SMB and FTP shares,
 * while the service is started.
 */
public class SmbService extends Service {

    private FileServer mFileServer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mFileServer == null) {
            mFileServer = new FileServer();
            mFileServer.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mFileServer != null) {
            mFileServer.getHttpServerList().close();
            mFileServer = null;
        }
        super.onDestroy();
    }
}
