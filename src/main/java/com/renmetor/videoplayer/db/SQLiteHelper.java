/*
 * Creates and migrates the SQLite schema behind the video history and playlist. It defines two
 * tables whose column names come from the VideoBean constants. Upgrades add columns step by step,
 * according to the old version. A downgrade drops both tables and recreates them empty, which
 * discards the stored rows.
 */
package com.renmetor.videoplayer.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renmetor.videoplayer.bean.VideoBean;

public class SQLiteHelper extends SQLiteOpenHelper {
	
    /**
     * history has every VideoBean column. The playlist table below has no subtitle delay or
     * volumeUUID column.
     */
    private static final String HISTORY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS history("
        + VideoBean.ID + " integer primary key,"
        + VideoBean.PATH + " varchar,"
        + VideoBean.POSITION + " INTEGER,"
        + VideoBean.DURATION + " INTEGER,"
        + VideoBean.DATE + " INTEGER,"
        + VideoBean.SUBTITLE + " varchar,"
        + VideoBean.SUBTITLE_DELAY + " INTEGER,"
        + VideoBean.AUDIOTRACK + " INTEGER,"
        + VideoBean.UUID + " VARCHAR)";
    private static final String PLAYLIST_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS playlist("
        + VideoBean.ID + " integer primary key,"
        + VideoBean.PATH + " varchar,"
        + VideoBean.POSITION + " INTEGER,"
        + VideoBean.DURATION + " INTEGER,"
        + VideoBean.DATE + " INTEGER,"
        + VideoBean.SUBTITLE + " varchar,"
        + VideoBean.AUDIOTRACK + " INTEGER)";

	/**
	 * The database file name and schema version come from the caller; the base class compares that
	 * version with the stored one to choose create, upgrade or downgrade.
	 */
	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(HISTORY_TABLE_CREATE);
		db.execSQL(PLAYLIST_TABLE_CREATE);
	}

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 gains subtitle and audioTrack in both tables. oldVersion is then incremented
        // so that the version 2 step below also runs.
        if (oldVersion == 1) {
            // add subtitle and audiotrack columns
            db.execSQL("ALTER TABLE history add " + VideoBean.SUBTITLE +
                    " varchar");
            db.execSQL("ALTER TABLE history add " + VideoBean.AUDIOTRACK +
                    " INTEGER");
            db.execSQL("ALTER TABLE playlist add " + VideoBean.SUBTITLE +
                    " varchar");
            db.execSQL("ALTER TABLE playlist add " + VideoBean.AUDIOTRACK +
                    " INTEGER");
            oldVersion++;
        }
        // Starting from version 1 or 2, this step adds volumeUUID and subtitle_delay to history.
        // oldVersion is not incremented, so the version 3 step does not also run. For example, 1
        // becomes 2 above, this step runs, and the next check sees 2.
        if (oldVersion == 2) {
            // add volume uuid and subtitle delay columns
            db.execSQL("ALTER TABLE history add " + VideoBean.UUID +
                    " VARCHAR");
            db.execSQL("ALTER TABLE history add " + VideoBean.SUBTITLE_DELAY +
                    " INTEGER");
        }
        // A database at version 3 gains only the volumeUUID column.
        if (oldVersion == 3) {
            db.execSQL("ALTER TABLE history add " + VideoBean.UUID +
                    " VARCHAR");
        }
    }

    @Override
    public void onDowngrade (SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both tables are dropped before onCreate rebuilds them. A downgrade therefore empties
        // history and the playlist.
        db.execSQL("DROP TABLE IF EXISTS history");
        db.execSQL("DROP TABLE IF EXISTS playlist");
        onCreate(db);
    }
}
