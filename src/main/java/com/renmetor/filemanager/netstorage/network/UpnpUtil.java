/*
 * Static helpers that classify UPnP devices and content-directory items. A device is valid when
 * its type is exactly MediaServer:1 (ignoring case) and its description URL does not point at one
 * of this device's own network addresses. An item counts as a folder if its UPnP class contains
 * object.container. The audio, video and picture checks return 1 when the UPnP class names that
 * media kind. Otherwise they fall back to the resource URL with its query removed, look its media
 * type up through MediaFileUtil, and return -1 if that lookup gives no match.
 */
package com.renmetor.filemanager.netstorage.network;

import android.util.Log;

import com.letv.util.MediaFileUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.cybergarage.upnp.Device;

public class UpnpUtil {

    private static final String TAG = UpnpUtil.class.getSimpleName();

    /**
     * Filters out other device types and the local device's own server, e.g. a MediaServer whose
     * location host is this phone's Wi-Fi address.
     */
    public static boolean isValidDevice(Device device) {
        return isMediaServerDevice(device) && !isLocalIpAddress(device);
    }

    public static boolean isMediaServerDevice(Device device) {
        // Only version 1 matches; a type ending in MediaServer:2 returns false.
        return "urn:schemas-upnp-org:device:MediaServer:1".equalsIgnoreCase(device.getDeviceType());
    }

    public static boolean isFolder(Item item) {
        String objectClass = item.getObjectClass();
        // A substring match, so subclasses such as object.container.storageFolder also count.
        return objectClass != null && objectClass.contains("object.container");
    }

    public static int isAudioItem(Item item) {
        int mreturn = 1;
        boolean isValid = false;
        String objectClass = item.getObjectClass();

        if (null == objectClass || !objectClass.contains("object.item.audioItem")) {
            String path = item.getRes();
            Log.v(TAG, "isAudioItem path : " + path);
            // getRes() must be non-null here, because getSubPath calls lastIndexOf on it.
            Object mediaFileType = MediaFileUtil.getMediaFileType(getSubPath(path));
            if (null != mediaFileType) {
                isValid = MediaFileUtil.isAudioFileType(MediaFileUtil.getFileTypeFromMediaFileType(mediaFileType));
            }
            if (!isValid) {
                mreturn = -1;
            }
        }
        return mreturn;
    }

    public static int isVideoItem(Item item) {
        int mreturn = 1;
        boolean isValid = false;
        String objectClass = item.getObjectClass();

        // Same fallback as the audio check, but for the videoItem class and video file types.
        if (null == objectClass || !objectClass.contains("object.item.videoItem")) {
            String path = item.getRes();
            Log.v(TAG, "isVideoItem path : " + path);
            Object mediaFileType = MediaFileUtil.getMediaFileType(getSubPath(path));
            if (null != mediaFileType) {
                isValid = MediaFileUtil.isVideoFileType(MediaFileUtil.getFileTypeFromMediaFileType(mediaFileType));
            }
            if (!isValid) {
                mreturn = -1;
            }
        }
        return mreturn;
    }

    public static int isPictureItem(Item item) {
        int mreturn = 1;
        boolean isValid = false;
        String objectClass = item.getObjectClass();

        // Same fallback as the audio check, but for the imageItem class and image file types.
        if (null == objectClass || !objectClass.contains("object.item.imageItem")) {
            String path = item.getRes();
            Log.v(TAG, "isPictureItem path : " + path);
            Object mediaFileType = MediaFileUtil.getMediaFileType(getSubPath(path));
            if (null != mediaFileType) {
                isValid = MediaFileUtil.isImageFileType(MediaFileUtil.getFileTypeFromMediaFileType(mediaFileType));
            }
            if (!isValid) {
                mreturn = -1;
            }
        }
        return mreturn;
    }

    public static String getSubPath(String path) {
        // Cuts at the last '?'. For example, a/b.mp4?t=3 becomes a/b.mp4, and a string with no '?'
        // is returned whole.
        int index = path.lastIndexOf("?");
        if (index == -1) {
            index = path.length();
        }
        String subPath = path.substring(0, index);
        return subPath;
    }

    public static boolean isLocalIpAddress(Device device) {
        boolean isLocalIp = false;
        try {
            String addrip = device.getLocation();
            addrip = addrip.substring("http://".length(), addrip.length());
            isLocalIp = isLocalIpAddress(addrip.substring(0, addrip.indexOf(":")));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return isLocalIp;
    }

    /**
     * Compares the text against the host address of every non-loopback address on every interface
     * and returns true on the first exact string match. A SocketException while listing interfaces
     * leaves the result false.
     */
    public static boolean isLocalIpAddress(String checkip) {
        boolean ret = false;
        if (checkip != null) {
            try {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface intf = en.nextElement();
                    Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                    while (enumIpAddr.hasMoreElements()) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress()) {
                            String ip = inetAddress.getHostAddress().toString();
                            if (ip != null && checkip.equals(ip)) {
                                ret = true;
                                return ret;
                            }
                        }
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
        }
        return ret;
    }
}
