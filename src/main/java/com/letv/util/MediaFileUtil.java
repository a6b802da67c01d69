package com.letv.util;

import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches the hidden android.media.MediaFile class through reflection. Every method catches all
 * failures, prints the stack trace and returns its default value.
 */
public class MediaFileUtil {
    /**
     * Returns null for a directory or if the reflective call fails. Otherwise returns whatever
     * MediaFile.getFileType gives for the path.
     */
    public static Object getMediaFileType(String path) {
        Object mediaFileTypeObj = null;
        try {
            File videoFile = new File(path);
            if (videoFile.isDirectory()) {
                Log.w("MediaFileUtil", "Ignore, " + path + " is a directory !");
            } else {
                Class<?> mediaFileClz = Class.forName("android.media.MediaFile");
                Method m = ReflectionUtils.findMethod(mediaFileClz, "getFileType", new Class[]{String.class});
                mediaFileTypeObj = m.invoke(null, new Object[]{path});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaFileTypeObj;
    }

    /**
     * Returns -1 for a null argument or any reflection failure, so -1 also means "unknown".
     */
    public static int getFileTypeFromMediaFileType(Object mediaFileTypeObj) {
        int result = -1;
        try {
            if (mediaFileTypeObj == null) {
                Log.w("MediaFileUtil", "Ignore, MediaFileTypeObj is Null!! ");
            } else {
                Class<?> mediaFileTypeClz = Class.forName("android.media.MediaFile$MediaFileType");
                Field f = ReflectionUtils.findField(mediaFileTypeClz, "fileType", Integer.TYPE);
                result = f.getInt(mediaFileTypeObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * There is no null check here. A failed lookup or field read comes back as null.
     */
    public static String getMimeTypeFromMediaFileType(Object mediaFileTypeObj) {
        String result = null;
        try {
            Class<?> mediaFileTypeClz = Class.forName("android.media.MediaFile$MediaFileType");
            Field f = ReflectionUtils.findField(mediaFileTypeClz, "mimeType", String.class);
            result = (String) f.get(mediaFileTypeObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A reflection failure returns false, which looks the same as "not audio". The video and image
     * checks below work the same way.
     */
    public static boolean isAudioFileType(int fileType) {
        boolean bool = false;
        try {
            Class<?> mediaFileClz = Class.forName("android.media.MediaFile");
            Method m = ReflectionUtils.findMethod(mediaFileClz, "isAudioFileType", new Class[]{Integer.TYPE});
            bool = ((Boolean) m.invoke(null, new Object[]{Integer.valueOf(fileType)})).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    public static boolean isVideoFileType(int fileType) {
        boolean bool = false;
        try {
            Class<?> mediaFileClz = Class.forName("android.media.MediaFile");
            Method m = ReflectionUtils.findMethod(mediaFileClz, "isVideoFileType", new Class[]{Integer.TYPE});
            bool = ((Boolean) m.invoke(null, new Object[]{Integer.valueOf(fileType)})).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    public static boolean isImageFileType(int fileType) {
        boolean bool = false;
        try {
            Class<?> mediaFileClz = Class.forName("android.media.MediaFile");
            Method m = ReflectionUtils.findMethod(mediaFileClz, "isImageFileType", new Class[]{Integer.TYPE});
            bool = ((Boolean) m.invoke(null, new Object[]{Integer.valueOf(fileType)})).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }
}
