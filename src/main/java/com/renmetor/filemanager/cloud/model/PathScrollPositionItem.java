/*
 * Parcelable pair of a path and a scroll position. writeToParcel writes the string and then the
 * int, and CREATOR reads them back in that order through the public constructor.
 */
package com.renmetor.filemanager.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable item holding a path and its scroll position
 */
public class PathScrollPositionItem implements Parcelable {
    public String path;
    public int pos;

    public static final Creator<PathScrollPositionItem> CREATOR = new Creator<PathScrollPositionItem>() {
        @Override
        public PathScrollPositionItem createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the string is read before the int,
            // matching writeToParcel.
            PathScrollPositionItem item = new PathScrollPositionItem(source.readString(), source.readInt());
            return item;
        }

        @Override
        public PathScrollPositionItem[] newArray(int size) {
            return new PathScrollPositionItem[size];
        }
    };

    public PathScrollPositionItem(String path, int pos) {
        this.path = path;
        this.pos = pos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(pos);
    }
}
