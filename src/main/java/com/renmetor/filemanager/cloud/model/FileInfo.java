/*
 * Plain mutable record for a list entry; type holds one of the three FILE_TYPE constants and
 * defaults to a file.
 */
package com.renmetor.filemanager.cloud.model;

import android.graphics.drawable.Drawable;

public class FileInfo {
    public String fileName;
    public long fileSize;
    public String filePath;
    public long modifiedDate;
    public boolean isHidden;
    public int type = FILE_TYPE_FILE;
    public boolean canRead;
    public boolean canWrite;
    public Drawable icon = null;
    public int count;

    public static final int FILE_TYPE_FILE = 0;
    public static final int FILE_TYPE_DIRECTORY = 1;
    public static final int FILE_TYPE_ROOT = 2;

    public FileInfo() {
    }

    /**
     * Root counts as a directory, so isDir and isFile are both false only for unknown type values.
     */
    public boolean isDir() {
        return (type == FILE_TYPE_DIRECTORY || type == FILE_TYPE_ROOT);
    }

    public boolean isFile() {
        return type == FILE_TYPE_FILE;
    }
}
