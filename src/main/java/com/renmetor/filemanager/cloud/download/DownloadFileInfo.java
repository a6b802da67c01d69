/*
 * Holds one download entry's metadata and progress, and carries it between processes as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in exactly the same
 * order, and CREATOR exposes that constructor so binder code can rebuild lists of entries.
 * isFinished judges an entry by the service's state codes, isProviderFinished by the system
 * download manager's status, and compareTo sorts entries by state.
 */
package com.renmetor.filemanager.cloud.download;

import android.app.DownloadManager;
import android.os.Parcel;
import android.os.Parcelable;

public class DownloadFileInfo implements Parcelable, Comparable<DownloadFileInfo> {
    
    public String taskid;
    public int state;
    public String stateName;
    public String appTag;
    public String url;
    public long size;
    public long finishedSize;
    public long downloadRate;
    public float progress;
    public String filename;  // not include extension
    public String fileext; // only extension name, not include "."
    public String filepath; // not include the filename
    public long remainTime = 0;
    public int removed_state;
    public int error_code;
    
    /**
     * Set only from system download manager queries. writeToParcel and the Parcel constructor skip
     * it, so a copy rebuilt from a parcel has status 0.
     */
    public int status;//provider下载用到
    
    // 下载服务的结束状态
    public boolean isFinished() {
        // Only 2, 4 and 6 count as ended; 1, 3, 5 and any other value return false.
        if (state == 2
                || state == 4
                || state == 6) {
            return true;
        }
        return false;
    }
    /**
     * Returns true for the two terminal DownloadManager statuses, successful and failed; pending,
     * running and paused give false.
     */
    public boolean isProviderFinished() {
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
               return true;
        }
        if (status == DownloadManager.STATUS_FAILED) {
            return true;
        }
        return false;
    }
    @Override
    public int compareTo(DownloadFileInfo other) {
        if (state > other.state) {
            return 1;
        } else if (state < other.state) {
            return -1;
        } else {
            return 0;
        }
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. A field that is added, removed or moved here must
        // change the Parcel constructor at the same position.
        dest.writeString(taskid);
        dest.writeInt(state);
        dest.writeString(stateName);
        dest.writeString(appTag);
        dest.writeString(url);
        dest.writeLong(size);
        dest.writeLong(finishedSize);
        dest.writeLong(downloadRate);
        dest.writeFloat(progress);
        dest.writeString(filename);
        dest.writeString(fileext);
        dest.writeString(filepath);
        dest.writeLong(remainTime);
        dest.writeInt(removed_state);
        dest.writeInt(error_code);
    }

    public static final Creator<DownloadFileInfo> CREATOR = new Creator<DownloadFileInfo>() {

        @Override
        public DownloadFileInfo createFromParcel(Parcel source) {
            return new DownloadFileInfo(source);
        }

        @Override
        public DownloadFileInfo[] newArray(int size) {
            return new DownloadFileInfo[size];
        }
        
    };
    
    public DownloadFileInfo() {
    }
    
    public DownloadFileInfo(Parcel in) {
        taskid = in.readString();
        state = in.readInt();
        stateName = in.readString();
        appTag = in.readString();
        url = in.readString();
        size = in.readLong();
        finishedSize = in.readLong();
        downloadRate = in.readLong();
        progress = in.readFloat();
        filename = in.readString();
        fileext = in.readString();
        filepath = in.readString();
        remainTime = in.readLong();
        removed_state = in.readInt();
        error_code = in.readInt();
    }
}
