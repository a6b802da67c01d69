/*
 * Exposes two SQLite tables, history and playlist, through a content provider keyed by URI. The
 * static UriMatcher maps each table URI to a code (1 for history, 3 for playlist) and each table
 * URI with a trailing numeric id to another code (2 and 4). Every operation switches on that code
 * to pick the table and, for id URIs, builds a where clause from the id segment. onCreate opens
 * the writable database that all other methods share, so it must run first. Inserts, deletes and
 * updates notify content observers through the context's resolver.
 */
package com.renmetor.videoplayer.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.renmetor.videoplayer.bean.VideoBean;
import com.renmetor.videoplayer.utils.VideoLogger;

public class VideoProvider extends ContentProvider {

    /**
     * Base URI for the history table; its authority and path match the code 1 entry registered
     * below.
     */
    public static final Uri HISTORY_CONTENT_URI = Uri.parse("content://com.renmetor.videoplayer.db/history");
    private SQLiteDatabase mDatabase;
    private static final UriMatcher mUriMatcher;
    public static final Uri PLAYLIST_CONTENT_URI = Uri.parse("content://com.renmetor.videoplayer.db/playlist");
    /**
     * Passed to SQLiteHelper when onCreate opens the database and read only at that moment, so
     * changing it later does not affect an open provider.
     */
    public static int DATABASE_VERSION = 4;

    static {
        // NO_MATCH sends any URI outside these four patterns to the default branch of each switch.
        // The '#' wildcard matches only digits, so history/abc is not code 2.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI("com.renmetor.videoplayer.db", "history", 1);
        mUriMatcher.addURI("com.renmetor.videoplayer.db", "history/#", 2);
        mUriMatcher.addURI("com.renmetor.videoplayer.db", "playlist", 3);
        mUriMatcher.addURI("com.renmetor.videoplayer.db", "playlist/#", 4);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int del = 0;
        switch (mUriMatcher.match(uri)) {
            case 1:
                del = this.mDatabase.delete("history", selection,
                        selectionArgs);
                break;
            case 2:
                String pathSegment = (String) uri.getPathSegments().get(1);
                String where = VideoBean.ID + " = " + pathSegment;
                del = this.mDatabase.delete("history", where,
                        selectionArgs);
                break;
            case 3:
                del = this.mDatabase.delete("playlist", selection,
                        selectionArgs);
                break;
            case 4:
                String pathSegment2 = (String) uri.getPathSegments().get(1);
                String where2 = VideoBean.ID + " = " + pathSegment2;
                del = this.mDatabase.delete("playlist", where2,
                        selectionArgs);
                break;
            default:
                VideoLogger.w(getClass(), "delete failed");
                return 0;
        }
        // Observers of the given URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(
                uri, null);
        return del;
    }

    @Override
    public String getType(Uri uri) {
        String result;
        // Codes 1 and 3 describe a set of rows (dir), and codes 2 and 4 describe a single row
        // (item).
        switch (mUriMatcher.match(uri)) {
            case 1:
                result = "vnd.android.cursor.dir/com.renmetor.videoplayer.history";
                break;
            case 2:
                result = "vnd.android.cursor.item/com.renmetor.videoplayer.history";
                break;
            case 3:
                result = "vnd.android.cursor.dir/com.renmetor.videoplayer.playlist";
                break;
            case 4:
                result = "vnd.android.cursor.item/com.renmetor.videoplayer.playlist";
                break;
            default:
                VideoLogger.w(getClass(), "getType failed");
                return null;
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long result = 0;
        switch (mUriMatcher.match(uri)) {
            // Only the table URIs accept inserts. An id URI such as history/5 matches code 2 and
            // is refused by the default branch.
            case 1:
                result = this.mDatabase.insert("history",
                        null, values);
                break;
            case 3:
                result = this.mDatabase.insert("playlist",
                        null, values);
                break;
            default:
                VideoLogger.w(getClass(), "insert failed, uri: " + uri + " is not matched");
                return null;
        }
        // SQLiteDatabase.insert returns -1 on error, so a non-positive id means no row was written
        // and nothing is notified.
        if (result <= 0) {
            VideoLogger.w(getClass(), "insert failed");
            return null;
        }
        Uri insert = ContentUris.withAppendedId(
                uri, result);
        getContext().getContentResolver().notifyChange(
                insert, null);
        return insert;
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // The file is named after the context's package name with .video.db appended.
        String databaseName = context.getPackageName() + ".video.db";
        SQLiteHelper helper = new SQLiteHelper(context, databaseName,
                null, DATABASE_VERSION);
        // The database is kept in a field for the provider's lifetime, and every query, insert,
        // update and delete uses it.
        this.mDatabase = helper.getWritableDatabase();
        return this.mDatabase != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor q = null;
        switch (mUriMatcher.match(uri)) {
            case 1:
                // The projection argument is not passed on, so the cursor carries all columns of
                // the table.
                q = this.mDatabase.query("history",
                        null, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            case 2:
                String pathSegment = (String) uri.getPathSegments()
                        .get(1);
                String where = VideoBean.ID + " = " + pathSegment;
                q = this.mDatabase.query("history",
                        null, where, selectionArgs, null,
                        null, sortOrder);
                break;
            case 3:
                q = this.mDatabase.query("playlist",
                        null, selection, selectionArgs, null,
                        null, sortOrder);
                break;
            case 4:
                String pathSegment2 = (String) uri.getPathSegments()
                        .get(1);
                String where2 = VideoBean.ID + " = " + pathSegment2;
                q = this.mDatabase.query("playlist",
                        null, where2, selectionArgs, null,
                        null, sortOrder);
                break;
            default:
                VideoLogger.w(getClass(), "query failed, uri: " + uri + " is not matched");
                return null;
        }
        return q;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int update = 0;
        switch (mUriMatcher.match(uri)) {
            case 1:
                update = this.mDatabase.update("history",
                        values, selection, selectionArgs);
                break;
            case 2:
                String pathSegment = (String) uri.getPathSegments().get(1);
                String where = VideoBean.ID + " = " + pathSegment;
                update = this.mDatabase.update("history",
                        values, where, selectionArgs);
                break;
            case 3:
                update = this.mDatabase.update("playlist",
                        values, selection, selectionArgs);
                break;
            case 4:
                String pathSegment2 = (String) uri.getPathSegments().get(1);
                String where2 = VideoBean.ID + " = " + pathSegment2;
                update = this.mDatabase.update("playlist",
                        values, where2, selectionArgs);
                break;
            default:
                VideoLogger.w(getClass(), "update failed, uri: " + uri + " is not matched");
                return 0;
        }
        // Unlike delete, observers hear of an update only when at least one row changed.
        if (update > 0) {
            getContext().getContentResolver().notifyChange(
                    uri, null);
        }
        return update;
    }
}
