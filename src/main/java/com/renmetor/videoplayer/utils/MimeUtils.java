package com.renmetor.videoplayer.utils;

/**
 * The player's name for the suite's extension-to-type table.
 */
public class MimeUtils {

    public static String guessMimeTypeFromExtension(String extension) {
        return com.letv.util.MimeUtils.guessMimeTypeFromExtension(extension);
    }
}
