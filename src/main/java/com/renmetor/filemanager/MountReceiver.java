/*
 * Watches storage broadcasts and starts MountDialog. A mount whose path differs from the primary
 * external storage path asks the dialog to show, and any media removal asks it to cancel. Nothing
 * is started during the first 90 seconds after boot.
 */
package com.renmetor.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

public class MountReceiver extends BroadcastReceiver {
    /**
     * Read once when the class loads and compared against each mounted path.
     */
    public static final String LOCAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("MountReceiver", intent.toString());
        if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
            Uri path = intent.getData();
            // A mount broadcast without a data URI is ignored.
            if (path != null) {
                String mountPath = path.getPath();
                if (!LOCAL_STORAGE_PATH.equals(mountPath)) {
                    showMountDialog(context, "mount_dialog_show");
                }
            }
        } else if (Intent.ACTION_MEDIA_REMOVED.equals(intent.getAction())) {
            showMountDialog(context, "mount_dialog_cancel");
        }
    }

    private void showMountDialog(Context context,String extra) {
        // elapsedRealtime counts from boot, so mounts reported in the first 90 000 ms, such as
        // storage present at startup, produce no dialog.
        if (SystemClock.elapsedRealtime() > 90000L) {
            Intent intent = new Intent(context, MountDialog.class);
            // NEW_TASK is needed because a receiver's context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("show_mount_dialog", extra);
            context.startActivity(intent);
        }
    }
}
