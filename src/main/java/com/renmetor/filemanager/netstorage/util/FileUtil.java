/*
 * Static helpers for the network-storage screens. They guess MIME types from file extensions, hash
 * strings into MD5 task ids, and build intents for the video player, the download-disk chooser and
 * SmbService. They also reshape and escape remote paths. Listing code passes mixed lists of
 * FileInfo, SmbFileWraper, FTPFile, FTPFileWraper and UPnP Item entries to getSortList and
 * getScreeningList. Those methods read the user's sort and filter choices from the package-named
 * SharedPreferences and return reordered or filtered lists. Both list paths classify each entry by
 * testing its runtime type. getSubPath produces the path forms that NetDownloadContainer later
 * decodes.
 */
package com.renmetor.filemanager.netstorage.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.letv.util.MimeUtils;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.netstorage.entity.FTPFileWraper;
import com.renmetor.filemanager.netstorage.entity.SmbFileWraper;
import com.renmetor.filemanager.netstorage.network.Item;
import com.renmetor.filemanager.netstorage.network.UpnpUtil;
import com.renmetor.filemanager.netstorage.service.SmbService;
import com.renmetor.filemanager.util.FileIconHelper;
import com.renmetor.filemanager.util.FileSortHelper;

import it.sauronsoftware.ftp4j.FTPFile;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FileUtil
{
    public static HashMap<String, String> mFtpFilePath = new HashMap<String, String>();

    /**
     * Holds the MIME type found by the last getFileType call; each call overwrites it.
     */
    private static String type = "*/*";

    public static String ip = "127.0.0.1";
    public static String deviceDMRUDN = "0";
    public static String deviceDMSUDN = "0";
    public static int port = 5977;

    public static String getFileType(String uri)
    {
        // The extension is the text after the last dot. With no dot, lastIndexOf gives -1, so the
        // whole string is used, e.g. "README" is looked up as "readme". The guessed type is both
        // returned and kept in type.
        String ex = uri.substring(uri.lastIndexOf(".") + 1, uri.length());
        type = MimeUtils.guessMimeTypeFromExtension(ex.toLowerCase());
        return type;
    }

    /**
     * The package name and the URL are hashed together, so the same URL requested from two
     * packages yields two different task ids.
     */
    public static String buildTaskId(String packageName, String fileUrl)
    {
        return getMd5(packageName + fileUrl);
    }

    /**
     * Returns the lowercase hex MD5 of the string's GBK bytes, 32 characters for the 16-byte
     * digest, or null if getting the digest or encoding the string throws.
     */
    public static String getMd5(String inStr)
    {
        MessageDigest md5 = null;
        String result = null;
        try
        {
            md5 = MessageDigest.getInstance("MD5");
            byte[] tmp = md5.digest(inStr.getBytes("GBK"));
            // Each digest byte becomes two hex characters, so the capacity is twice the byte
            // count.
            StringBuilder ret = new StringBuilder(tmp.length << 1);
            for (int i = 0; i < tmp.length; i++)
            {
                // The & 0xf mask drops the sign bits a negative byte keeps after the shift. For
                // byte 0xA3 (-93), >> 4 gives -6, masking gives 10, written as 'a', and the low
                // nibble gives '3'.
                ret.append(Character.forDigit((tmp[i] >> 4) & 0xf, 16));
                ret.append(Character.forDigit(tmp[i] & 0xf, 16));
            }
            result = ret.toString();
        }
        catch (Exception e)
        {

        }
        return result;
    }

    /**
     * 大文件下载
     */
    public static void downloadLargeFile(Activity ac, long fileSize, String fileName,
            int requestCode)
    {
        try
        {
            // Asks whichever activity handles this action to pick storage for a file of this size
            // and name. Its answer returns to ac's onActivityResult under requestCode. If no
            // activity handles the action, the exception is only printed and no result arrives.
            Intent in = new Intent();
            in.setAction("com.letv.downloads.CHOOSE_DISK");
            in.putExtra("com.letv.downloads.EXTRA_FILE_SIZE", fileSize);
            in.putExtra("com.letv.downloads.EXTRA_FILE_NAME", fileName);
            ac.startActivityForResult(in, requestCode);
        }
        catch (ActivityNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Launches the intent from getVideoIntent without a data URI; the seven-argument overload can
     * attach one.
     */
    public static void startVideo(Context context, Serializable current, Serializable list,
            boolean seekable, String smbParent)
    {
        Intent it = getVideoIntent(context, current, list, seekable, smbParent);
        context.startActivity(it);
    }
    
    /**
     * Targets the player activity by class name inside the caller's own package, since
     * ComponentName(context, name) takes the package from the context. The current item and the
     * whole list travel as serializable extras, together with the seekable flag and the caller's
     * package name.
     */
    public static Intent getVideoIntent(Context context, Serializable current, Serializable list,
            boolean seekable, String smbParent) {
        Intent it = new Intent(Intent.ACTION_VIEW);
        ComponentName componentName = new ComponentName(context,
                "com.renmetor.videoplayer.VideoPlayerMainActivity");
        it.setComponent(componentName);
        Bundle b = new Bundle();
        b.putSerializable("videobean", current);
        b.putSerializable("videolist", list);
        // The SMB parent extra is left out entirely when smbParent is null.
        if (smbParent!=null) {
            it.putExtra("smb_parent_path", smbParent);
        }
        it.putExtra("seekable", seekable);
        it.putExtra("package", context.getPackageName());
        it.putExtras(b);
        return it;
    }

    public static void startVideo(Context context, Serializable current, Serializable list,
            boolean seekable, String smbParent, Uri data, String type)
    {
        Intent it = getVideoIntent(context, current, list, seekable, smbParent);
        // Data and type are set only as a pair. If either is null, the intent goes out without a
        // data URI.
        if (data!=null && type!=null) {
            it.setDataAndType(data, type);
        }
        context.startActivity(it);
    }
    public static ArrayList getSortList(Context context, ArrayList list, boolean isLocal) {
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),
                Activity.MODE_PRIVATE);
        // 默认为5
        int sortType = sp.getInt("type_sort", 5);

        // For non-local lists the stored choice may be replaced before sorting; see getSortFlag.
        int newType = getSortFlag(sortType, isLocal);
        
        list = getSortList(list, newType);
        return list;
    }
    /**
     * Maps a stored sort type to the one applied. For non-local lists, 1 and 2 become 5, e.g. (2,
     * false) returns 5 while (2, true) returns 2. Every other value passes through unchanged.
     */
    public static int getSortFlag(int sortType, boolean isLocal) {
        if (!isLocal) {
            if (sortType==1 ||
                sortType==2) {
                return 5;
            }
        }
       return sortType;
    }

    /**
     * 获取排序后的list
     * 
     * @param list
     *            排序前的list
     * @param sortType
     *            排序方式
     */
    private static ArrayList getSortList(ArrayList list, int sortType) {

        // FileSortHelper is a shared instance whose comparator follows the last setSortMethog
        // call. Each sort below therefore sets the method right before fetching the comparator.
        FileSortHelper sortInstance = FileSortHelper.getInstance();
        ArrayList folderList = new ArrayList();
        ArrayList fileList = new ArrayList();

        // Sorting works on a copy, so the caller's list keeps its order. Sort types outside 1 to 6
        // reach default and return the unsorted copy.
        ArrayList newList = new ArrayList();
        newList.addAll(list);

        switch (sortType) {
        // 6 is the name order of 5 reversed. Likewise 2 reverses 1, and 4 reverses only the file
        // part of 3.
        case 6:
        case 5:
            sortInstance.setSortMethog(FileSortHelper.SortMethod.name);
            Collections.sort(newList, sortInstance.getComparator());
            if (sortType == 6) {
                Collections.reverse(newList);
            }
            break;
        case 2:
        case 1:
            sortInstance.setSortMethog(FileSortHelper.SortMethod.date);
            Collections.sort(newList, sortInstance.getComparator());
            if (sortType == 2) {
                Collections.reverse(newList);
            }
            break;
        case 4:
        case 3:
            // 如果不是时间排序分离文件和文件夹
            boolean isDir = false;
            // Each source type reports folders its own way: FTPFile compares its type code with
            // TYPE_DIRECTORY, and UPnP items ask UpnpUtil.
            for (int i = 0; i < newList.size(); i++) {
                Object tmp = newList.get(i);

                if (tmp instanceof FileInfo) {
                    FileInfo f = (FileInfo) tmp;
                    isDir = f.isDir();
                } else
                    if (tmp instanceof SmbFileWraper) {
                        SmbFileWraper smbFile = (SmbFileWraper) tmp;
                        isDir = smbFile.isDirctory();
                    } else
                        if (tmp instanceof FTPFile) {
                            FTPFile ftpFile = (FTPFile) tmp;
                            isDir = ftpFile.getType() == ftpFile.TYPE_DIRECTORY;
                        } else
                            if (tmp instanceof Item) {
                                Item item = (Item) tmp;
                                isDir = UpnpUtil.isFolder(item);
                            } else
                                if (tmp instanceof FTPFileWraper) {
                                    FTPFileWraper ftpFile = (FTPFileWraper) tmp;
                                    isDir = ftpFile.isDirctory();
                                }

                if (isDir) {
                    folderList.add(tmp);
                } else {
                    fileList.add(tmp);
                }
            }

            // 对文件按照大小升序/降序排列
            sortInstance.setSortMethog(FileSortHelper.SortMethod.size);
            Collections.sort(fileList, sortInstance.getComparator());
            if (sortType == 4) {
                Collections.reverse(fileList);
            }

            // 文件夹按照名称排序
            sortInstance.setSortMethog(FileSortHelper.SortMethod.name);
            Collections.sort(folderList, sortInstance.getComparator());

            // Rebuilds the copy with all folders first, name-sorted for both 3 and 4, then the
            // size-sorted files. For example, [b.txt, dirB, a.mp4, dirA] with type 3 becomes the
            // two folders in name order followed by the two files in size order.
            newList.clear();
            newList.addAll(folderList);
            newList.addAll(fileList);

            break;
        default:
            break;
        }

        return newList;
    }

    public static ArrayList getScreeningList(Context context,
            ArrayList list) {
        // The filter choice is read from "type_screening" in the package-named preferences and
        // then applied by the private overload.
        SharedPreferences sp = context.getSharedPreferences(context.getPackageName(),
                Activity.MODE_PRIVATE);
        // 默认所有
        int screeningType = sp.getInt("type_screening", 1);

        list = getScreeningList(list, screeningType);

        return list;
    }

    /**
     * 获取筛选后的list
     * 
     * @param list
     *            筛选前的list
     * @param screeningType
     *            筛选方式
     */
    private static ArrayList getScreeningList(ArrayList list, int screeningType) {
        // Type 1 returns the caller's own list rather than a copy. Types 2 to 5 build a new list
        // keeping folders plus videos, pictures, music or APKs respectively.
        if (screeningType != 1) {

            ArrayList newList = new ArrayList();
            String name = null;
            boolean isDir = false;
            boolean isTrue = false;
            boolean isAudio = false;
            boolean isVideo = false;
            boolean isImage = false;
            // For FileInfo and both wrappers the name is the path, but for FTPFile it is the bare
            // name. UPnP items set no name and are matched through the isAudio, isVideo and
            // isImage flags instead.
            for (int i = 0; i < list.size(); i++) {
                Object tmp = list.get(i);

                if (tmp instanceof FileInfo) {
                    FileInfo f = (FileInfo) tmp;
                    name = f.filePath;
                    isDir = f.isDir();
                } else
                    if (tmp instanceof SmbFileWraper) {
                        SmbFileWraper smbFile = (SmbFileWraper) tmp;
                        name = smbFile.getPath();
                        isDir = smbFile.isDirctory();
                    } else
                        if (tmp instanceof FTPFile) {
                            FTPFile ftpFile = (FTPFile) tmp;
                            name = ftpFile.getName();
                            isDir = ftpFile.getType() == ftpFile.TYPE_DIRECTORY;
                        } else
                            if (tmp instanceof Item) {
                                Item item = (Item) tmp;
                                isAudio = UpnpUtil.isAudioItem(item) == 1;
                                isVideo = UpnpUtil.isVideoItem(item) == 1;
                                isImage = UpnpUtil.isPictureItem(item) == 1;
                                isDir = UpnpUtil.isFolder(item);
                            } else
                                if (tmp instanceof FTPFileWraper) {
                                    FTPFileWraper ftpFile = (FTPFileWraper) tmp;
                                    name = ftpFile.getPath();
                                    isDir = ftpFile.isDirctory();
                                }

                // The category is derived from the name or path by FileIconHelper. The cases below
                // combine it with the UPnP flags, so either source can admit an entry.
                FileIconHelper.FileCategory filecat = FileIconHelper
                        .getCategoryFromPath(name);
                // 如果是文件夹，都添加进去
                if (isDir) {
                    newList.add(tmp);
                }

                // Case 5 has no UPnP flag, so it relies on the path category alone.
                switch (screeningType) {
                case 2:
                    isTrue = (filecat == FileIconHelper.FileCategory.VIDEO || isVideo);
                    if (isTrue) {
                        newList.add(tmp);
                    }
                    break;
                case 3:
                    isTrue = (filecat == FileIconHelper.FileCategory.PICTURE || isImage);
                    if (isTrue) {
                        newList.add(tmp);
                    }
                    break;
                case 4:
                    isTrue = (filecat == FileIconHelper.FileCategory.MUSIC || isAudio);
                    if (isTrue) {
                        newList.add(tmp);
                    }
                    break;
                case 5:
                    if (filecat == FileIconHelper.FileCategory.APK) {
                        newList.add(tmp);
                    }
                    break;
                default:
                    break;
                }
            }

            return newList;
        }

        return list;
    }

    public static String getSubPath(int typeFlag, String path)
    {  
        String subPath = path;

        if (subPath == null)
        {
            return "";
        }

        // SMB
        if (1 == typeFlag)
        {
            // The first "smb" anywhere in the string marks the start. Without one, the whole path
            // is kept but still has "://" replaced.
            int index = path.indexOf("smb");
            if (index != -1)
            {
                subPath = path.substring(index);
            }
            subPath = subPath.replace("://", "/");
        }
        // FTP
        else if (2 == typeFlag)
        {
            int index = path.indexOf("ftp");
            if (index != -1)
            {
                subPath = path.substring(index);
            }
            subPath = subPath.replace("://", "=");
        }

        return subPath;
    }

    public static void showDownloadDilaog(Context mContext, String fileName, String url,
            boolean isPrivate)
    {
        // Private downloads get a fixed confirmation text; other downloads get a message formatted
        // with the file name.
        if (isPrivate)
        {
            Toast
                    .makeText(mContext,
                            mContext.getString(R.string.toast_add_download_success),
                            Toast.LENGTH_SHORT).show();
        }
        else
        {
            Toast
                    .makeText(
                            mContext,
                            String.format(
                                    mContext.getString(R.string.download_success), fileName),
                            Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Dims the existing background instead of swapping it: alpha 255 when focused, 76 otherwise. A
     * view without a background is left as it is.
     */
    public static void lightFocus(View convertView, boolean isFouced) {
        Drawable d = convertView.getBackground();
        if (d != null) {
            if (isFouced) {
                d.setAlpha(255);
            } else {
                d.setAlpha(76);
            }
        }
    }
    
    /**
     * Start and stop build the same explicit intent for SmbService, so a stop matches a service
     * started here.
     */
    public static void startSmbService(Context context) {
        Intent intent = new Intent(context, SmbService.class);
        context.startService(intent);
    }
    
    public static void stopSmbService(Context context) {
        Intent intent = new Intent(context, SmbService.class);
        context.stopService(intent);
    }
    /**
     * Percent-encodes %, /, ?, &, = and #, e.g. "a/b?c=1" becomes "a%2Fb%3Fc%3D1". Null or empty
     * input gives "".
     */
    public static String escapeUrlString(String url) {
        String newUrl = "";
        if (url!=null && !url.isEmpty()) {
            // '%' must be escaped first so the escapes added below stay intact
            newUrl = url.replace("%", "%25")
            .replace("/", "%2F")
            .replace("?", "%3F")
            .replace("&", "%26")
            .replace("=", "%3D")
            .replace("#", "%23");
        }
        return newUrl;
    }
}
