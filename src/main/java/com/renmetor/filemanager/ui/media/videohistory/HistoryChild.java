package com.renmetor.filemanager.ui.media.videohistory;

/**
 * One play-history row: which file, when it was last played, where it stopped (-100 marks one
 * played to the end) and how long it is, from which history (type 1 the player's, 16 the
 * history app's).
 */
public class HistoryChild {

    private long mId;
    private long mDate;
    private String mPath;
    private long mPosition;
    private int mDuration;
    private int mType;
    private String mImagePath;

    public long getID() {
        return mId;
    }

    public void setID(long id) {
        mId = id;
    }

    public long getDate() {
        return mDate;
    }

    public void setDate(long date) {
        mDate = date;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public long getPosition() {
        return mPosition;
    }

    public void setPosition(long position) {
        mPosition = position;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }
}
