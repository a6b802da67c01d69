/*
 * One subtitle cue: start and end in milliseconds, plus its display text.
 */
package com.renmetor.videoplayer.subtitle;

public class SubtitleElement {
    public long startTime;
    public long endTime;
    public String text;

    @Override
    public String toString() {
        return startTime + "-" + endTime + " : " + text;
    }
}
