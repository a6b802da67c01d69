/*
 * Merges play history from two content providers into one list, newest first. The type bit mask
 * picks which sources to reload: bit 1 for the video player, bit 16 for the other provider. A
 * source that is not requested reuses the list cached in its static field from an earlier call.
 * The method is synchronized because those static lists are shared across calls.
 */
package com.renmetor.filemanager.ui.media.videohistory;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DataCenter {
    private static List<HistoryChild> mVideoPlayerHistory;
    private static List<HistoryChild> mLetvPlayerHistory;
    
    /**
     * Type 17 refreshes both sources; type 1 refreshes only the video player and reuses the last
     * other list. Returns null only when both cached lists are null.
     */
    public static synchronized List<HistoryChild> query(Context context, int type) {
        List<HistoryChild> result = new ArrayList<HistoryChild>();
        if ((type & 1) == 1) {
            mVideoPlayerHistory = getVideoPlayerHistory(context);
        }
        if ((type & 16) == 16) {
            mLetvPlayerHistory = getLetvPlayerHistory(context);
        }
        if (mVideoPlayerHistory == null) {
            if (mLetvPlayerHistory == null) {
                return null;
            }
            result.addAll(mLetvPlayerHistory);
        } else {
            result.addAll(mVideoPlayerHistory);
            if (mLetvPlayerHistory != null) {
                result.addAll(mLetvPlayerHistory);
            }      
        }
        // Sorts newest first using DateComparator.
        DateComparator comparator = new DateComparator();
        Collections.sort(result, comparator);
        
        return result;
    }
    
    /**
     * Returns null for both a null cursor and an empty cursor, never an empty list. Rows are
     * tagged type 1, matching the mask bit in query.
     */
    private static List<HistoryChild> getVideoPlayerHistory(Context context) {
        Cursor cursor = context.getContentResolver().query(
                VideoColumns.VideoPlayer.URI, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        int size = cursor.getCount();
        List<HistoryChild> list = null;
        if (size != 0) {
            cursor.moveToFirst();
            HistoryChild data = null;
            int idIndex = cursor.getColumnIndex("id");
            int dateIndex = cursor.getColumnIndex("date");
            int postionIndex = cursor.getColumnIndex("position");
            int durationIndex = cursor.getColumnIndex("duration");
            int pathIndex = cursor.getColumnIndex("path");
            list = new ArrayList<HistoryChild>();
            for (int i = 0; i < size; i++) {
                data = new HistoryChild();
                data.setID(cursor.getLong(idIndex));
                data.setDate(cursor.getLong(dateIndex));
                data.setPath(cursor.getString(pathIndex));
                data.setPosition(cursor.getInt(postionIndex));
                data.setDuration(cursor.getInt(durationIndex));
                data.setType(1);
                list.add(data);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return list;
    }
    
    /**
     * The date column is read as a string and parsed; a non-numeric value throws
     * NumberFormatException, and the finally block still closes the cursor. The name column fills
     * the path, so AsyncBitmapLoader works from that name. Rows are tagged type 16.
     */
    private static List<HistoryChild> getLetvPlayerHistory(Context context) {
        Cursor cursor = context.getContentResolver().query(
                VideoColumns.LetvPlayer.URI, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
        int size = cursor.getCount();
        List<HistoryChild> list = null;
        if (size != 0) {
            cursor.moveToFirst();
            HistoryChild data = null;
            int idIndex = cursor.getColumnIndex("videoId");
            int dateIndex = cursor.getColumnIndex("lastTime");
            int postionIndex = cursor.getColumnIndex("playTime");
            int durationIndex = cursor.getColumnIndex("duration");
            int imageIndex = cursor.getColumnIndex("image");
            int nameIndex = cursor.getColumnIndex("name");
            list = new ArrayList<HistoryChild>();
            for (int i = 0; i < size; i++) {
                data = new HistoryChild();
                data.setID(cursor.getInt(idIndex));
                data.setDate(Long.parseLong(cursor.getString(dateIndex)));
                data.setPath(cursor.getString(nameIndex));
                data.setImagePath(cursor.getString(imageIndex));
                data.setPosition(cursor.getLong(postionIndex));
                data.setDuration(cursor.getInt(durationIndex));
                data.setType(16);
                list.add(data);
                cursor.moveToNext();
            }
        }
        return list;
        } finally {
            cursor.close();
        }
    }
}
