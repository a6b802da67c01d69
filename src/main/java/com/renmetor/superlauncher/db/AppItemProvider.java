/*
 * Serves the app_badge and app_item SQLite tables, matching URIs under two authorities. Each
 * operation maps the URI to a table with switchTable and gets the database from getDb; writes go
 * through private helpers that wrap the statement in its own transaction, and row URIs ending in a
 * number add an _id condition. Errors are logged and turned into null or 0, except that a failed
 * insert throws SQLException and getType throws for unknown URIs. Only badge changes are sent to
 * observers.
 */
package com.renmetor.superlauncher.db;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.renmetor.superlauncher.util.LetvLog;

import java.util.ArrayList;

public class AppItemProvider extends ContentProvider {

	/**
	 * Static, so database opening is serialized across every instance of this provider.
	 */
	private static Object sLock = new Object();
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	public static final int TABLE_APP_BADGE = 0x00;
	public static final int ITEM_APP_BADGE = 0x01;
	public static final int TABLE_APP_ICON = 0x02;
	public static final int ITEM_APP_ICON = 0x66;
	static {
		mUriMatcher.addURI("com.renmetor.superlauncher.AppBadge", "app_badge", TABLE_APP_BADGE);
		mUriMatcher.addURI("com.renmetor.superlauncher.AppBadge", "app_badge/#", ITEM_APP_BADGE);
		mUriMatcher.addURI("com.renmetor.superlauncher.AppItem", "app_item", TABLE_APP_ICON);
		mUriMatcher.addURI("com.renmetor.superlauncher.AppItem", "app_item/#", ITEM_APP_ICON);
	}

	private T2LauncherDBHelper mOpenHelper = null;

	@Override
	public boolean onCreate() {
		mOpenHelper = T2LauncherDBHelper.getInstance(getContext());
		return true;
	}

	/**
	 * Table URIs and row URIs map to the same table; an unmatched URI gives null, and callers then
	 * return null or 0 without touching the database.
	 */
	private String switchTable(Uri uri) {
		String result = null;
		switch (mUriMatcher.match(uri)) {
		case TABLE_APP_BADGE:
		case ITEM_APP_BADGE:
			result = "app_badge";
			break;
		case TABLE_APP_ICON:
		case ITEM_APP_ICON:
			result = "app_item";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Decides the base that insert appends a row id to. ITEM_APP_ICON and unmatched URIs give
	 * null, in which case insert returns null and sends no notification.
	 */
	private Uri switchUriBase(Uri uri) {
		Uri result = null;
		switch (mUriMatcher.match(uri)) {
		case TABLE_APP_BADGE:
			result = AppBadge.CONTENT_ID_URI_BASE;
			break;
		case ITEM_APP_BADGE:
			result = AppBadge.CONTENT_ID_URI_PATTERN;
			break;
		case TABLE_APP_ICON:
			result = AppItem.CONTENT_ID_URI_BASE;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Returns null instead of throwing when the helper is unset or opening fails; query and insert
	 * then return null, delete and update 0.
	 */
	private SQLiteDatabase getDb() {
		SQLiteDatabase db = null;
		try {
			synchronized (sLock) {
				if (mOpenHelper != null) {
					db = mOpenHelper.getReadableDatabase();
				}
			}
		} catch (SQLiteException e) {
			LetvLog.e("AppItemProvider", "unable to open database file!" + e);
		} catch (Exception e) {
			LetvLog.e("AppItemProvider", "get db fail!!" + e);
		}

		return db;
	}

	/**
	 * Runs the whole batch in one outer transaction. super.applyBatch calls this provider's
	 * insert, update and delete, whose own transactions nest inside it; if any operation throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls the batch back.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentProviderResult[] results = super.applyBatch(operations);
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		if (uri != null) {
			String tableName = switchTable(uri);
			if (tableName != null) {
				SQLiteDatabase db = getDb();
				if (db != null) {
					try {
						ret = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);
						if (ret != null) {
							// Registers the cursor for change notifications on this URI, so it is
							// told when notifyChange fires for badge URIs.
							ret.setNotificationUri(getContext().getContentResolver(), uri);
						}
					} catch (IllegalArgumentException e) {
						LetvLog.e("AppItemProvider", "Query SQL error:" + e);
					} catch (SQLiteException e) {
						LetvLog.e("AppItemProvider", "query database error!" + e);
					} catch (Exception e) {
						LetvLog.e("AppItemProvider", "query fail!" + e);
					}
				}
			}
		}
		return ret;
	}

	@Override
	public String getType(Uri uri) {
		switch (mUriMatcher.match(uri)) {
		case TABLE_APP_BADGE:
			return "vnd.android.cursor.dir/vnd.letv.app_badge";
		case ITEM_APP_BADGE:
			return "vnd.android.cursor.item/vnd.letv.app_badge";
		case TABLE_APP_ICON:
			return "vnd.android.cursor.dir/vnd.letv.app_icon";
		case ITEM_APP_ICON:
			return "vnd.android.cursor.item/vnd.letv.app_icon";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * Null uri or values, or an unmatched table, return null quietly. A rowId of 0 or less,
	 * including -1 from a failed insert, throws SQLException. On success the id, for example 7, is
	 * appended to the table's id base.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri ret = null;
		if ((uri != null) && (values != null)) {
			String tableName = switchTable(uri);
			if (tableName != null) {
				SQLiteDatabase db = getDb();
				if (db != null) {
					long rowId = insert(values, tableName, db);
					if (rowId > 0) {
						Uri baseUri = switchUriBase(uri);
						if (baseUri != null) {
							ret = ContentUris.withAppendedId(baseUri, rowId);
							notifyChange(uri);
						}
					} else
						throw new SQLException("Failed to insert row into " + uri);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns -1 both when db.insert reports failure and when it throws, since the catch falls
	 * through to the final return.
	 */
	private long insert(ContentValues values, String table, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			long s = db.insert(table, null, values);
			db.setTransactionSuccessful();
			return s;
		} catch (Exception e) {
			LetvLog.d("AppItemProvider", "insert fail!", e);
		} finally {
			db.endTransaction();
		}
		return -1;
	}

	/**
	 * For row URIs the id is joined to the caller's clause: app_badge/5 with where "msgCount = 0"
	 * becomes "(_id = 5) AND (msgCount = 0)". AppBadge._ID is the BaseColumns name, shared by both
	 * tables. Observers are notified even when nothing was deleted.
	 */
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int ret = 0;
		if (uri != null) {
			String tableName = switchTable(uri);
			if (tableName != null) {
				SQLiteDatabase db = getDb();
				if (db != null) {
					switch (mUriMatcher.match(uri)) {
					case ITEM_APP_BADGE:
					case ITEM_APP_ICON:
						where = DatabaseUtils.concatenateWhere(AppBadge._ID + " = " + ContentUris.parseId(uri), where);
						ret = delete(where, selectionArgs, tableName, db);
						break;
					default:
						ret = delete(where, selectionArgs, tableName, db);
						break;
					}
					notifyChange(uri);
				}
			}
		}
		return ret;
	}

	/**
	 * Catches only SQLException and reports it as 0 rows deleted; the transaction then ends
	 * without being marked successful.
	 */
	private int delete(String where, String[] selectionArgs, String table, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			int s = db.delete(table, where, selectionArgs);
			db.setTransactionSuccessful();
			return s;
		} catch (SQLException e) {
			LetvLog.d("AppItemProvider", "delete fail!", e);
		} finally {
			db.endTransaction();
		}
		return 0;
	}

	/**
	 * Same _id handling as delete; notifyChange runs even when no row changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int ret = 0;
		if (uri != null) {
			String tableName = switchTable(uri);
			if (tableName != null) {
				SQLiteDatabase db = getDb();
				if (db != null) {
					switch (mUriMatcher.match(uri)) {
					case ITEM_APP_BADGE:
					case ITEM_APP_ICON:
						where = DatabaseUtils.concatenateWhere(AppBadge._ID + " = " + ContentUris.parseId(uri), where);
						ret = update(values, where, whereArgs, tableName, db);
						break;
					default:
						ret = update(values, where, whereArgs, tableName, db);
						break;
					}
					notifyChange(uri);
				}
			}
		}
		return ret;
	}

	/**
	 * An SQLException is logged and counted as 0 rows updated, with the transaction left unmarked
	 * so it rolls back.
	 */
	private int update(ContentValues values, String where, String[] whereArgs, String table, SQLiteDatabase db) {
		db.beginTransaction();
		try {
			int s = db.update(table, values, where, whereArgs);
			db.setTransactionSuccessful();
			return s;
		} catch (SQLException e) {
			LetvLog.d("AppItemProvider", "update fail!" + e);
		} finally {
			db.endTransaction();
		}
		return 0;
	}

	/**
	 * Only badge URIs reach observers; app_item changes fall through without a notification.
	 */
	private void notifyChange(Uri uri) {
		switch (mUriMatcher.match(uri)) {
		case TABLE_APP_BADGE:
		case ITEM_APP_BADGE:
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case TABLE_APP_ICON:
		case ITEM_APP_ICON:
			break;
		default:
			break;
		}
	}
}
