/*
 * Reads and writes video play history and the playlist through a ContentResolver, using
 * VideoProvider's content URIs, and maps cursor rows to VideoBean objects. updateHistory is the
 * public write path: it updates a row by id and, if no row matches, falls back to the private
 * insertHistory. That insert stores the new row id back into the bean. queryFilePathFromUri turns
 * a media Uri into a file path by reading the MediaStore DATA column.
 */
package com.renmetor.videoplayer.db;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renmetor.videoplayer.bean.VideoBean;
import com.renmetor.videoplayer.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频播放历史数据库管理器
 * 
 */
public class DBManager {

	/**
	 * Every query, insert and update goes through this resolver, taken from the context at
	 * construction.
	 */
	private ContentResolver mContentResolver;
	private Context mContext;
	

	public DBManager(Context context) {
		mContentResolver = context.getContentResolver();
		mContext = context;
	}

	// 插入历史记录
	private Uri insertHistory(VideoBean video) {
		// uuid and filename are not written here; only the columns below reach the provider.
		ContentValues cv = new ContentValues();
		cv.put(VideoBean.PATH, video.path);
		cv.put(VideoBean.POSITION, video.position);
		cv.put(VideoBean.DURATION, video.duration);
		cv.put(VideoBean.DATE, video.date);
		cv.put(VideoBean.SUBTITLE, video.subtitle);
		cv.put(VideoBean.SUBTITLE_DELAY, video.subtitleDelay);
		cv.put(VideoBean.AUDIOTRACK, video.audioTrack);
		Uri uri = mContentResolver.insert(VideoProvider.HISTORY_CONTENT_URI,
				cv);
		// The id parsed from the returned Uri is written back into the bean, so a later
		// updateHistory on the same bean targets this row.
		video.id = ContentUris.parseId(uri);
		return uri;
	}

	// 从数据库查询整个播放列表
	public List<VideoBean> queryPlaylist() {
		List<VideoBean> videos = new ArrayList<VideoBean>();
		Cursor cursor = mContentResolver.query(
				VideoProvider.PLAYLIST_CONTENT_URI, null, null, null, null);

		// A null cursor gives an empty list, not null.
		if (cursor == null) {
			return videos;
		}
		// An empty cursor is closed and yields an empty list.
		if (cursor.getCount() == 0) {
			cursor.close();
			return videos;
		}
		int iPATH = cursor.getColumnIndexOrThrow(VideoBean.PATH);
		cursor.moveToFirst();
		int count = cursor.getCount();
		// Walks exactly count rows from the first row. Only path is filled in; the other fields
		// keep their VideoBean defaults, for example position -1.
		for (int i = 0; i < count; i++) {
			VideoBean video = new VideoBean();
			video.path = cursor.getString(iPATH);
			videos.add(video);
			cursor.moveToNext();
		}
		cursor.close();

		return videos;
	}

	// 从数据库查询整个历史播放记录
	public List<VideoBean> queryHistory() {
		List<VideoBean> videos = new ArrayList<VideoBean>();
		Cursor cursor = mContentResolver.query(
				VideoProvider.HISTORY_CONTENT_URI, null, null, null, null);

		if (cursor == null) {
			return videos;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return videos;
		}
		int iID = cursor.getColumnIndexOrThrow(VideoBean.ID);
		int iPATH = cursor.getColumnIndexOrThrow(VideoBean.PATH);
		int iPOSITION = cursor.getColumnIndexOrThrow(VideoBean.POSITION);
		int iDURATION = cursor.getColumnIndexOrThrow(VideoBean.DURATION);
		int iDATE = cursor.getColumnIndexOrThrow(VideoBean.DATE);
		int iSUBTITLE = cursor.getColumnIndexOrThrow(VideoBean.SUBTITLE);
		int iSUBTITLE_DELAY = cursor
				.getColumnIndexOrThrow(VideoBean.SUBTITLE_DELAY);
		int iAUDIOTRACK = cursor.getColumnIndexOrThrow(VideoBean.AUDIOTRACK);
		int iUUID = cursor.getColumnIndexOrThrow(VideoBean.UUID);
		cursor.moveToFirst();
		int count = cursor.getCount();
		for (int i = 0; i < count; i++) {
			VideoBean video = new VideoBean();
			video.id = cursor.getLong(iID);
			video.path = cursor.getString(iPATH);
			video.position = cursor.getInt(iPOSITION);
			video.duration = cursor.getInt(iDURATION);
			video.date = cursor.getLong(iDATE);
			video.subtitle = cursor.getString(iSUBTITLE);
			video.subtitleDelay = cursor.getInt(iSUBTITLE_DELAY);
			video.audioTrack = cursor.getInt(iAUDIOTRACK);
			video.uuid = cursor.getString(iUUID);
			// filename is not stored in the table; it is derived from the path on every read.
			video.filename = Utils.getFileName(video.path);

			videos.add(video);
			cursor.moveToNext();
		}
		cursor.close();

		return videos;
	}

	public String queryFilePathFromUri(Uri uri) {
		String path = null;
		// Only the DATA column is projected, because the path is the only value read.
		String[] proj = new String[] { MediaStore.Video.Media.DATA };
		Cursor cursor = mContentResolver.query(uri, proj, null, null, null);

		if (cursor == null) {
			return null;
		}
		int column_index;
		// If the column is missing, the cursor is closed before the exception is rethrown to the
		// caller.
		try {
			column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		} catch (IllegalArgumentException e) {
			cursor.close();
			throw e;
		}
		// A Uri that matches no rows yields null.
		if (cursor.getCount() < 1) {
			cursor.close();
			return null;
		}
		cursor.moveToFirst();
		path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	public int updateHistory(VideoBean video) {
		ContentValues cv = new ContentValues();
		cv.put(VideoBean.POSITION, video.position);
		cv.put(VideoBean.DURATION, video.duration);
		cv.put(VideoBean.DATE, video.date);
		cv.put(VideoBean.SUBTITLE, video.subtitle);
		cv.put(VideoBean.SUBTITLE_DELAY, video.subtitleDelay);
		cv.put(VideoBean.AUDIOTRACK, video.audioTrack);
		cv.put(VideoBean.PATH, video.path);
		// Matches by id. For example, a bean that was never saved has id 0; if no row has id 0,
		// the update count is 0, and the code below inserts it instead.
		String selection = VideoBean.ID + " = ?";
		String[] selectionArgs = { "" + video.id };
		int updated = mContentResolver.update(
				VideoProvider.HISTORY_CONTENT_URI, cv, selection, selectionArgs);
		if (updated == 0) {
			insertHistory(video);
			// After a fallback insert, 1 is reported, so callers see one affected row either way.
			updated = 1;
		}
		return updated;
	}
}
