package com.melrodor.ott.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.melrodor.ott.domain.OttData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DBHelper {
	
	private static volatile DBHelper mDBHelper;
	private static volatile NccDBHelper mNccDBHelper;
	private static volatile SQLiteDatabase mDBInstance;
	
	private static volatile String mDbName = "";
	private static volatile int mDbVersion = 1;
	private static volatile String mDbTable = "ottdata";
	private static volatile String mDbTFieldID = "dataid";
	private static volatile String mDbTFieldData = "data";
	
	public DBHelper(){
		
	}
	
	public static DBHelper getInstance(){
		
		if(mDBHelper == null){
			
			synchronized(DBHelper.class){
				
				if(mDBHelper == null){
					mDBHelper = new DBHelper();
				}
			}
		}
		
		return mDBHelper;
	}
	
	public void openDB(Context context){
		
		if(mDBInstance == null){
			
			if(mNccDBHelper == null){
				// The name is blank in this build: SQLite keeps the rows in memory then.
				mNccDBHelper = new NccDBHelper(context, mDbName.isEmpty() ? null : mDbName, mDbVersion);
			}
			
			mDBInstance = mNccDBHelper.getWritableDatabase();
		}
	}
	
	public void closeDB(){
		if(mNccDBHelper != null){
			mNccDBHelper.close();
			mNccDBHelper = null;
		}
		if(mDBInstance != null){
			if(mDBInstance.isOpen()){
				mDBInstance.close();
			}
			mDBInstance = null;
		}
	}
	
	public int saveOTTData2DB(String data){
		
		int ret = -1;
		
		if(data == null || data.equals("")){
			return ret;
		}
		
		if(mDBInstance == null){
			return ret;
		}
		
		mDBInstance.beginTransaction();
		
		try{
			
			String sql = "insert into " + mDbTable + "(" + mDbTFieldID + "," + mDbTFieldData + ") values(?,?)";
			SQLiteStatement sls = mDBInstance.compileStatement(sql);
			sls.bindString(1, UUID.randomUUID().toString());
			sls.bindString(2, data);
			sls.executeInsert();
			
			ret = 0;
			
		}catch(Exception e){
			
			ret = -1;
			
		}finally{
			
			if(ret != -1){
				mDBInstance.setTransactionSuccessful();
			}
			mDBInstance.endTransaction();
		}
		
		return ret;
	}
	
	public List<OttData> getOTTData(){
		
		List<OttData> odList = new ArrayList<OttData>();
		
		if(mDBInstance == null){
			return odList;
		}
		
		Cursor cursor = null;
		
		try{
			
			String sql = "select * from " + mDbTable + ";";
			cursor = mDBInstance.rawQuery(sql, null);			
			while(cursor.moveToNext()){
				OttData od = new OttData();
				od.setmID(cursor.getString(cursor.getColumnIndex(mDbTFieldID)));
				od.setmData(cursor.getString(cursor.getColumnIndex(mDbTFieldData)));
				odList.add(od);
			}	 
				
		}catch(Exception e){
			
			odList.clear();
			
		}finally{
			
			if(cursor != null){
				cursor.close();
			}
		}
		
		return odList;
	}
	
	public int deleteOTTDataFromDB(String id){
		
		int ret = -1;
		
		if(id == null || id.equals(""))
			return ret;
		
		if(mDBInstance == null){
			return ret;
		}
		
		mDBInstance.beginTransaction();
		
		try{
			
			// id is a comma-separated list of quoted ids
			String sql = "delete from " + mDbTable + " where " + mDbTFieldID + " in ("+ id +")";
			mDBInstance.execSQL(sql);
			ret = 0;
			
		}catch(Exception e){
			
			ret = -1;
			
		}finally{
			if(ret != -1){
				mDBInstance.setTransactionSuccessful();
			}
			mDBInstance.endTransaction();
		}
		
		return ret;
	}
	
	class NccDBHelper extends SQLiteOpenHelper{
		
		public NccDBHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			String sql = "CREATE TABLE IF NOT EXISTS " + mDbTable + " (" + mDbTFieldID + " TEXT," + mDbTFieldData + " TEXT);";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			mNccDBHelper.onCreate(db);
		}
	}
}
