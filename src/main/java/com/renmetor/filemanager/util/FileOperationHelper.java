/*
 * Deletes one file through FileUtils.deleteFile on an AsyncTask background thread and reports
 * whether it succeeded to an optional listener on the UI thread.
 */
package com.renmetor.filemanager.util;

import android.os.AsyncTask;

import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.util.MyLogger;

public class FileOperationHelper {
	private static MyLogger sLogger = MyLogger.getLogger(FileOperationHelper.class.getName());

	public static class DeleteFileTask extends AsyncTask<Void, Void, Boolean> {
		private FileInfo mFileInfo;
		private IDeletionProgressListener mListener = null;

		public DeleteFileTask(FileInfo info, IDeletionProgressListener l) {
			mFileInfo = info;
			mListener = l;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			// A null FileInfo counts as a failed deletion rather than an error.
			if (mFileInfo == null){
				return false;
			}
			return FileUtils.deleteFile(mFileInfo.filePath);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The listener may be null, in which case the result is dropped.
			if (mListener != null){
				mListener.onDeletionFinished(result);
			}
		}
	}
	
	public interface IDeletionProgressListener {
		void onDeletionFinished(boolean result);
	}
}
