/*
 * File entry for a cloud item that adds the remote id, original path and source url to FileInfo,
 * and builds the download task id from them.
 */
package com.renmetor.filemanager.cloud.model;

import android.text.TextUtils;

import com.renmetor.filemanager.LetvFileManagerApplication;
import com.renmetor.filemanager.cloud.util.CloudUtils;

public class CloudFileInfo extends FileInfo {

    public String fileId;
    public String originPath;
    public String url;

    public String getTaskId() {
        String taskUrl = "";
        if (TextUtils.isEmpty(url)) {
            return taskUrl;
        }
        taskUrl = url;
        // Example: url "x?id=1" with fileName "a.mp4" becomes "x?id=1&fname=a.mp4"; a url that
        // already contains "&fname=" is used unchanged.
        if (taskUrl.lastIndexOf("&fname=") == -1) {
            taskUrl += "&fname=" + fileName;
        }
        return CloudUtils.buildTaskId(LetvFileManagerApplication.getApplication().getPackageName(), fileName, taskUrl, fileId);
    }
}
