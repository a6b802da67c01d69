/*
 * Serializable record of one listing entry: whether it is a folder, its name, its path and its
 * size. Each value is stored and read back unchanged through a getter/setter pair. Nothing checks
 * or derives any value.
 */
package com.renmetor.filemanager.netstorage.entity;

import java.io.Serializable;

/**
 * One entry of a share's folder listing, as the screens and intents pass it around.
 */
public class FTPFileWraper implements Serializable {

    /**
     * A fixed stream version, so serialized instances stay readable while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false, so an entry whose setter is never called counts as a file.
     */
    private boolean dirctory;
    private String name;
    private String path;
    /**
     * Holds whatever the filling code sets, and is 0 until then.
     */
    private long size;

    public boolean isDirctory() {
        return dirctory;
    }

    public void setDirctory(boolean dirctory) {
        this.dirctory = dirctory;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
