/*
 * Finds a file's media type code and MIME type. It first asks the platform's
 * android.media.MediaFile class through reflection. When that gives nothing, it falls back to a
 * MIME type guessed from the file extension, which it maps to its own video, audio or image codes.
 * The is*FileType checks accept these own codes and also ask the platform through reflection. Any
 * reflection failure is printed and swallowed, so each method falls back to its default rather
 * than throwing.
 */
package com.letv.util;

import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MediaFileUtil {
    /**
     * Returns null for a directory. Otherwise returns what MediaFile.getFileType gives for the
     * path, or, where that is nothing, the video, audio or image type its extension names (null
     * for other files).
     */
    public static MediaFileType getMediaFileType(String path) {
        Object mediaFileTypeObj = null;
        try {
            File videoFile = new File(path);
            // A directory returns null before any platform lookup or extension guess is tried.
            if (videoFile.isDirectory()) {
                Log.w("MediaFileUtil", "Ignore, " + path + " is a directory !");
                return null;
            } else {
                // A missing class or method, or a failing invoke, lands in the catch below and
                // leaves mediaFileTypeObj null, so the extension fallback runs instead.
                Class<?> mediaFileClz = Class.forName("android.media.MediaFile");
                Method m = ReflectionUtils.findMethod(mediaFileClz, "getFileType", new Class[]{String.class});
                mediaFileTypeObj = m.invoke(null, new Object[]{path});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mediaFileTypeObj != null) {
            // A platform result is unpacked by reflective field reads. A failed read yields -1 or
            // a null MIME type, not an exception.
            return new MediaFileType(getFileTypeFromMediaFileType(mediaFileTypeObj),
                    getMimeTypeFromMediaFileType(mediaFileTypeObj));
        }
        // Systems whose MediaFile knows no types get them from the file's extension.
        int dot = path.lastIndexOf('.');
        // The extension is the text after the last dot, e.g. "a.b.mkv" gives "mkv". A path with no
        // dot gets no MIME guess and ends as null.
        String mime = dot < 0 ? null : MimeUtils.guessMimeTypeFromExtension(path.substring(dot + 1));
        if (mime == null) {
            return null;
        }
        // Only the MIME prefix decides, e.g. "audio/mpeg" maps to TYPE_AUDIO, while "text/plain"
        // maps to -1 and so returns null.
        int type = mime.startsWith("video/") ? TYPE_VIDEO : mime.startsWith("audio/") ? TYPE_AUDIO
                : mime.startsWith("image/") ? TYPE_IMAGE : -1;
        return type < 0 ? null : new MediaFileType(type, mime);
    }

    /** Type codes of the extension fallback, apart from those of android.media.MediaFile. */
    private static final int TYPE_VIDEO = 10001;
    private static final int TYPE_AUDIO = 10002;
    private static final int TYPE_IMAGE = 10003;

    /** A file's media type: its type code and its MIME type. */
    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        public MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }

    /**
     * Returns -1 for null input or any reflection failure. Values of this class are read directly,
     * and anything else is treated as a platform MediaFileType whose int field fileType is read
     * reflectively.
     */
    public static int getFileTypeFromMediaFileType(Object mediaFileTypeObj) {
        int result = -1;
        try {
            if (mediaFileTypeObj == null) {
                Log.w("MediaFileUtil", "Ignore, MediaFileTypeObj is Null!! ");
            } else if (mediaFileTypeObj instanceof MediaFileType) {
                result = ((MediaFileType) mediaFileTypeObj).fileType;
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
     * A null argument fails the instanceof test; Field.get on an instance field with null throws,
     * the catch prints it, and null is returned.
     */
    public static String getMimeTypeFromMediaFileType(Object mediaFileTypeObj) {
        String result = null;
        if (mediaFileTypeObj instanceof MediaFileType) {
            return ((MediaFileType) mediaFileTypeObj).mimeType;
        }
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
     * True for this class's TYPE_AUDIO without asking the platform, because || skips the invoke.
     * For other codes the platform decides, and a failed lookup or invoke leaves the result false.
     */
    public static boolean isAudioFileType(int fileType) {
        boolean bool = fileType == TYPE_AUDIO;
        try {
            Class<?> mediaFileClz = Class.forName("android.media.MediaFile");
            Method m = ReflectionUtils.findMethod(mediaFileClz, "isAudioFileType", new Class[]{Integer.TYPE});
            bool = bool || ((Boolean) m.invoke(null, new Object[]{Integer.valueOf(fileType)})).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * Same pattern as isAudioFileType: TYPE_VIDEO matches locally, other codes go to the
     * platform's isVideoFileType, and failures give false.
     */
    public static boolean isVideoFileType(int fileType) {
        boolean bool = fileType == TYPE_VIDEO;
        try {
            Class<?> mediaFileClz = Class.forName("android.media.MediaFile");
            Method m = ReflectionUtils.findMethod(mediaFileClz, "isVideoFileType", new Class[]{Integer.TYPE});
            bool = bool || ((Boolean) m.invoke(null, new Object[]{Integer.valueOf(fileType)})).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }

    /**
     * Same pattern again: TYPE_IMAGE matches locally, other codes go to the platform's
     * isImageFileType, and failures give false.
     */
    public static boolean isImageFileType(int fileType) {
        boolean bool = fileType == TYPE_IMAGE;
        try {
            Class<?> mediaFileClz = Class.forName("android.media.MediaFile");
            Method m = ReflectionUtils.findMethod(mediaFileClz, "isImageFileType", new Class[]{Integer.TYPE});
            bool = bool || ((Boolean) m.invoke(null, new Object[]{Integer.valueOf(fileType)})).booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bool;
    }
}
