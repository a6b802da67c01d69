/*
 * CloudFileInfo whose download task id is built from the package name and url alone, without
 * appending fname or using fileName or fileId; an empty url gives "".
 */
package com.renmetor.filemanager.cloud.model;

import android.text.TextUtils;

import com.renmetor.filemanager.LetvFileManagerApplication;
import com.renmetor.filemanager.netstorage.util.FileUtil;

public class DlnaFileInfo extends CloudFileInfo {

    @Override
    public String getTaskId() {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        return FileUtil.buildTaskId(LetvFileManagerApplication.getApplication().getPackageName(), url);
    }

}
