package com.renmetor.filemanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.renmetor.filemanager.cloud.upload.UploadService;
import com.renmetor.filemanager.cloud.upload.UploadServiceProxy;
import com.renmetor.filemanager.copy.CopyService;
import com.renmetor.filemanager.copy.CopyServiceProxy;
import com.renmetor.test.Singletons;

import org.robolectric.Robolectric;

/**
 * The file manager's Application as the host runs it: the host binds the file manager's local
 * services, which Robolectric leaves to the test, so they are made ready before it starts.
 */
public class FileManagerHost extends LetvFileManagerApplication {

    @Override
    public void onCreate() {
        Singletons.reset(CopyServiceProxy.class, UploadServiceProxy.class);
        bind(CopyService.class);
        bind(UploadService.class);
        super.onCreate();
    }

    /** Mounts the folders as removable disks, as the host's storage manager reports them. */
    public static void seedDisks(java.io.File... folders) {
        android.os.storage.StorageManager sm = (android.os.storage.StorageManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(STORAGE_SERVICE);
        int n = 0;
        for (java.io.File folder : folders) {
            n++;
            shadowOf(sm).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("usb" + n,
                    folder, "USB disk " + n, android.os.UserHandle.CURRENT, "mounted")
                    .setIsRemovable(true).build());
        }
    }

    private void bind(Class<? extends Service> service) {
        Intent intent = new Intent(this, service);
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(this, service),
                Robolectric.buildService(service, intent).create().get().onBind(intent));
    }
}
