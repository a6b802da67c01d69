package com.renmetor.filemanager.netstorage.network;

import java.io.Serializable;

/**
 * One entry of a DLNA server's content directory: a container (folder) or an item with the URL
 * of its resource.
 */
public class Item implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String mStringid;
    private final String mTitle;
    private final String mObjectClass;
    private final String mRes;
    private final long mSize;
    private final long mDate;

    public Item(String stringid, String title, String objectClass, String res, long size, long date) {
        mStringid = stringid;
        mTitle = title;
        mObjectClass = objectClass;
        mRes = res == null ? "" : res;
        mSize = size;
        mDate = date;
    }

    /** The id the server browses this entry by. */
    public String getStringid() {
        return mStringid;
    }

    public String getTitle() {
        return mTitle;
    }

    /** The upnp:class, e.g. "object.item.videoItem" or "object.container". */
    public String getObjectClass() {
        return mObjectClass;
    }

    /** The resource URL; "" for a container. */
    public String getRes() {
        return mRes;
    }

    public long getSize() {
        return mSize;
    }

    public long getDate() {
        return mDate;
    }

    public String getShowString() {
        return "id=" + mStringid + " title=" + mTitle + " class=" + mObjectClass + " res=" + mRes
                + " size=" + mSize;
    }
}
