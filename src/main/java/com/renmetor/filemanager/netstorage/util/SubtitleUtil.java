/*
 * Subtitle scoring data and helpers: tables pairing file suffixes and language tags with Integer
 * scores, a suffix list, a comparator that orders tracks by confidence, and a file-name body
 * extractor.
 */
package com.renmetor.filemanager.netstorage.util;

import com.renmetor.videoplayer.bean.SubtitleTrackItem;

import java.util.Comparator;

public class SubtitleUtil {

    // [0] = suffix
    // [1] = score
    public static final Object[][] SUFFIX = { { ".srt", 20 }, { ".lrc", 20 },
            { ".ssa", 15 }, { ".ass", 15 }, { ".smi", 10 }, { ".sami", 10 },
            { ".txt", 5 }, { ".sub", 1 }, };

    // [0] = lang
    // [1] = score
    public static final Object[][] LANGUAGE = { { ".chs", 20 }, { ".ch", 15 },
            { ".cht", 10 }, { ".eng", 5 }, { "", 10 }, };

    public static final String[] SUFFIX_S50 = { ".ssa", ".ass", ".srt", };

    public static class ComparatorScore implements
            Comparator<SubtitleTrackItem> {
        /**
         * Orders tracks by descending confidence. Equal confidences compare as 0, so a stable sort
         * such as Collections.sort keeps their input order.
         */
        public int compare(SubtitleTrackItem item1, SubtitleTrackItem item2) {
            int ret = 0;
            if (item1.confidence > item2.confidence) {
                ret = -1;
            } else if (item1.confidence < item2.confidence) {
                ret = 1;
            }
            return ret;
        }
    }

    /**
     * Returns everything before the last dot, e.g. "movie.chs.srt" gives "movie.chs". A name
     * without a dot gives "".
     */
    public static String getFilenameBody(String filename) {
        int dot = filename.lastIndexOf('.');
        String res = null;
        if ((dot > -1) && (dot < (filename.length()))) {
            res = filename.substring(0, dot);
        }else{
            res = "";
        }
        return res;
    }
}
