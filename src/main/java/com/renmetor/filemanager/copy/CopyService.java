/*
 * A bound and started service that holds at most one copy task, kept in a static field so every
 * instance sees the same task. Clients get the service through CopyBinder, start a copy with
 * addCopyTask, and query or cancel it. Most accessors first drop a finished task, so callers see
 * null once it has completed. sLock guards creating, cancelling and clearing the task reference.
 */
package com.renmetor.filemanager.copy;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.cloud.util.MyLogger;
import com.renmetor.filemanager.util.FileUtils;

public class CopyService extends Service {

	private static MyLogger sLogger = MyLogger.getLogger(CopyService.class.getName());

	private static Object sLock = new Object();
	/**
	 * Null means there is no task, or a finished one has already been cleared.
	 */
	private static CopyFileTask mCopyFileTask = null;
	private final IBinder mBinder = new CopyBinder();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Destroying the service stops any copy and detaches its listeners, so no callbacks reach
		// clients that are gone.
		if (mCopyFileTask != null) {
			mCopyFileTask.cancel();
			mCopyFileTask.cleanListener();
		}
		mCopyFileTask = null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	private void cleanFinishedTask() {
		synchronized (sLock) {
			if (mCopyFileTask != null
					&& mCopyFileTask.getStatus() == AsyncTask.Status.FINISHED) {
				mCopyFileTask = null;
			}
		}
	}

	public void addCopyTask(FileInfo fileInfo, String desPath) {
		cleanFinishedTask();
		
		sLogger.d("===========addCopyTask, src path:" + (fileInfo == null ? null : fileInfo.filePath)
				+ ", desPath:" + desPath + ", fileInfo:" + fileInfo);

		// && binds tighter than ||, so the source test rejects a path that is neither an existing
		// file nor an existing directory. The destination must be an existing directory.
		if (fileInfo == null || TextUtils.isEmpty(fileInfo.filePath)
				|| !CloudUtils.isFileExisted(fileInfo.filePath)
				&& !CloudUtils.isDirExisted(fileInfo.filePath)
				|| TextUtils.isEmpty(desPath)
				|| !CloudUtils.isDirExisted(desPath)) {
			sLogger.d("=========== this task can't be added, src path:"
					+ (fileInfo == null ? null : fileInfo.filePath));
			return;
		}

		synchronized (sLock) {
			sLogger.d("==============add copy task, src path:"
					+ fileInfo.filePath);
			// The new task takes the single slot and runs on the shared thread pool rather than
			// the serial AsyncTask executor.
			mCopyFileTask = new CopyFileTask(fileInfo, desPath);
			mCopyFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public void cancelCopyTask() {
		synchronized (sLock) {
			if (mCopyFileTask != null) {
				// A finished task needs no cancel; either way the slot is emptied.
				if (mCopyFileTask.getStatus() != AsyncTask.Status.FINISHED) {
					mCopyFileTask.cancel();
				}
				mCopyFileTask = null;
			}
		}
	}

	public boolean hasRunningTask() {
		synchronized (sLock) {
			boolean isRunning = false;
			if (mCopyFileTask != null
					&& mCopyFileTask.getStatus() == AsyncTask.Status.RUNNING) {
				isRunning = true;
			}

			return isRunning;
		}
	}

	public CopyFileTask getCopyTask() {
		cleanFinishedTask();
		return (mCopyFileTask != null) ? mCopyFileTask : null;
	}

	public boolean isSourceUnderCopyStatus(FileInfo fileInfo) {
		cleanFinishedTask();
		boolean isUnder = false;
		if (fileInfo == null) {
			return isUnder;
		}
		if (mCopyFileTask != null && !TextUtils.isEmpty(fileInfo.filePath)) {
			String path = mCopyFileTask.getSourcePath();
			// Matches when the paths are equal or when either contains the other, as
			// FileUtils.containsPath judges. So a parent or a child of the copy source counts as
			// busy.
			if (fileInfo.filePath.equals(path)
					|| FileUtils.containsPath(path, fileInfo.filePath)
					|| FileUtils.containsPath(fileInfo.filePath, path)) {
				isUnder = true;
			}
		}
		return isUnder;
	}

	/**
	 * To track if this task is under copy status when the target path is the
	 * same with the path of copy task or the path of copy task's sub folder or
	 * the path of copy task's parent folder
	 * 
	 * @param fileInfo
	 */
	public boolean isTargetUnderCopyStatus(FileInfo  fileInfo){
		cleanFinishedTask();
		boolean isUnder = false;
		if (fileInfo == null) {
			return isUnder;
		}
		if (mCopyFileTask != null && !TextUtils.isEmpty(fileInfo.filePath)) {
			// Compares against the created top-level path, which stays null until copy has chosen
			// it.
			String target = mCopyFileTask.getActualDestPath();
			if (fileInfo.filePath.equals(target)
					|| FileUtils.containsPath(target, fileInfo.filePath)
					|| FileUtils.containsPath(fileInfo.filePath, target)) {
				isUnder = true;
			}
		}
		return isUnder;
	}

	public void registerCopyListener(CopyFileTask.CopyFileListener listener) {
		cleanFinishedTask();
		// Listeners attach only to a current task; with no task, the call does nothing.
		if (mCopyFileTask != null) {
			mCopyFileTask.registerListener(listener);
		}
	}
	
	public void unregisterCopyListener(CopyFileTask.CopyFileListener listener) {
		cleanFinishedTask();
		if (mCopyFileTask != null) {
			mCopyFileTask.unregisterListener(listener);
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class CopyBinder extends Binder {
		/**
		 * Works for clients in the same process, which cast the returned IBinder to CopyBinder and
		 * call the service directly.
		 */
		public CopyService getService() {
			return CopyService.this;
		}
	}
}
