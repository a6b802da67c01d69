/*
 * Process-wide cache for cloud state, reached through instance(). It keeps directory listings
 * keyed by directory path, recycle-bin items keyed by id, full path and origin path, upload
 * progress keyed by content id, and download records keyed by task id. Upload and download methods
 * synchronize on the instance, and each upload change notifies UploadServiceNotifier.
 * getCloudItemByFullPath finds an item only after addCloudItemMap has stored its parent
 * directory's listing.
 */
package com.renmetor.filemanager.cloud.model;

import android.text.TextUtils;

import com.renmetor.filemanager.cloud.download.DownloadFileInfo;
import com.renmetor.filemanager.cloud.upload.UploadInfo;
import com.renmetor.filemanager.cloud.upload.UploadServiceNotifier;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.cloud.util.MyLogger;
import com.renmetor.filemanager.cloud.util.Utils;
import com.renmetor.filemanager.util.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.LangUtils;

public class LetvCloudModel {

    private static LetvCloudModel sInstance = null;
    private static MyLogger sLogger = MyLogger.getLogger(LetvCloudModel.class.getName());

    private long mTotalSpace;
    private long mUsedSpace;
    private String mAuthToken = null;

    /**
     * Listing per directory path exactly as passed to addCloudItemMap; lookups must use the same
     * spelling, e.g. "/docs" rather than "/docs/".
     */
    private HashMap<String, List<CloudItemInfo>> mCloudItemMap = new HashMap<String, List<CloudItemInfo>>();
    /**
     * Keyed by the composite RecycleItemKey, so the same id at two paths gives two entries.
     */
    private HashMap<RecycleItemKey, CloudItemInfo> mRecycleItemMap = new HashMap<RecycleItemKey, CloudItemInfo>();

    /**
     * Keyed by content id, which getUploadInfoByPaths derives from the local file.
     */
    private HashMap<String, UploadInfo> mUploadInfoMap = new HashMap<String, UploadInfo>();

    private HashMap<String, HashMap<String, String>> mStoreCheckUrlMap = new HashMap<String, HashMap<String, String>>();
    // Keyed by download task id
    private HashMap<String,DownloadFileInfo> mDownloadInfoMap = new HashMap<String, DownloadFileInfo>();


    private LetvCloudModel() {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static LetvCloudModel instance() {
        if (sInstance == null) {
            sInstance = new LetvCloudModel();
        }
        return sInstance;
    }

    public void setTotalSpace(long totalSpace) {
        mTotalSpace = totalSpace;
    }

    public void setUsedSpace(long usedSpace) {
        mUsedSpace = usedSpace;
    }

    /**
     * Clears the old listing first, so a null or empty list removes the directory instead of
     * leaving stale entries; an empty dir is ignored.
     */
    public void addCloudItemMap(String dir, List<CloudItemInfo> list) {
        removeCloudItemByPath(dir);
        if (!TextUtils.isEmpty(dir) && list != null && list.size() > 0) {
            mCloudItemMap.put(dir, list);
        }
    }

    public List<CloudItemInfo> getCloudItemByPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            return mCloudItemMap.get(path);
        }
        return null;
    }

    public void removeCloudItemByPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            mCloudItemMap.remove(path);
        }
    }

    /**
     * Splits at the last '/' and returns the first item with a matching name in the parent's
     * cached listing. Example: "/docs/a.txt" splits at index 5 into "/docs" and "a.txt", while
     * "/a.txt" keeps "/" as its parent. A path with no '/', a path ending in '/', or a parent with
     * no cached listing returns null.
     */
    public CloudItemInfo getCloudItemByFullPath(String fullPath) {
        CloudItemInfo itemInfo = null;
        if (!TextUtils.isEmpty(fullPath)) {
            int pos = fullPath.lastIndexOf('/');
            if (pos >= 0 && pos < fullPath.length() - 1) {
                String filePath = fullPath.substring(0, pos + 1);
                sLogger.d("=======================filePath:" + filePath);

                // Drop the trailing slash unless the directory is the root
                if (!"/".equals(filePath)) {
                    if (filePath.charAt(filePath.length() - 1) == '/') {
                        filePath = filePath.substring(0, filePath.length() - 1);
                    }
                }

                String fileName = fullPath.substring(pos + 1);
                sLogger.d("=======================fileName:" + fileName);

                List<CloudItemInfo> list = getCloudItemByPath(filePath);
                if (list != null) {
                    for (CloudItemInfo info : list) {
                        if (fileName.equals(info.getItemName())) {
                            itemInfo = info;
                            sLogger.d("===============itemInfo:" + itemInfo);
                            break;
                        }
                    }
                }
            }
        }
        return itemInfo;
    }

    /**
     * Skips items that lack an id or origin path, since those fields make up the key; a later item
     * with the same three values replaces the earlier one.
     */
    public void addRecycleItemMap(CloudItemInfo item) {
        if (item != null && !TextUtils.isEmpty(item.getItemId()) && !TextUtils.isEmpty(item.getItemFullPath()) && !TextUtils.isEmpty(item.getOriginPath())) {
            RecycleItemKey key = new RecycleItemKey(item.getItemId(), item.getItemFullPath(), item.getOriginPath());
            mRecycleItemMap.put(key, item);
        }
    }

    public void clearRecycleItems() {
        mRecycleItemMap.clear();
    }

    /**
     * Requires a non-empty local path because getUploadInfoByPaths compares it; every stored entry
     * notifies listeners.
     */
    public synchronized void addUploadInfoMap(String contentId, UploadInfo uploadInfo) {
        if (uploadInfo != null && !TextUtils.isEmpty(uploadInfo.mLocalPath) && !TextUtils.isEmpty(contentId)) {
            mUploadInfoMap.put(contentId, uploadInfo);
            UploadServiceNotifier.instance().notifyUploadInfoUpdated();
        }
    }

    /**
     * 根据content id获取上传任务的信息
     *
     * @param localPath 文件路径
     */
    public UploadInfo getUploadInfoByPaths(String localPath) {
        // The content id is computed from the file at localPath outside the lock; a missing file
        // or an I/O or argument failure gives null instead of an exception.
        UploadInfo info = null;
        if (!TextUtils.isEmpty(localPath)) {
            try {
                String id = new String(CloudUtils.buildContentId(localPath));

                synchronized (this) {
                    info = mUploadInfoMap.get(id);
                }
                if (info != null) {
                    // Rejects an entry stored under the same content id when it was registered for
                    // a different local path.
                    if (!localPath.equals(info.mLocalPath)) {
                        info = null;
                    }
                }
            } catch (FileNotFoundException e) {
                info = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                info = null;
            } catch (IOException e) {
                e.printStackTrace();
                info = null;
            }
        }
        return info;
    }

    /**
     * Progress outside 0 to 100 (e.g. -1 or 101) and unknown content ids are only logged.
     * Otherwise the entry's progress and times are updated and listeners are notified.
     */
    public synchronized void updateUploadProgressByContentId(String contentId, float progress, long curTime, long lastTime) {
        if (!TextUtils.isEmpty(contentId) && progress >= 0 && progress <= 100 && mUploadInfoMap.containsKey(contentId)) {
            UploadInfo uploadInfo = mUploadInfoMap.get(contentId);
            uploadInfo.mUploadProgress = progress;
            uploadInfo.mCurrentTime = curTime;
            uploadInfo.mLastTime = lastTime;
            mUploadInfoMap.put(contentId, uploadInfo);
            UploadServiceNotifier.instance().notifyUploadInfoUpdated();
        } else {
            sLogger.d("=======content id:" + contentId + " not in the infoMap");
        }
    }

    /**
     * Notifies listeners even when the id was not present.
     */
    public synchronized void removeUploadInfoByContentId(String contentId) {
        if (!TextUtils.isEmpty(contentId)) {
            mUploadInfoMap.remove(contentId);
            UploadServiceNotifier.instance().notifyUploadInfoUpdated();
        }
    }

    public void setAuthToken(String token) {
        mAuthToken = token;
    }

    /**
     * Records without a task id are dropped; a second record with the same task id replaces the
     * first.
     */
    public synchronized void addDownloadInfoMap(DownloadFileInfo downloadFileInfo) {
        if(downloadFileInfo!=null && !TextUtils.isEmpty(downloadFileInfo.taskid)) {
            mDownloadInfoMap.put(downloadFileInfo.taskid, downloadFileInfo);
        }
    }

    /**
     * The task id comes from the overridden getTaskId, so DlnaFileInfo and CloudFileInfo each use
     * their own scheme. The record must also match by name: filename "a" with fileext "mp4" gives
     * "a.mp4", and an empty ext leaves just "a". FileUtils.isAlias compares that name with
     * fileInfo.fileName. Any miss returns null.
     */
    public synchronized DownloadFileInfo getDownloadInfoMap(CloudFileInfo fileInfo) {
        if (fileInfo != null) {
            String taskid = fileInfo.getTaskId();
            if(!TextUtils.isEmpty(taskid)) {
                if (mDownloadInfoMap.containsKey(taskid)) {
                    DownloadFileInfo downloadInfo = mDownloadInfoMap.get(taskid);
                    if (downloadInfo != null) {
                        String localName = downloadInfo.filename + (!TextUtils.isEmpty(downloadInfo.fileext) ? "." + downloadInfo.fileext : "");
                        if (FileUtils.isAlias(fileInfo.fileName, localName)) {
                            return downloadInfo;
                        }
                    }
                }
            }
        }
        return null;
    }

    public synchronized void clearDownloadInfoMap() {
        mDownloadInfoMap.clear();
    }

    /**
     * Composite key for the recycle map; equals and hashCode use the same three fields, so entries
     * match only when id, full path and origin path all agree.
     */
    private class RecycleItemKey {
        private String mFileId;
        private String mFullPath;
        private String mOriginPath;

        public RecycleItemKey(String dataId, String fullPath, String originPath) {
            mFileId = dataId;
            mFullPath = fullPath;
            mOriginPath = originPath;
        }

        @Override
        public boolean equals(Object object) {
            boolean result = false;
            if (this == object) {
                result = true;
            } else if (object instanceof RecycleItemKey) {
                RecycleItemKey that = (RecycleItemKey) object;
                result = (Utils.strEquals(this.mFileId, that.mFileId) && Utils.strEquals(this.mFullPath, that.mFullPath) && Utils.strEquals(this.mOriginPath, that.mOriginPath));
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Fields are combined in a different order than the constructor takes them, which is
            // harmless because the order is fixed and equals compares all three fields.
            int hash = LangUtils.HASH_SEED;
            hash = LangUtils.hashCode(hash, this.mFullPath);
            hash = LangUtils.hashCode(hash, this.mOriginPath);
            hash = LangUtils.hashCode(hash, this.mFileId);
            return hash;
        }
    }
}
