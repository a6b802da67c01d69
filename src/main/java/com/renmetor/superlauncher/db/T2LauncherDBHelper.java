/*
 * getInstance gives one helper per process, built on the application context rather than on the
 * caller's context. On first open, onCreate makes both tables. Any change of version runs
 * onUpgrade, which drops and rebuilds them.
 */
package com.renmetor.superlauncher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The launcher's database: the app grid's items and folders (app_item) and the badges other apps
 * put on their icons (app_badge).
 */
public class T2LauncherDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "t2launcher.db";
    private static final int DB_VERSION = 1;

    private static T2LauncherDBHelper sInstance;

    private T2LauncherDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized, so two threads calling this at the same time can't each build their own
     * helper.
     */
    public static synchronized T2LauncherDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new T2LauncherDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_item (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " packageName TEXT, className TEXT, launcherIntent TEXT, itemType INTEGER,"
                + " cellIndex INTEGER, container INTEGER, cellX INTEGER, cellY INTEGER,"
                + " spanX INTEGER, spanY INTEGER, isReplaced INTEGER, itemIcon BLOB)");
        db.execSQL("CREATE TABLE app_badge (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " packageName TEXT, className TEXT, msgType INTEGER, msgCount INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards every row, so raising DB_VERSION empties both the app grid and
        // the badges.
        db.execSQL("DROP TABLE IF EXISTS app_item");
        db.execSQL("DROP TABLE IF EXISTS app_badge");
        onCreate(db);
    }
}
