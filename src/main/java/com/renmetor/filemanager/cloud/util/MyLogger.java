/*
 * Per-class loggers that write to the Android log under one shared tag, prefixing each message
 * with the calling thread's name and the class name given at creation. getLogger caches one
 * instance per name in a Hashtable, so repeated calls with the same name return the same logger.
 * Each level method checks the enabled flag before writing.
 */
package com.renmetor.filemanager.cloud.util;

import android.util.Log;

import java.util.Hashtable;

public class MyLogger {
	
	private static Hashtable<String, MyLogger> sLoggerTable = new Hashtable<String, MyLogger>();
	private String mClassName;
	
	private boolean mIsLoggerEnable = true;
	private static final String sTAG = "[LetvFileManager]";
	private MyLogger(String name) {
		mClassName = name;
	}
	
	public static MyLogger getLogger(String className) {
		MyLogger classLogger =  sLoggerTable.get(className);
		if (classLogger == null) {
			classLogger = new MyLogger(className);
			sLoggerTable.put(className, classLogger);
		}
		return classLogger;
	}
	
	public void v(String log) {
		if (mIsLoggerEnable) {
			// Output looks like {Thread:main}[com.example.Foo:] message, with the same layout at
			// every level.
			Log.v(sTAG, "{Thread:" + Thread.currentThread().getName()+'}' + '[' + mClassName + ":] " + log);
		}
	}
	
	public void d(String log) {
		if (mIsLoggerEnable) {
			Log.d(sTAG, "{Thread:" + Thread.currentThread().getName()+'}' + '[' + mClassName + ":] " + log);
		}
	}
	
	public void i(String log) {
		if (mIsLoggerEnable) {
			Log.i(sTAG, "{Thread:" + Thread.currentThread().getName()+'}' + '[' + mClassName + ":] " + log);
		}
	}
	
	public void w(String log) {
		if (mIsLoggerEnable) {
			Log.w(sTAG, "{Thread:" + Thread.currentThread().getName()+'}'  + '[' + mClassName + ":] " + log);
		}
	}
	
	public void e(String log) {
		if (mIsLoggerEnable) {
			Log.e(sTAG, "{Thread:" + Thread.currentThread().getName()+'}'  + '[' + mClassName + ":] " + log);
		}
	}
}
