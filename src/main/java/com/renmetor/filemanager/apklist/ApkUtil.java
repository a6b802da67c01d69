package com.renmetor.filemanager.apklist;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Finds APK files on a disk and reads their label and icon.
 */
public class ApkUtil {

    /**
     * While the media scanner runs, list in the order found rather than by name, so the list
     * only grows at its end.
     */
    public static boolean mOrderByID = false;

    /** True while the media scanner is scanning a volume. */
    public static boolean isMediaScannerScanning(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.getMediaScannerUri(),
                    new String[]{MediaStore.MEDIA_SCANNER_VOLUME}, null, null, null);
            return cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()
                    && cursor.getString(0) != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The file name of a path: "/mnt/usb/a.apk" gives "a.apk". */
    public static String getName(String path) {
        return new File(path).getName();
    }

    /**
     * The APK's label and icon, read from the archive; the file name and the system's default
     * icon where it can't be read. Never null.
     */
    public static ApkInfo getUninstallAPKInfo(Context context, String path) {
        ApkInfo info = new ApkInfo();
        PackageManager pm = context.getPackageManager();
        PackageInfo pkg = pm.getPackageArchiveInfo(path, 0);
        if (pkg != null && pkg.applicationInfo != null) {
            ApplicationInfo app = pkg.applicationInfo;
            app.sourceDir = path;
            app.publicSourceDir = path;
            info.setName(String.valueOf(app.loadLabel(pm)));
            info.setImage(app.loadIcon(pm));
        } else {
            info.setName(getName(path));
            info.setImage(pm.getDefaultActivityIcon());
        }
        return info;
    }

    /** Fills the list with the paths of the APK files under the folder, its sub-folders too. */
    public static void getApkList(Context context, String dir, List<String> out) {
        out.clear();
        collect(new File(dir), out);
        if (!mOrderByID) {
            Collections.sort(out, String.CASE_INSENSITIVE_ORDER);
        }
    }

    private static void collect(File dir, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        List<File> sub = new ArrayList<File>();
        for (File f : files) {
            if (f.isDirectory()) {
                sub.add(f);
            } else if (f.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                out.add(f.getAbsolutePath());
            }
        }
        for (File f : sub) {
            collect(f, out);
        }
    }
}
