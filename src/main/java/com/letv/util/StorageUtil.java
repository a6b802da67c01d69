/*
 * Lists the storage volumes that are currently mounted. It first asks StorageManager through
 * reflection for all volume paths and keeps those whose reflected state is "mounted". Only when
 * that gives an empty list does it parse the output of the shell "mount" command instead.
 * getInstance must be called with a Context first, because it stores the StorageManager every
 * other method reads.
 */
package com.letv.util;

import android.content.Context;
import android.os.storage.StorageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {
    /**
     * Static and shared by all callers; null until the first getInstance call.
     */
    private static StorageManager mStorageManager = null;
    private static StorageUtil instance = null;

    private StorageUtil() {
    }

    public static StorageUtil getInstance(Context cn) {
        // The singleton is created only on the first call, so the Context passed in later calls is
        // ignored.
        if (mStorageManager == null) {
            mStorageManager = (StorageManager) cn.getSystemService("storage");
            instance = new StorageUtil();
        }
        return instance;
    }

    /**
     * A failure at any point is printed, and the paths collected so far are returned, possibly
     * none.
     */
    public List<String> getMountedVolumePathsByReflect() {
        List<String> pathList = new ArrayList();
        try {
            Method getVolumePaths = ReflectionUtils.findMethod(StorageManager.class, "getVolumePaths", new Class[0]);
            String[] mPaths = (String[]) getVolumePaths.invoke(mStorageManager, new Object[0]);
            int length = mPaths.length;
            for (int i = 0; i < length; i++) {
                String path = mPaths[i];
                // Each path costs one more reflective getVolumeState call; a failed call reports
                // "removed", so that path is skipped.
                if ("mounted".equals(getVolumeState(path))) {
                    Log.d("LetvVendor", "getMountedVolumePathsByReflect:" + path);
                    pathList.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pathList;
    }

    /**
     * An empty reflective result, whether from failure or from no mounted volumes, triggers the
     * shell fallback.
     */
    public List<String> getMountedVolumePaths() {
        List<String> pathList = getMountedVolumePathsByReflect();
        if (!pathList.isEmpty()) {
            return pathList;
        }
        return getMountedVolumePathsByCmd();
    }

    public List<String> getMountedVolumePathsByCmd() {
        List<String> pathList = new ArrayList();
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec("mount");
            InputStream inputStream = process.getInputStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    // Returning here at end of output still runs the finally block, which closes
                    // the reader and destroys the process.
                    return pathList;
                }
                // Keeps lines naming "mnt" and a fat, ntfs, fsd or fuse filesystem, minus secure,
                // asec and private mounts. E.g. "/dev/block/vold/8:1 /mnt/usb/sda1 vfat rw" passes
                // because "vfat" contains "fat".
                if (line.contains("mnt") && !line.contains("secure") && !line.contains("asec") && !line.contains("private") && (line.contains("fat") || line.contains("ntfs") || line.contains("fsd") || line.contains("fuse"))) {
                    // The split is on single spaces, so field 1 is the mount point,
                    // "/mnt/usb/sda1" in the example above.
                    String[] lineFields = line.split(" ");
                    if (lineFields != null && lineFields.length > 1) {
                        Log.d("LetvVendor", "getMountedVolumePathsByCmd:" + lineFields[1]);
                        pathList.add(lineFields[1]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return pathList;
    }

    public String getVolumeState(String mountPoint) {
        // The lookup sits outside the try. If it returns null, the invoke throws inside the try
        // and the result is "removed".
        Method getCmdStatus = ReflectionUtils.findMethod(StorageManager.class, "getVolumeState", new Class[]{String.class});
        try {
            return (String) getCmdStatus.invoke(mStorageManager, new Object[]{mountPoint});
        } catch (Exception e) {
            e.printStackTrace();
            return "removed";
        }
    }
}
