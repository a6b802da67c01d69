/*
 * Static helpers for a file manager that turn paths into FileInfo records, split and join file
 * names, pick collision-free copy names, delete folder trees while purging them from the media
 * store, format speeds and durations, and report disk usage. Storage volumes are discovered in
 * getDevicePathsFromType, which fills three static maps keyed by volume path: display name, device
 * type and file system code. getDevFsType, getDevType and getStorageName read those maps and fall
 * back to a default for any path not yet recorded. Usage percentages come from File space queries,
 * StatFs block counts or DiskInfo values.
 */
package com.renmetor.filemanager.util;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import com.letv.util.MediaFileUtil;
import com.letv.util.StorageUtil;
import com.renmetor.download.DiskInfo;
import com.renmetor.filemanager.LetvFileManagerApplication;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.cloud.util.MyLogger;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class FileUtils {

    private static MyLogger sLogger = MyLogger.getLogger(FileUtils.class.getName());

    /**
     * Only this exact string is excluded by isNormalFile, which lets deleteFile's recursion skip
     * that directory.
     */
    private static String ANDROID_SECURE = "/mnt/sdcard/.android_secure";

    public static String APK_EXT = "APK";

    public static String STORAGE_PATH_KEY = "storagePath";

    public static String STORAGE_NAME_KEY = "storageName";

    /**
     * 云相册所在的路径
     */
    private static final String CLOUD_GALLERY_PATH = Environment
            .getExternalStorageDirectory() + "/云相册";

    private static String[] sSysFileDirs = new String[] {
        "letv_browser/imagecaches"
    };

    private static final String[] sSystemDirs = new String[] {
            "LOST.DIR", "$RECYCLE.BIN", "RECYCLER", "System Volume Information"
    };

    /**
     * Filled by an instance-initializer block of an anonymous HashSet subclass, so the entries are
     * present as soon as the class loads; the set is public and mutable.
     */
    public static HashSet<String> sDocMimeTypesSet = new HashSet<String>() {
        {
            add("text/plain");
            add("text/plain");
            add("application/pdf");
            add("application/msword");
            add("application/vnd.ms-excel");
            add("application/vnd.ms-excel");
        }
    };

    public static String sZipFileMimeType = "application/zip";

    /**
     * Walks upward from path2 through its parents and reports whether path2 or any ancestor equals
     * path1, ignoring case. Example: path1 "/storage/usb0" and path2 "/storage/usb0/a/b.txt"
     * checks the full path, then "/storage/usb0/a", then "/storage/usb0", and returns true. The
     * walk returns false when the current string is exactly "/mnt/" or "/storage/", or once
     * getParent gives null above the root.
     */
    public static boolean containsPath(String path1, String path2) {
        sLogger.d("======containsPath called, path1:" + path1 + ", path2:" + path2);
        String path = path2;
        while (path != null) {
            if (path.equalsIgnoreCase(path1)) {
                return true;
            }
            if (path.equals("/mnt/") || path.equals("/storage/")){
                return false;
            }
            File file = new File(path);
            path = file.getParent();
        }
        return false;
    }

    /**
     * Joins with a single separator, so makePath("/a/", "b") and makePath("/a", "b") both give
     * "/a/b".
     */
    public static String makePath(String path, String filename) {
        return path.endsWith(File.separator) ? path + filename : path + File.separator + filename;
    }

    /**
     * True when aliasName equals originName, or when it is originName's base name with "(n)"
     * appended before the same extension, where n is any text Integer.valueOf accepts. Example:
     * origin "song.mp3" and alias "song(2).mp3" give bases "song" and "song(2)" with matching
     * extensions; 7 > 4 + 2, the char at index 4 is '(' and the last char is ')', and "2" parses,
     * so the result is true.
     */
    public static boolean isAlias(final String originName, final String aliasName) {

        boolean isAlias = false;

        if (!TextUtils.isEmpty(originName) && !TextUtils.isEmpty(aliasName)) {

            if (originName.equals(aliasName)) {
                isAlias = true;
            } else {
                String originFileName = FileUtils.getNameFromFilename(originName);
                String originExtName = FileUtils.getExtFromFilename(originName);

                String aliasFileName = FileUtils.getNameFromFilename(aliasName);
                String aliasExtName = FileUtils.getExtFromFilename(aliasName);

                // Extensions are compared case-sensitively, so "a.MP3" is never an alias of
                // "a.mp3".
                if (originExtName.equals(aliasExtName)) {

                    if (aliasFileName.startsWith(originFileName)) {
                        int originLength = originFileName.length();
                        int aliasLength = aliasFileName.length();

                        // lenght check
                        if (aliasLength > originLength + 2) {

                            // The length check before this line rules out "song().mp3", whose
                            // length of 6 is not greater than 4 + 2, so the substring below always
                            // holds at least one character.
                            if (aliasFileName.charAt(originLength) == '('
                                    && aliasFileName.charAt(aliasLength - 1) == ')') {
                                String number = aliasFileName.substring(originLength + 1,
                                        aliasLength - 1);
                                // Text that is not an integer, as in "song(a).mp3", throws
                                // NumberFormatException, which is caught and gives false; a signed
                                // number such as "-1" is accepted.
                                try {
                                    Integer.valueOf(number);
                                    isAlias = true;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isAlias = false;
                                }
                            }
                        }
                    }
                }
            }
        }
        return isAlias;
    }

    /**
     * Exact, case-sensitive comparison; fullName must not be null.
     */
    public static boolean isNormalFile(String fullName) {
        return !fullName.equals(ANDROID_SECURE);
    }

    /**
     * Returns null when nothing exists at filePath; otherwise fills a FileInfo from one File. type
     * is 2 whenever isDisk is set, whatever the path is; otherwise it is 1 for a directory and 0
     * for anything else. Directories get size 0 and count 0, since no child count is computed
     * here. The name is split on '/' by getNameFromFilepath.
     */
    public static FileInfo GetFileInfo(String filePath, boolean isDisk) {
        FileInfo lFileInfo = null;
        sLogger.d("===============filePath:" + filePath);
        File lFile = new File(filePath);
        if (!lFile.exists()) {
            return lFileInfo;
        }

        lFileInfo = new FileInfo();
        lFileInfo.canRead = lFile.canRead();
        lFileInfo.canWrite = lFile.canWrite();
        lFileInfo.isHidden = lFile.isHidden();
        lFileInfo.fileName = FileUtils.getNameFromFilepath(filePath);
        lFileInfo.modifiedDate = lFile.lastModified();
        // type: 2 disk, 1 folder, 0 file
        if (isDisk) {
            lFileInfo.type = 2;
        } else {
            lFileInfo.type = lFile.isDirectory() ? 1 : 0;
        }
        lFileInfo.filePath = filePath;

        if (lFile.isDirectory()) {
            lFileInfo.count = 0;
            lFileInfo.fileSize = 0;
        } else {
            lFileInfo.fileSize = lFile.length();
        }
        return lFileInfo;
    }

    /**
     * Percent used, from 0 to 100. For the local disk the total is rounded up to a nominal flash
     * size by getTotalFlash before the usable space is subtracted. Example: getTotalSpace of 12
     * GiB becomes 16 GiB, and with 4 GiB usable the result is 75.0. A total that is not positive
     * gives 0.
     */
    public static float getUsedProgress(File lFile, boolean isLocalDisk) {
        float lPercentage = 0f;
        long total = 0;
        if (isLocalDisk) {
            total = getTotalFlash(lFile.getTotalSpace());
        } else {
            total = lFile.getTotalSpace();
        }
        if (total <= 0) {
            return lPercentage;
        }
        long usedSpace = total - lFile.getUsableSpace();
        lPercentage = (float) (usedSpace * 100d / total);
        return lPercentage;
    }

    /**
     * Returns the code stored by getDevicePathsFromType: 1 for a vfat mount, 0 for any other file
     * system, and -1 for a path never recorded. The key must match the volume path exactly.
     */
    public static int getDevFsType(String filePath) {
        synchronized (mDevFsType) {
            if (mDevFsType.containsKey(filePath)) {
                return mDevFsType.get(filePath);
            }
            return -1;
        }
    }

    /**
     * Locks mDevFsType, the same object getDevicePathsFromType holds while it fills all three
     * maps. Returns LOCAL, SDCARD or USB, or an empty string for an unknown path.
     */
    public static String getDevType(String filePath) {
        synchronized (mDevFsType) {
            if (mDeviceTypeList.containsKey(filePath)) {
                return mDeviceTypeList.get(filePath);
            }
            return "";
        }
    }

    /**
     * Type 3 matches neither the 0 nor the 1 filter in getDevicePathsFromType, so every mounted
     * volume is considered, and only the ones that are both readable and writable are counted.
     */
    public static int getDeviceSize(Context context) {
        List<String> diskList = new ArrayList<String>();
        List<String> allDisks = getDevicePathsFromType(context, 3);
        if (allDisks != null) {
            for (String disk : allDisks) {
                File file = new File(disk);
                if (file.canWrite() && file.canRead()) {
                    diskList.add(disk);
                }
            }
        }
        return diskList.size();
    }

    /**
     * Counts only direct children, with no recursion, whose names MediaFileUtil maps to a video
     * type. The type is looked up by name first, and the isFile check then excludes directories.
     */
    public static int getVideoFiles(String folderPath) {
        int count = 0;
        if (TextUtils.isEmpty(folderPath)) {
            return count; // 如果文件夹不存在，返回0
        }

        File file = new File(folderPath);

        if (file == null || !file.exists() || !file.isDirectory()) {
            return count; // 如果文件夹不存在，返回0
        }

        File[] fileArray = file.listFiles();
        if (fileArray == null || fileArray.length == 0) {
            return count; // 判断文件夹下是不是有文件
        }

        for (File files : fileArray) { // 遍历目录下的所有文件
            String fileName = files.getName();
            Object mediaFileType = MediaFileUtil.getMediaFileType(fileName);
            int fileType = MediaFileUtil
                    .getFileTypeFromMediaFileType(mediaFileType);
            if (files != null && files.isFile() && mediaFileType != null) {
                if (MediaFileUtil.isVideoFileType(fileType)) {
                    count += 1;
                }
            }
        }

        return count;
    }

    /**
     * Same scan as getVideoFiles, but it counts direct children with an audio type.
     */
    public static int getAudioFiles(String folderPath) {
        int count = 0;
        if (TextUtils.isEmpty(folderPath)) {
            return count; // 如果文件夹不存在，返回0
        }
        File file = new File(folderPath);

        if (file == null || !file.exists() || !file.isDirectory()) {
            return count; // 如果文件夹不存在，返回0
        }

        File[] fileArray = file.listFiles();
        if (fileArray == null || fileArray.length == 0) {
            return count; // 判断文件夹下是不是有文件
        }

        for (File files : fileArray) { // 遍历目录下的所有文件
            String fileName = files.getName();
            Object mediaFileType = MediaFileUtil.getMediaFileType(fileName);
            int fileType = MediaFileUtil
                    .getFileTypeFromMediaFileType(mediaFileType);
            if (files != null && files.isFile() && mediaFileType != null) {
                if (MediaFileUtil.isAudioFileType(fileType)) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * Fills the same fields as the path overload, but the name comes from File.getName and there
     * is no existence check. A missing file therefore still yields a FileInfo, with modified date
     * 0, size 0 and type 0 unless isDisk is set.
     */
    public static FileInfo GetFileInfo(File f, FilenameFilter filenameFilter, boolean showHidden, boolean isDisk) {
        sLogger.d("=========GetFileInfo called, f:" + f + ", showHidden:" + showHidden);
        FileInfo lFileInfo = new FileInfo();
        String filePath = f.getPath();
        File lFile = new File(filePath);

        lFileInfo.canRead = lFile.canRead();
        lFileInfo.canWrite = lFile.canWrite();
        lFileInfo.isHidden = lFile.isHidden();
        lFileInfo.fileName = f.getName();
        lFileInfo.modifiedDate = lFile.lastModified();
        // type: 2 disk, 1 folder, 0 file
        if (isDisk) {
            lFileInfo.type = 2;
        } else {
            lFileInfo.type = lFile.isDirectory() ? 1 : 0;
        }
        lFileInfo.filePath = filePath;

        if (lFile.isDirectory()) {
            lFileInfo.count = 0;
            lFileInfo.fileSize = 0;
        } else {
            lFileInfo.fileSize = lFile.length();
        }

        sLogger.d("========GetFileInfo end");
        return lFileInfo;
    }

    /**
     * Returns the text after the last dot, or "" when there is none. "a.tar.gz" gives "gz",
     * ".bashrc" gives "bashrc" and "name." gives "". A dot in a directory part also counts, so
     * pass a bare name.
     */
    public static String getExtFromFilename(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(dotPosition + 1, filename.length());
        }
        return "";
    }

    /**
     * Returns the text before the last dot: "a.tar.gz" gives "a.tar" and ".bashrc" gives "". A
     * name without a dot is returned whole.
     */
    public static String getNameFromFilename(String filename) {
        int dotPosition = filename.lastIndexOf('.');
        if (dotPosition != -1) {
            return filename.substring(0, dotPosition);
        }
        return filename;
    }

    /**
     * Returns the text after the last '/', so "/sdcard/a.txt" gives "a.txt". A path with no '/'
     * gives "" rather than itself, as does a path ending in '/' or a null path.
     */
    public static String getNameFromFilepath(String filepath) {
        String name = "";
        if (filepath == null) {
            return name;
        }
        int pos = filepath.lastIndexOf('/');
        if (pos != -1) {
            name = filepath.substring(pos + 1);
        }
        return name;
    }

    /*
     * program:判断文件是否应该显示
     * @param file,要判断的文件对象
     */
    public static boolean shouldShowFile(String path) {
        return shouldShowFile(new File(path));
    }

    /**
     * Returns true for every file; the String overload wraps its path in a File first.
     */
    public static boolean shouldShowFile(File file) {
        boolean b_showable = true;
        return b_showable;
    }

    /**
     * Formatting and units follow the context's locale through the platform Formatter.
     */
    public static String convertStorage(long size, Context context) {
        return Formatter.formatFileSize(context, size);
    }

    /**
     * 根据速度的大小返回字符串
     */
    public static String convertSpeed(double size) {
        // size is in bytes per second, and the largest binary unit not exceeding it is chosen; MB
        // and KB values above 100 drop the decimal. Example: 150000 is at least 1024 but below
        // 1048576, giving 146.48 KB, shown as "146KB/s". 2048 gives "2.0KB/s", and anything below
        // 1024 prints whole bytes. String.format uses the default locale for the decimal
        // separator.
        String strSize = null;
        long KB = 1024;
        long MB = KB * 1024;
        long GB = MB * 1024;
        long TB = GB * 1024;
        if (size >= TB) {
            strSize = String.format("%.1fTB/s", size / TB);
        } else if (size >= GB) {
            strSize = String.format("%.1fGB/s", size / GB);
        } else if (size >= MB) {
            double value = size / MB;
            strSize = String.format(value > 100 ? "%.0fMB/s"
                    : "%.1fMB/s", value);
        } else if (size >= KB) {
            double value = size / KB;
            strSize = String.format(value > 100 ? "%.0fKB/s"
                    : "%.1fKB/s", value);
        } else {
            strSize = String.format("%dB/s", (long)size);
        }
        return strSize;
    }

    /**
     * 根据时间的长短返回字符串
     */
    public static String convertTime(Context context, double size) {
        // size is in seconds, and each branch builds its format from the localized "about" string
        // and a unit string. Days and hours are truncated integer quotients; for example, 7300 is
        // at least 3600, so hour = 2. From 60 up to 3600 it shows minutes plus the remaining
        // seconds, so 125 gives 2 and 5. Below 60 it prints whole seconds.
        String strSize = null;
        long MIN = 60;
        long HOUR = MIN * 60;
        long DAY = HOUR * 24;
        Resources resources = context.getResources();
        if (size >= DAY) {
            int day = (int) size / (int) DAY;
            strSize = String.format(resources.getString(R.string.about) + " %d " + resources.getString(R.string.day), day);
        } else if (size >= HOUR) {
            int hour = (int) size / (int) HOUR;
            strSize = String.format(resources.getString(R.string.about) + " %d " + resources.getString(R.string.hour), hour);
        } else if (size >= MIN) {
            int min = (int) (size / MIN);
            int second = (int) (size % MIN);
            strSize = String.format(resources.getString(R.string.about) + " %d " + resources.getString(R.string.minute) + " %d "
                    + resources.getString(R.string.second),
                    min, second);
        } else {
            strSize = String.format(resources.getString(R.string.about) + " %d " + resources.getString(R.string.second), (long) size);
        }
        return strSize;
    }

    /**
     * Caches keyed by volume path and filled by getDevicePathsFromType: display name here, file
     * system code and device type below. Entries are added or overwritten but never removed in
     * this class, so the entries for a volume stay after it is unmounted.
     */
    private static Map<String, String> mDevicePathList = new HashMap<String, String>();
    private static Map<String, Integer> mDevFsType = new HashMap<String, Integer>();
    private static Map<String, String> mDeviceTypeList = new HashMap<String, String>();

    private static int SDK_VERSION = 0;

    /**
     * Takes the mounted volume paths from StorageUtil and refreshes all three maps for each one
     * while holding the mDevFsType lock. It then filters: type 0 replaces the list with just the
     * primary external storage directory, type 1 removes that directory, and any other type keeps
     * every path. Types 0 and 1 leave the list as it is when external storage is not mounted.
     */
    public static List<String> getDevicePathsFromType(Context context, int type) {
        synchronized (mDevFsType) {
            List<String> result = StorageUtil.getInstance(context).getMountedVolumePaths();
            // Name and type each volume: primary storage is LOCAL, another volume USB or SDCARD
            // as the system describes it; a FAT file system is fsType 1.
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            String mounts = readMounts();
            for (String path : result) {
                // getStorageVolume returns null for a path that lies on no known volume; then the
                // path itself serves as the name, and primary is decided by comparing it with
                // LOCAL_STORAGE_PATH.
                StorageVolume volume = sm.getStorageVolume(new File(path));
                String name = volume == null ? path : volume.getDescription(context);
                boolean primary = volume != null ? volume.isPrimary() : path.equals(LOCAL_STORAGE_PATH);
                mDevicePathList.put(path, name);
                // A non-primary volume whose description contains "SD" once upper-cased, such as
                // "SD card", is SDCARD; any other, such as "USB drive", is USB.
                mDeviceTypeList.put(path, primary ? "LOCAL"
                        : name.toUpperCase(java.util.Locale.US).contains("SD") ? "SDCARD" : "USB");
                // Each /proc/mounts line reads "device mountpoint fstype options ...", so the
                // space-padded match finds a vfat entry for exactly this mount point. For example,
                // "/dev/block/x /storage/usb0 vfat rw" gives 1 for "/storage/usb0".
                mDevFsType.put(path, mounts.contains(" " + path + " vfat ") ? 1 : 0);
            }
            if (type == 0) {/* get local volumes */
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    result.clear();
                    result.add(Environment.getExternalStorageDirectory().getAbsolutePath());
                }
            } else if (type == 1) {/* remove local volumes */
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    result.remove(Environment.getExternalStorageDirectory().getAbsolutePath());
                }
            }
            return result;
        }

    }

    /**
     * Returns all of /proc/mounts as one newline-joined string. On IOException it logs and returns
     * what was read so far, possibly nothing, and every volume then gets file system code 0.
     */
    private static String readMounts() {
        StringBuilder sb = new StringBuilder();
        try {
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader("/proc/mounts"));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                sb.append(line).append('\n');
            }
            in.close();
        } catch (IOException e) {
            sLogger.d("no /proc/mounts");
        }
        return sb.toString();
    }

    /**
     * Keeps only the type-selected volumes that the process can both read and write.
     */
    public static List<String> getAllUsableDisks(Context context, int type) {
        final List<String> diskList = new ArrayList<String>();
        List<String> allDisks = getDevicePathsFromType(context, type);
        if (allDisks != null) {
            for (String disk : allDisks) {
                File file = new File(disk);
                if (file.canWrite() && file.canRead()) {
                    diskList.add(disk);
                }
            }
        }
        return diskList;
    }

    /**
     * Like getAllUsableDisks, but read access alone is enough.
     */
    public static List<String> getReadableDisks(Context context, int type) {
        final List<String> diskList = new ArrayList<String>();
        List<String> allDisks = getDevicePathsFromType(context, type);
        if (allDisks != null) {
            for (String disk : allDisks) {
                File file = new File(disk);
                if (file.canRead()) {
                    diskList.add(disk);
                }
            }
        }
        return diskList;
    }

    /**
     * Longest-prefix match over the recorded volume paths, so a volume nested inside another wins
     * over the shorter enclosing one. The test is plain string prefixing, so "/storage/usb0" also
     * matches "/storage/usb01/x".
     */
    public static String getDiskFromFilePath(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            String best = null;
            for (Map.Entry<String, String> entry : mDevicePathList.entrySet()) {
                if (filePath.startsWith(entry.getKey())
                        && (best == null || entry.getKey().length() > best.length())) {
                    best = entry.getKey();
                }
            }
            if (best != null) {
                return best;
            }
        }
        // Reached when no recorded path matched. This refreshes the volumes with type 3 and
        // returns the first readable and writable volume that is a prefix, or null.
        for (String disk : getAllUsableDisks(context, 3)) {
            if (filePath.startsWith(disk)) {
                return disk;
            }
        }
        return null;
    }

    /**
     * Evaluated once, when the class loads, from the primary external storage directory.
     */
    public final static String LOCAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * Primary storage gets the localized local-storage name, and a path recorded by
     * getDevicePathsFromType gets its volume description; any other path gets defalutName.
     */
    public static String getStorageName(Context mContext, String disk,String defalutName) {
        sLogger.d("=====getStorageName, diskPath:" + disk + ", defaultName:" + defalutName);
        if (LOCAL_STORAGE_PATH.equals(disk)) {
            String str = mContext.getString(R.string.local_storage_name);
            return str;
        } else if (mDevicePathList.containsKey(disk)) {
            return mDevicePathList.get(disk);
        }
        return defalutName;
    }

    /**
     * Deletes depth-first, children before the directory itself, because File.delete fails on a
     * non-empty directory. A child equal to ANDROID_SECURE is skipped, so its parent stays
     * non-empty and that parent's delete returns false. The children's results are ignored, and
     * the return value is only the outcome of the top-level delete.
     */
    public static boolean deleteFile(String path) {
        boolean flag = false;
        // Returns false without touching anything when CloudUtils reports neither a file nor a
        // directory at this path.
        if (!CloudUtils.isFileExisted(path) && !CloudUtils.isDirExisted(path)) {
            return flag;
        }
        File file = new File(path);
        // 判断是否为文件夹，true为文件夹，false为文件
        if (file.isDirectory() && file != null) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File filesFile : files) {
                    if (filesFile != null && filesFile.exists()) {
                        if (FileUtils.isNormalFile(filesFile.getAbsolutePath())) {
                            deleteFile(filesFile.getAbsolutePath());
                        }
                    }
                }
            }
        }
        flag = file.delete();
        // Runs even when delete returned false. Through the recursion, every visited child gets
        // its own media-store removal.
        deleteFileFromMediaStore(path);
        sLogger.v("=======deleteFile >>> " + path
                + ", isDeleted:" + flag);
        return flag;
    }

    /**
     * Returns destFolder/name when that is free; otherwise it tries (1), (2), ... until no file
     * exists. For files the counter goes between base name and extension: with a.txt and a(1).txt
     * present, "a.txt" gives a(2).txt. For folders it is appended, so "docs" becomes "docs(1)".
     * The name is free only at the moment of the check.
     */
    public static String buildDestPath(String destFolder, File sourcePath, boolean isFile) {
        int index = 1;
        String destPath = makePath(destFolder, sourcePath.getName());
        File f = new File(destPath);
        while (f.exists()) {
            if (isFile) {
                String destName = getNameFromFilename(sourcePath.getName()) + "(" + index + ")"
                        + (sourcePath.getName().lastIndexOf('.') != -1
                                ? "." + getExtFromFilename(sourcePath.getName()) : "");
                destPath = makePath(destFolder, destName);
                f = new File(destPath);
            } else {
                destPath = makePath(destFolder, sourcePath.getName() + "(" + index + ")");
                f = new File(destPath);
            }
            index++;
        }

        return destPath;
    }

    /**
     * On KitKat and later the prepared intent is not sent; MediaScannerConnection.scanFile runs on
     * a new thread for the path, and its callback only logs. On earlier versions a directory sends
     * a media-mounted broadcast to the media provider's scanner receiver, and a file sends a
     * single-file scan broadcast.
     */
    public static void notifyFileSystemChanged(final Context context, String path) {
        if (path == null) {
            return;
        }
        final File f = new File(path);
        Intent intent;
        if (f.isDirectory()) {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
            intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
            intent.setData(Uri.fromFile(f));
            intent.putExtra("system-send", true);
            sLogger.v("directory changed, send broadcast:" + intent.toString());
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(f));
            sLogger.v("file changed, send broadcast:" + intent.toString());
        }
        if (Integer.valueOf(Build.VERSION.SDK_INT) >= Build.VERSION_CODES.KITKAT) {
            new Thread() {
                @Override
                public void run() {
                    MediaScannerConnection.scanFile(context, new String[] {
                        f.toString()
                    }, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                    sLogger.d("ExternalStorage Scanned " + path + ":");
                                    sLogger.d("ExternalStorage -> uri=" + uri);
                                }
                            });
                }
            }.start();
        } else {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Delegates to IntentBuilder. When no activity can handle the intent, it logs and shows a
     * short toast instead of throwing.
     */
    public static void viewFile(Context context, FileInfo lFileInfo, String subPath, ArrayList<String> list) {
        try {
            IntentBuilder.viewFile(context, lFileInfo, subPath, list);
        } catch (ActivityNotFoundException e) {
            sLogger.e("fail to view file: " + e.toString());
            Toast.makeText(context, context.getString(R.string.toast_file_app_not_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除媒体库里面的文件
     */
    public static void deleteFileFromMediaStore(String filePath) {
        // Uses the application context, so callers need no Context. It deletes rows of the
        // external Files collection whose DATA column equals filePath exactly, so rows for a
        // directory's children are not matched by this call.
        Context context = LetvFileManagerApplication.getApplication().getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.MediaColumns.DATA + "=?";
        contentResolver.delete(uri, selection, new String[] {
            filePath
        });
    }

    /**
     * 添加媒体库里面的文件
     */
    public static void addFileToMediaStore(String filePath) {

        // Broadcasts a single-file scan request on every platform version, unlike
        // notifyFileSystemChanged.
        Context context = LetvFileManagerApplication.getApplication().getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        intent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(intent);

    }

    /**
     * Sums file lengths under f, recursing into subdirectories on the calling thread. A plain file
     * or an unlistable directory passed as f gives 0.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        File flist[] = f.listFiles();
        if (flist == null) {
            return size;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFolderSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * Returns {total bytes, free bytes} for the file system holding origpath, computed as block
     * counts times block size in long. Free counts only blocks available to apps. A null path
     * gives null, and a StatFs failure is logged and leaves both values 0.
     */
    public static long[] getLocalMemoryStatus(String origpath) {
        long[] data = new long[2];
        if (origpath == null) {
            return null;
        }
        try {
            StatFs sf = new StatFs(origpath);
            long blockSize = sf.getBlockSize();
            long availableBlocks = sf.getAvailableBlocks();
            long blockCount = sf.getBlockCount();
            data[0] = blockCount * blockSize;
            data[1] = availableBlocks * blockSize;
            sLogger.d("getLocalMemoryStatus path:" + origpath + " total:" + data[0] + " free:" + data[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Adds the external storage and /data figures into a single {total, available} pair. Casting
     * the block size to long makes each product long, so large volumes don't overflow int.
     * Exceptions from the StatFs constructors, outside the try, reach the caller.
     */
    public static long[] getUserStorage() {
        /**
         * [0] :total memory [1] :available memory
         */
        long[] data = new long[2];
        String path = Environment.getExternalStorageDirectory().toString();
        StatFs sdCardFileStats = new StatFs(path);
        StatFs dataFileStats = new StatFs("/data");
        try {
            data[0] = sdCardFileStats.getBlockCount() * (long) sdCardFileStats.getBlockSize();
            data[0] += dataFileStats.getBlockCount() * (long) dataFileStats.getBlockSize();
            data[1] = sdCardFileStats.getAvailableBlocks() * (long) sdCardFileStats.getBlockSize();
            data[1] += dataFileStats.getAvailableBlocks() * (long) dataFileStats.getBlockSize();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return data;

    }

    /**
     * Rounds a byte count up to a nominal flash size of 4, 8, 16 or 32 GiB. Up to 4 GiB gives 4,
     * exactly 8 GiB gives 8, 12 GiB gives 16, and anything above 16 GiB gives 32, however large.
     * The product 1024*1024*1024 is 2^30 and fits in int before the long factor widens it.
     */
    public static long getTotalFlash(long dataTotal) {
        long FLASH_4G = 1024 * 1024 * 1024 * 4L;
        long FLASH_8G = 1024 * 1024 * 1024 * 8L;
        long FLASH_16G = 1024 * 1024 * 1024 * 16L;
        long FLASH_32G = 1024 * 1024 * 1024 * 32L;
        long flashSize = FLASH_4G;
        if (dataTotal > FLASH_16G) {
            flashSize = FLASH_32G;
        } else {
            if (dataTotal > FLASH_8G) {
                flashSize = FLASH_16G;
            } else {
                if (dataTotal > FLASH_4G) {
                    flashSize = FLASH_8G;
                }
            }
        }

        return flashSize;
    }

    /**
     * Percent used of internal storage: the combined external and /data total, rounded by
     * getTotalFlash, minus the combined free space. Example: totals of 11 GiB round to 16 GiB, and
     * with 3 GiB free the result is 81.25.
     */
    public static float getUsedProgress() {
        float lPercentage = 0f;
        long[] localMemory = getUserStorage();
        long total = getTotalFlash(localMemory[0]);
        if (total <= 0) {
            return lPercentage;
        }
        long usedSpace = total - localMemory[1];
        lPercentage = (float) (usedSpace * 100d / total);
        return lPercentage;
    }

    /**
     * Uses the DiskInfo values as they are, with no rounding; null or a total that is not positive
     * gives 0.
     */
    public static float getUsedProgress(DiskInfo curInfo) {
        float lPercentage = 0f;
        if (curInfo != null && (curInfo.totalSpace > 0)) {
            long usedSpace = curInfo.totalSpace - curInfo.usableSpace;
            lPercentage = (float) (usedSpace * 100d / curInfo.totalSpace);
        }
        return lPercentage;
    }

}
