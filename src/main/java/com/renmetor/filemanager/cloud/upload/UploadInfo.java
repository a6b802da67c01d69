package com.renmetor.filemanager.cloud.upload;

/**
 * One file being uploaded to the cloud disk: its path, the upload's key and token from the
 * upload-init reply, and how far it got (percent) and when.
 */
public class UploadInfo {

    public String mLocalPath;

    public String mAppKey;

    public String mUploadToken;

    public float mUploadProgress;

    public long mCurrentTime;

    public long mLastTime;
}
