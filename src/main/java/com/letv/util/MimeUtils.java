/*
 * Maps lower-case file extensions to MIME type strings in one static table. The table is filled
 * once, when the class loads. A lookup lower-cases the given extension with the US locale and
 * reads the table. Class initialisation finishes the static block before any caller can reach
 * guessMimeTypeFromExtension, so the table is always full when read.
 */
package com.letv.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The suite's table from file extension to MIME type. Subtitle files get the type
 * "subtitle/<extension>".
 */
public class MimeUtils {

    /**
     * Keyed by lower-case extension without its dot. It is written only from the static block and
     * afterwards only read.
     */
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    /**
     * Maps every given extension to the one type. If an extension is added twice, the type from
     * the last call wins, because put overwrites.
     */
    private static void add(String type, String... extensions) {
        for (String extension : extensions) {
            TYPES.put(extension, type);
        }
    }

    static {
        add("video/mp4", "mp4", "m4v", "f4v");
        add("video/x-matroska", "mkv");
        add("video/x-msvideo", "avi");
        add("video/3gpp", "3gp", "3gpp");
        add("video/mpeg", "mpg", "mpeg", "vob");
        add("video/mp2ts", "ts", "tp", "m2ts", "mts");
        add("video/x-ms-wmv", "wmv");
        add("video/x-ms-asf", "asf");
        add("video/x-flv", "flv");
        add("video/quicktime", "mov");
        add("video/webm", "webm");
        add("video/vnd.rn-realvideo", "rm", "rmvb");
        add("audio/mpeg", "mp3");
        add("audio/mp4", "m4a", "aac");
        add("audio/x-wav", "wav");
        add("audio/x-ms-wma", "wma");
        add("audio/flac", "flac");
        add("audio/ogg", "ogg");
        add("audio/ape", "ape");
        add("audio/amr", "amr");
        add("audio/midi", "mid", "midi");
        add("image/jpeg", "jpg", "jpeg");
        add("image/png", "png");
        add("image/gif", "gif");
        add("image/bmp", "bmp");
        add("image/webp", "webp");
        add("text/plain", "txt", "log");
        add("text/html", "htm", "html");
        add("text/xml", "xml");
        add("application/pdf", "pdf");
        add("application/msword", "doc");
        add("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx");
        add("application/vnd.ms-excel", "xls");
        add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx");
        add("application/vnd.ms-powerpoint", "ppt");
        add("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx");
        add("application/zip", "zip");
        add("application/x-rar-compressed", "rar");
        add("application/vnd.android.package-archive", "apk");
        for (String subtitle : new String[]{"srt", "ass", "ssa", "smi", "sami", "sub", "lrc"}) {
            add("subtitle/" + subtitle, subtitle);
        }
    }

    /**
     * The type for an extension given without its dot, in any case; null when it is unknown.
     */
    public static String guessMimeTypeFromExtension(String extension) {
        if (extension == null) {
            return null;
        }
        // Locale.US keeps case folding independent of the device language, so "MKV" or "Mp4" still
        // finds "mkv" or "mp4". Under a Turkish default locale "AVI" would lower to "avı" and miss
        // the key. An extension passed with its dot, such as ".mp4", finds nothing and gives null.
        return TYPES.get(extension.toLowerCase(Locale.US));
    }
}
