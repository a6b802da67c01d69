/*
 * Turns each content URI into one of four tables of channel.db, either the whole table or one row
 * chosen by an id appended to the path. The matcher codes, table() and where() do this translation
 * once, and query, delete and update all use it. Queries on history and favourites join the
 * channel table on channelId. Every write notifies observers of the URI it was given, and each
 * query cursor watches that same URI, so open lists reload after a change.
 */
package com.renmetor.superlauncher.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * The live TV's channels (authority com.renmetor.superlauncher.Channel): the channel list, each
 * channel's streams, the watch history and the favourites. History and favourites are read joined
 * with their channel, so a row carries the channel's columns and its own key.
 */
public class ChannelProvider extends ContentProvider {

    private static final String AUTHORITY = "com.renmetor.superlauncher.Channel";
    /**
     * TABLES and KEYS run in parallel: index i gives a table and its primary key column. This
     * order also fixes the matcher codes and the t == 1 || t == 2 join test in query.
     */
    private static final String[] TABLES = {"channel", "channel_history", "channel_collection", "channel_stream"};
    private static final String[] KEYS = {"id", "hisoty_id", "collection_id", "stream_id"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes 0 to 3 stand for whole tables and 4 to 7 for the same tables with a numeric row
        // id. So code % 4 gives the table index, and code < 4 tells a list URI from a row URI.
        for (int i = 0; i < TABLES.length; i++) {
            MATCHER.addURI(AUTHORITY, TABLES[i], i);
            MATCHER.addURI(AUTHORITY, TABLES[i] + "/#", i + TABLES.length);
        }
    }

    private SQLiteOpenHelper mHelper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // onUpgrade below is empty, so raising this version leaves any existing tables
            // unchanged.
            super(context, "channel.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE channel (id INTEGER PRIMARY KEY AUTOINCREMENT, numericKeys TEXT,"
                    + " streamUrl TEXT, channelId TEXT, channelName TEXT, channel_ename TEXT, sourceId TEXT,"
                    + " watermarkUrl TEXT, ch TEXT, is3D TEXT, romOnline TEXT, cid TEXT, is4K TEXT,"
                    + " epg_url TEXT, type TEXT, category TEXT, memory TEXT, beginTime TEXT, isRecommend INTEGER)");
            db.execSQL("CREATE TABLE channel_stream (stream_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " channelEname TEXT, channelId TEXT, rate TEXT, rate_type TEXT, rate_name TEXT,"
                    + " stream_name TEXT, shield TEXT, tv TEXT, phone TEXT, pc TEXT)");
            db.execSQL("CREATE TABLE channel_history (hisoty_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " channelId TEXT, channelEname TEXT, showtime TEXT)");
            db.execSQL("CREATE TABLE channel_collection (collection_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " channelId TEXT, channelEname TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mHelper = new Helper(getContext());
        return true;
    }

    /**
     * Throws on an unknown URI. For example, ".../channel_collection/7" matches code 6, and 6 % 4
     * = 2 gives channel_collection.
     */
    private int table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match % TABLES.length;
    }

    /** The row's key added to the caller's where, for a URI that names one row. */
    private String where(Uri uri, String selection) {
        // A list URI keeps the caller's selection as it is, even when that is null.
        if (MATCHER.match(uri) < TABLES.length) {
            return selection;
        }
        // For ".../channel_collection/7" this gives "channel_collection.collection_id = 7". The
        // table prefix keeps the column name unambiguous once the table is joined with channel.
        // The caller's selection is put in brackets, so an OR inside it can't widen the match past
        // this row.
        String byId = TABLES[table(uri)] + "." + KEYS[table(uri)] + " = " + ContentUris.parseId(uri);
        return selection == null ? byId : byId + " AND (" + selection + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        int t = table(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The inner join drops history and favourite rows whose channelId has no row in channel.
        if (t == 1 || t == 2) {
            builder.setTables(TABLES[t] + " INNER JOIN channel ON (" + TABLES[t] + ".channelId = channel.channelId)");
            if (projection == null) {
                // channel.* alone would not include the history or favourite row's own key, so
                // that key is added to the default projection.
                projection = new String[]{"channel.*", TABLES[t] + "." + KEYS[t]};
            }
        } else {
            builder.setTables(TABLES[t]);
        }
        Cursor c = builder.query(mHelper.getReadableDatabase(), projection, where(uri, selection), args,
                null, null, sortOrder);
        // Lets the notifyChange calls made by insert, delete and update on this URI reach the
        // cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        int t = table(uri);
        // List URIs get the dir type and row URIs the item type, each ending in the table name.
        return (MATCHER.match(uri) < TABLES.length ? "vnd.android.cursor.dir/vnd.letv." : "vnd.android.cursor.item/vnd.letv.")
                + TABLES[t];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int t = table(uri);
        long id = mHelper.getWritableDatabase().insert(TABLES[t], null, values);
        // SQLiteDatabase.insert returns -1 on failure. In that case the caller gets null and no
        // change is announced.
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI is built from the table name and the new id, whatever id the caller's
        // URI held.
        return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/" + TABLES[t] + "/"), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Observers are notified even when no row matched and the count is 0.
        int count = mHelper.getWritableDatabase().delete(TABLES[table(uri)], where(uri, selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = mHelper.getWritableDatabase().update(TABLES[table(uri)], values, where(uri, selection), args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
