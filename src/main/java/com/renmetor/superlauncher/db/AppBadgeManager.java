/*
 * Reads and writes per-app badge rows keyed by package and class name, through the ContentResolver
 * at AppBadge.CONTENT_URI. One process-wide instance keeps the Context it was first given. Each
 * method does nothing, or returns -1, when either name is empty, queries for a matching row first,
 * and closes the cursor in a finally block. Exceptions are printed and swallowed, so callers see
 * -1 or no change instead.
 */
package com.renmetor.superlauncher.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renmetor.superlauncher.receiver.AppBadgeReceiver;

public class AppBadgeManager {
	private static AppBadgeManager sInstance;
	private Context mContext;

	private AppBadgeManager(Context context) {
		mContext = context;
	}

	/**
	 * Creates the single instance lazily under a class lock; the context from the first call is
	 * kept and contexts passed later are ignored.
	 */
	public static AppBadgeManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (AppBadgeManager.class) {
				if (sInstance == null) {
					sInstance = new AppBadgeManager(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns msgCount from the first matching row, or -1 when a name is empty, no row matches,
	 * the cursor is null or the query throws.
	 */
	public int getAppUnreadMsgCount(String packageName, String className) {
		if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
			String selection = "packageName = ? and className = ?";
			String[] selectionArgs = new String[] { packageName, className };

			ContentResolver cResolver = mContext.getContentResolver();

			Cursor cursor = null;
			try {
				cursor = cResolver.query(AppBadge.CONTENT_URI, null, selection, selectionArgs, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int count = cursor.getInt(cursor.getColumnIndex("msgCount"));
					return count;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return -1;
	}

	/**
	 * Same lookup as the count method, but reads msgType; -1 covers the same empty, missing and
	 * error cases.
	 */
	public int getAppUnreadMsgType(String packageName, String className) {
		if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
			String selection = "packageName = ? and className = ?";
			String[] selectionArgs = new String[] { packageName, className };

			ContentResolver cResolver = mContext.getContentResolver();

			Cursor cursor = null;
			try {
				cursor = cResolver.query(AppBadge.CONTENT_URI, null, selection, selectionArgs, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					int type = cursor.getInt(cursor.getColumnIndex("msgType"));
					return type;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
		return -1;
	}

	/**
	 * Upsert: the query only decides between update and insert. appBadgeMsg must be non-null,
	 * since its fields are read before any check.
	 */
	public void updateAppBadgeMsg(AppBadgeReceiver.AppBadgeMessage appBadgeMsg) {
		if (!TextUtils.isEmpty(appBadgeMsg.packageName) && !TextUtils.isEmpty(appBadgeMsg.className)) {
			String selection = "packageName = ? and className = ?";
			String[] selectionArgs = new String[] { appBadgeMsg.packageName, appBadgeMsg.className };
			ContentResolver cResolver = mContext.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = cResolver.query(AppBadge.CONTENT_URI, null, selection, selectionArgs, null);
				if (cursor != null && cursor.getCount() > 0) {
					ContentValues cv = new ContentValues();
					cv.put("msgType", appBadgeMsg.msgType);
					cv.put("msgCount", appBadgeMsg.msgCount);
					// Reuses the lookup selection, so every row with this package and class gets
					// the new type and count.
					cResolver.update(AppBadge.CONTENT_URI, cv, selection, selectionArgs);
				} else {
					// A new row needs both key names as well as the message fields, since there is
					// no existing row to carry them.
					ContentValues cv = new ContentValues();
					cv.put("packageName", appBadgeMsg.packageName);
					cv.put("className", appBadgeMsg.className);
					cv.put("msgType", appBadgeMsg.msgType);
					cv.put("msgCount", appBadgeMsg.msgCount);
					cResolver.insert(AppBadge.CONTENT_URI, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
	}

	/**
	 * Queries first and deletes only when a matching row exists; with no match nothing is written.
	 */
	public void deleteAppBadgeMsg(String packageName, String className) {
		if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
			String selection = "packageName = ? and className = ?";
			String[] selectionArgs = new String[] { packageName, className };
			ContentResolver cResolver = mContext.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = cResolver.query(AppBadge.CONTENT_URI, null, selection, selectionArgs, null);
				if (cursor != null && cursor.getCount() > 0) {
					cResolver.delete(AppBadge.CONTENT_URI, selection, selectionArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}
		}
	}
}
