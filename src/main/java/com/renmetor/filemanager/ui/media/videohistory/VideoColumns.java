/*
 * Holds the content URIs of the two history providers that DataCenter queries; rows from
 * VideoPlayer are tagged type 1 and rows from LetvPlayer type 16.
 */
package com.renmetor.filemanager.ui.media.videohistory;

import android.net.Uri;

public class VideoColumns {

    public static class VideoPlayer {
        public static final Uri URI = Uri
                .parse("content://com.renmetor.videoplayer.db/history");
    }

    public static class LetvPlayer {
        public static final Uri URI = Uri
                .parse("content://com.renmetor.tv.provider.playhistory/historys");
    }

}
