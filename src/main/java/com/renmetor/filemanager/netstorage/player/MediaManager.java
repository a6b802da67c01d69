/*
 * Process-wide singleton holding three picture lists: DLNA entries, SMB entries and FTP entries.
 * One screen stores a list and the viewer later reads the same list back. Setters keep the
 * caller's list object itself, not a copy, so later changes by the caller show through. A null
 * becomes a fresh empty list, so the getters never return null.
 */
package com.renmetor.filemanager.netstorage.player;

import com.renmetor.filemanager.netstorage.entity.FTPFileWraper;
import com.renmetor.filemanager.netstorage.entity.SmbFileWraper;
import com.renmetor.filemanager.netstorage.network.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of the folder the picture viewer was opened from, per kind of share; each list is
 * empty until a screen sets it.
 */
public class MediaManager {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static MediaManager sInstance;

    private List<Item> mPictureList = new ArrayList<Item>();
    private List<SmbFileWraper> mSmbImageList = new ArrayList<SmbFileWraper>();
    private List<FTPFileWraper> mFtpImageList = new ArrayList<FTPFileWraper>();

    public static synchronized MediaManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediaManager();
        }
        return sInstance;
    }

    public List<Item> getPictureList() {
        return mPictureList;
    }

    public void setPictureList(List<Item> list) {
        // Replacing null with an empty list lets readers iterate without checking for null.
        mPictureList = list == null ? new ArrayList<Item>() : list;
    }

    public List<SmbFileWraper> getmSmbImageList() {
        return mSmbImageList;
    }

    public void setmSmbImageList(List<SmbFileWraper> list) {
        mSmbImageList = list == null ? new ArrayList<SmbFileWraper>() : list;
    }

    public List<FTPFileWraper> getmFtpImageList() {
        return mFtpImageList;
    }

    public void setmFtpImageList(List<FTPFileWraper> list) {
        mFtpImageList = list == null ? new ArrayList<FTPFileWraper>() : list;
    }
}
