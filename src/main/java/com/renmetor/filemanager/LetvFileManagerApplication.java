/*
 * Keeps the application context in a static field for getApplication and, at startup, binds the
 * upload and copy service proxies and initializes AccountUtils.
 */
package com.renmetor.filemanager;

import android.app.Application;
import android.content.Context;

import com.renmetor.filemanager.cloud.upload.UploadServiceProxy;
import com.renmetor.filemanager.cloud.util.AccountUtils;
import com.renmetor.filemanager.cloud.util.MyLogger;
import com.renmetor.filemanager.copy.CopyServiceProxy;

public class LetvFileManagerApplication extends Application {
	private static MyLogger sLogger = MyLogger
			.getLogger(LetvFileManagerApplication.class.getName());
	/**
	 * Null until initData runs.
	 */
	private static Context mContext = null;
    public static Context getApplication(){
        return mContext;
    }
	@Override
	public void onCreate() {
		super.onCreate();
		sLogger.d("====================onCreate called");
		try {
			// Class.forName initializes AsyncTask here, so its static setup runs on the main
			// thread.
			Class.forName("android.os.AsyncTask");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initData(this);
	}
    static void initData(Context context){
    	mContext = context;
		UploadServiceProxy.instance().doBindService();
		CopyServiceProxy.instance().doBindService();
		AccountUtils.getInstance();//init AccountUtils
    }
	
}
