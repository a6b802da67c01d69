/*
 * Process-wide record of network downloads: a set of remote URLs added for download, stored
 * decoded with a "://" scheme, and a map of finished downloads keyed by URL. The add methods undo
 * getSubPath's encodings, so hasDownloadItem only matches the decoded form.
 */
package com.renmetor.filemanager.netstorage.util;

import android.net.Uri;

import com.renmetor.filemanager.cloud.download.DownloadFileInfo;

import java.util.HashMap;
import java.util.HashSet;

/**
 * @hide 关于网盘下载容器
 */
public class NetDownloadContainer
{
    private HashSet<String> mDownloadContainer = null;
    private static NetDownloadContainer mContainer = null;
    private HashMap<String, DownloadFileInfo> mFinishedContainer = null;

    private NetDownloadContainer()
    {
        mDownloadContainer = new HashSet<String>();
        mFinishedContainer = new HashMap<String, DownloadFileInfo>();
    }

    /**
     * Lazily creates the single shared instance; the method lock stops two first calls from each
     * building a container.
     */
    public static synchronized NetDownloadContainer getInstance()
    {
        if (mContainer == null)
        {
            mContainer = new NetDownloadContainer();
        }
        return mContainer;
    }
    public void addFinishedItem(String url,DownloadFileInfo info){
        mFinishedContainer.put(url, info);
    }

    public boolean containsFinished(String url) {
        return mFinishedContainer.containsKey(url);
    }
    public void clearFinished() {
        mFinishedContainer.clear();
    }

    public void addSMBItem(String smbUrl) 
    {
        int index = 0;
        if (smbUrl.indexOf("smb")!=-1)
        {
            index = smbUrl.indexOf("smb");
        }
        String path = smbUrl.substring(index);
        path = Uri.decode(path).replace("smb/", "smb://");
        mDownloadContainer.add(path);
    }

    public void addDLNAItem(String smbUrl)
    {
        // DLNA URLs are stored exactly as given, without decoding.
        mDownloadContainer.add(smbUrl);
    }

    public void addFTPItem(String smbUrl)
    {
        String path = FileUtil.getSubPath(2,
                smbUrl);
        path = Uri.decode(path).replace("=", "://");
        mDownloadContainer.add(path);
    }

    public boolean hasDownloadItem(String smbUrl)
    {
        return mDownloadContainer.contains(smbUrl);
    }

    public boolean isDownloadEmpty()
    {
        return mDownloadContainer.size() == 0;
    }

    public void cleanDownloadContainer()
    {
        mDownloadContainer.clear();
    }
}
