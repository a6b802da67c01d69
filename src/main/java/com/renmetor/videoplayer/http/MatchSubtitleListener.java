/*
 * Callback for a subtitle match: receives the matched subtitle tracks or an error code.
 */
package com.renmetor.videoplayer.http;

import com.renmetor.videoplayer.bean.SubtitleTrackItem;

import java.util.List;

public interface MatchSubtitleListener {
    void onMatchedSubtitles(List<SubtitleTrackItem> matchedSubtitles);

    void onMatchedFailed(int errorCode);
}
