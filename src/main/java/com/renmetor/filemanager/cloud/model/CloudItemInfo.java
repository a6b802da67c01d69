/*
 * Holds one cloud file or directory entry parsed from a server JSON object, and passes it between
 * components as a Parcelable. create() builds an entry from the server's JSON keys plus the
 * directory it sits in, and getItemFullPath() joins the two. convertToFileInfo() turns the entry
 * into a CloudFileInfo, the type that LetvCloudModel's download lookup takes. writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.renmetor.filemanager.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.renmetor.filemanager.cloud.util.MyLogger;
import com.renmetor.filemanager.cloud.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudItemInfo extends AbsDataItem implements Parcelable {
    private static MyLogger sLogger = MyLogger.getLogger(CloudItemInfo.class.getName());

    public static String BUNDLE_KEY = "Bundle_Key_CloudItemInfo";

    private final String mItemId;
    private final String mItemName;
    /**
     * Parent directory path; getItemFullPath treats "/" as the root and inserts a separator for
     * any other value.
     */
    private final String mItemDir;
    /**
     * Lowercased category from the JSON; "dir" marks a directory here and in convertToFileInfo.
     */
    private final String mItemType;
    private long mItemSize;
    /**
     * Set from itemnum only for "dir" entries and zero otherwise.
     */
    private final int mChildCount;

    private String mOriginPath;
    private String mItemVer;
    private String mCreateTime;
    private String mModifyTime;
    private String mChecksum;
    private String mItemUrl;
    /**
     * create() sets this and mIconLocalUri to empty strings; the Parcel constructor restores
     * whatever was written.
     */
    private String mDownloadPath;

    private String mIconUrl;
    private String mIconLocalUri;

    /**
     * Private, so instances come only from create() or from a Parcel.
     */
    private CloudItemInfo(String id, String itemName, String itemPath,
            String type, long size, int count, String originPath, String version, String createTime, String updateTime, String checksum, String ItemUrl,
            String downloadPath, String iconUrl, String iconLocalUri) {
        mItemId = id;
        mItemName = itemName;
        mItemDir = itemPath;
        mItemType = type;
        mItemSize = size;
        mChildCount = count;

        mOriginPath = originPath;
        mItemVer = version;
        mCreateTime = createTime;
        mModifyTime = updateTime;
        mChecksum = checksum;
        mItemUrl = ItemUrl;
        mDownloadPath = downloadPath;

        mIconUrl = iconUrl;
        mIconLocalUri = iconLocalUri;
    }

    /**
     * Optional keys fall back to empty strings through Utils.safeJSONString. fname and fsize are
     * read with getString and getLong, which throw JSONException when the key is absent or has the
     * wrong type; that exception is printed and rethrown to the caller. itemPath becomes the
     * parent directory and is not read from the JSON.
     */
    public static CloudItemInfo create(JSONObject jObj, String itemPath) throws JSONException {
        String version = Utils.safeJSONString(jObj, "version", "");
        String createTime = Utils.safeJSONString(jObj, "ctime", "");
        String itemUrl = Utils.safeJSONString(jObj, "sourceurl", "");
        String checksum = Utils.safeJSONString(jObj, "sha1", "");
        sLogger.d("===============itemUrl:" + itemUrl);

        try {
            String itemId = Utils.safeJSONString(jObj, "fid", "");
            String itemName = jObj.getString("fname");
            // Lowercased so that the "dir" checks below and in convertToFileInfo match whatever
            // case the server sends.
            String type = Utils.safeJSONString(jObj, "category", "").toLowerCase();
            String modifyTime = Utils.safeJSONString(jObj, "utime", "");
            String iconUrl = getPreviewUrl(jObj);
            long size = jObj.getLong("fsize");
            // Example: category "DIR" with itemnum 5 gives 5; a file, or a dir without itemnum,
            // gives 0.
            int childCnt = "dir".equals(type) && jObj.has("itemnum") ? jObj.getInt("itemnum") : 0;
            String originPath = "";
            // opath is optional; when it is absent the origin path stays empty, and
            // addRecycleItemMap then refuses the item.
            if (jObj.has("opath")) {
                originPath = jObj.getString("opath");
                sLogger.d("=============get original path:" + originPath);
            }
            // The download path and icon local URI have no JSON source and start as empty strings.
            return new CloudItemInfo(
                    itemId,
                    itemName,
                    itemPath,
                    type,
                    size,
                    childCnt,
                    originPath,
                    version,
                    createTime,
                    modifyTime,
                    checksum,
                    itemUrl,
                    "",
                    iconUrl,
                    "");
        } catch (JSONException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Rebuilds instances through the Parcel constructor, which reads the fields back in
     * writeToParcel's order.
     */
    public static final Parcelable.Creator<CloudItemInfo> CREATOR = new Parcelable.Creator<CloudItemInfo>() {

        @Override
        public CloudItemInfo createFromParcel(Parcel source) {
            return new CloudItemInfo(source);
        }

        @Override
        public CloudItemInfo[] newArray(int size) {
            return new CloudItemInfo[size];
        }
    };

    /**
     * Reads must mirror writeToParcel exactly: four strings, then a long and an int, then nine
     * more strings. Reordering either side silently shifts every later field.
     */
    private CloudItemInfo(Parcel in) {
        mItemId = in.readString();
        mItemName = in.readString();
        mItemDir = in.readString();
        mItemType = in.readString();
        mItemSize = in.readLong();
        mChildCount = in.readInt();

        mOriginPath = in.readString();
        mItemVer = in.readString();
        mCreateTime = in.readString();
        mModifyTime = in.readString();
        mChecksum = in.readString();
        mItemUrl = in.readString();
        mDownloadPath = in.readString();

        mIconUrl = in.readString();
        mIconLocalUri = in.readString();
    }

    /**
     * Returns an empty string when the JSON has no preview key.
     */
    private static String getPreviewUrl(JSONObject jObj) {
        String url = Utils.safeJSONString(jObj, "preview", "");

        return url;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemName() {
        return mItemName;
    }

    /**
     * Example: dir "/" with name "a.txt" gives "/a.txt"; dir "/docs" gives "/docs/a.txt".
     */
    public String getItemFullPath() {
        return mItemDir + ("/".equals(mItemDir) ? "" : "/") + mItemName;
    }

    public String getOriginPath() {
        return mOriginPath;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("{ CloudItemInfo: \n");
        sb.append("    mItemId: " + mItemId + "\n");
        sb.append("    mItemName: " + mItemName + "\n");
        sb.append("    mItemDir: " + mItemDir + "\n");
        sb.append("    mItemType: " + mItemType + "\n");
        sb.append("    mItemSize: " + mItemSize + "\n");
        sb.append("    mOriginPath: " + mOriginPath + "\n");
        sb.append("    mChildCount: " + mChildCount + "\n");
        sb.append("    mItemVersion: " + mItemVer + "\n");
        sb.append("    mCreateTime: " + mCreateTime + "\n");
        sb.append("    mModifyTime: " + mModifyTime + "\n");
        sb.append("    mChecksum: " + mChecksum + "\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Builds a new CloudFileInfo. modifiedDate, isHidden, canRead and canWrite are fixed at 0 or
     * false rather than taken from the entry. Type "dir" maps to FILE_TYPE_DIRECTORY and anything
     * else maps to FILE_TYPE_FILE.
     */
    public CloudFileInfo convertToFileInfo() {
        CloudFileInfo info = new CloudFileInfo();
        info.fileName = this.mItemName;
        info.filePath = this.getItemFullPath();
        info.fileSize = this.mItemSize;
        info.modifiedDate = 0;
        info.isHidden = false;
        info.type = "dir".equals(this.mItemType) ? FileInfo.FILE_TYPE_DIRECTORY : FileInfo.FILE_TYPE_FILE;
        info.canWrite = false;
        info.canRead = false;
        info.count = this.mChildCount;
        info.fileId = this.mItemId;
        info.originPath = this.mOriginPath;
        // url feeds CloudFileInfo.getTaskId, so an empty sourceurl gives an empty task id.
        info.url = this.mItemUrl;
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mItemId);
        dest.writeString(mItemName);
        dest.writeString(mItemDir);
        dest.writeString(mItemType);
        dest.writeLong(mItemSize);
        dest.writeInt(mChildCount);

        dest.writeString(mOriginPath);
        dest.writeString(mItemVer);
        dest.writeString(mCreateTime);
        dest.writeString(mModifyTime);
        dest.writeString(mChecksum);
        dest.writeString(mItemUrl);
        dest.writeString(mDownloadPath);
        dest.writeString(mIconUrl);
        dest.writeString(mIconLocalUri);
    }
}
