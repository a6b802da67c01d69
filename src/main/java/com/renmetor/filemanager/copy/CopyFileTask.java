/*
 * Copies one file or directory tree into an existing destination directory on a background thread,
 * reporting progress and completion to registered listeners. doInBackground first sums the source
 * size, then copy walks the tree and copyFile streams each file, updating counters that
 * getProgress and getLeftTime read. Cancellation is a volatile flag set by cancel() or by any
 * failure; once it is set, copying stops and the partial destination is deleted. onPostExecute
 * notifies listeners once, clears them, and on success reports the new path to the file system.
 */
package com.renmetor.filemanager.copy;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.renmetor.filemanager.LetvFileManagerApplication;
import com.renmetor.filemanager.cloud.model.FileInfo;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.util.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public class CopyFileTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Callbacks arrive through AsyncTask's UI-thread hooks onProgressUpdate and onPostExecute.
	 */
	public interface CopyFileListener {
		/**
		 * @param progress
		 *            :the progress percent
		 * @param leftTime
		 *            : the left time for copy, sec
		 */
		void onProgressUpdated(int progress, long leftTime);

		void onCopyFileFinished(String sourcePath, boolean isCancelled);
	}

	/**
	 * The top-level path actually created, as chosen by FileUtils.buildDestPath. Only the first
	 * copy call sets it, so nested folders never overwrite it.
	 */
	private String mActualDestPath = null;
	/**
	 * Volatile because cancel() is called from another thread while the copy loop polls this flag
	 * per chunk and per directory entry.
	 */
	private volatile boolean mIsCancelled = false;
	private long mTotalSize = 0;
	private long mCopiedSize = 0;
	/**
	 * Bytes per second, refreshed about once a second in copyFile.
	 */
	private double mCopySpeed = 0.0;
	private long mCopyTimeStart = System.currentTimeMillis();
	private long mSpeedTimeStart = System.currentTimeMillis();
	private long mSpeedTestSize = 0;
	private FileInfo mSource = null;
	private String mDestPath = null;
	
	private HashSet<CopyFileListener> mListeners = new HashSet<CopyFileListener>(); 

	/**
	 * Rejects a null source and a destination that is empty or not an existing directory; the
	 * source path itself is checked later in doInBackground.
	 */
	public CopyFileTask(FileInfo fileInfo, String destPath) {
		if (TextUtils.isEmpty(destPath) || !CloudUtils.isDirExisted(destPath)
				|| fileInfo == null) {
			throw new IllegalArgumentException();
		}
		mSource = fileInfo;
		mDestPath = destPath;
	}
	
	public void cleanListener() {
		mListeners.clear();
	}
	
	public void registerListener(CopyFileListener listener) {
		mListeners.add(listener);
	}
	
	public void unregisterListener(CopyFileListener listener) {
		mListeners.remove(listener);
	}

	public void cancel() {
		mIsCancelled = true;
	}

	public String getSourcePath() {
		return mSource != null ? mSource.filePath : null;
	}

	public String getActualDestPath() {
		return mActualDestPath;
	}

	public String getDestPath() {
		return mDestPath;
	}

	public long getCopiedSize() {
		return mCopiedSize;
	}

	public int getProgress() {
		// Percent from byte counts; for example, 250 of 1000 copied gives 25. A zero total gives
		// 0.
		return mTotalSize != 0 ? (int) (mCopiedSize * 100 / mTotalSize) : 0;
	}

	public double getCopySpeed() {
		return mCopySpeed;
	}

	public double getLeftTime() { // seconds
		// Until a speed sample exists this returns Double.MAX_VALUE, which the cast in
		// onProgressUpdate turns into Long.MAX_VALUE.
		return mCopySpeed == 0 ? Double.MAX_VALUE
				: ((double) (mTotalSize - mCopiedSize) / mCopySpeed);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
		
		Iterator<CopyFileListener> iter = mListeners.iterator();
		while (iter.hasNext()) {
			CopyFileListener listener = iter.next();
			if (listener != null) {
				listener.onProgressUpdated(getProgress(), (long) getLeftTime());
			}
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		// The source must still be an existing file or directory; otherwise the task ends flagged
		// as cancelled, so listeners see a failure.
		if (mSource != null
				&& (CloudUtils.isDirExisted(mSource.filePath) || CloudUtils
						.isFileExisted(mSource.filePath))) {
			File f = new File(mSource.filePath);
			// The total is fixed before copying, and both timers are reset so setup time does not
			// count toward speed.
			getFolderSize(f);
			mCopyTimeStart = System.currentTimeMillis();
			mSpeedTimeStart = System.currentTimeMillis();
			copy(mSource.filePath, mDestPath);
		} else {
			mIsCancelled = true;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Iterator<CopyFileListener> iter = mListeners.iterator();
		while (iter.hasNext()) {
			CopyFileListener listener = iter.next();
			if (listener != null) {
				listener.onCopyFileFinished(mSource.filePath, mIsCancelled);
			}
		}
		// Listeners are dropped after the single finish call.
		cleanListener();
		if (!mIsCancelled) {
			// Prefers the created top-level path and falls back to the destination directory if
			// nothing was created.
			String s = (mActualDestPath != null) ? mActualDestPath : mDestPath;
			FileUtils.notifyFileSystemChanged(LetvFileManagerApplication.getApplication(), s);
		}
	}

	/**
	 * Adds file lengths recursively into mTotalSize; a directory whose listing is null adds
	 * nothing.
	 */
	private void getFolderSize(File f) {
		if (f.isDirectory()) {
			File[] flist = f.listFiles();
			if (flist != null) {
				for (int i = 0; i < flist.length; i++) {
					if (flist[i].isDirectory()) {
						getFolderSize(flist[i]);
					} else {
						mTotalSize += flist[i].length();
					}
				}
			}
		} else {
			mTotalSize += f.length();
		}
	}

	/**
	 * A file is copied under destDir. A directory gets a new folder, and each child is copied into
	 * it; subfolders are handled by recursing with that folder as destDir.
	 */
	private synchronized void copy(String source, String destDir) {
		File in = new File(source);
		File out = new File(destDir);

		if (!in.exists()) {
			mIsCancelled = true;
			return;
		}

		if (!out.exists())
			out.mkdirs();

		String destPath = null;
		if (in.isFile()) {
			destPath = FileUtils.buildDestPath(destDir, in, true);
			if (mActualDestPath == null) {
				mActualDestPath = destPath;
			}
			copyFile(in, destPath);
		} else {
			destPath = FileUtils.buildDestPath(destDir, in, false);
			if (mActualDestPath == null) {
				mActualDestPath = destPath;
			}
			File f = new File(destPath);
			f.mkdir();

			File[] file = in.listFiles();
			if (file != null) {
				for (int i = 0; i < file.length; i++) {
					if (file[i] == null) {
						continue;
					}
					// Checked per entry so that a cancel stops the walk between files.
					if (mIsCancelled) {
						break;
					}
					if (file[i].isFile()) {
						String filePath = FileUtils.buildDestPath(destPath, file[i], true);
						copyFile(file[i], filePath);
					} else {
						copy(FileUtils.makePath(source, file[i].getName()), destPath);
					}
				}
			}
		}

		// Each recursion level removes what it created. Because the flag stays set, enclosing
		// levels delete theirs too, so the whole top-level copy is removed.
		if (mIsCancelled) {
			if (!TextUtils.isEmpty(destPath)) {
				FileUtils.deleteFile(destPath);
			} else {
				String name = FileUtils.getNameFromFilepath(source);
				FileUtils.deleteFile(FileUtils.makePath(destDir, name));
			}

		}
	}

	private synchronized void copyFile(File src, String destPath) {
		FileInputStream fin = null;
		FileOutputStream fout = null;
		boolean initFileInput = true;
		try {
			fin = new FileInputStream(src);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			initFileInput = false;
		}
		boolean initFileOutput = true;
		try {
			File f = new File(destPath);
			fout = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			initFileOutput = false;
		}
		if (initFileInput && initFileOutput) {
			int SIZE = 1024 * 5;
			byte[] buffer = new byte[SIZE];
			int count = 0;
			try {
				while ((count = fin.read(buffer)) != -1) {
					// to check if file still can reach.
					if (!src.exists()) {
						mIsCancelled = true;
					}
					if (mIsCancelled)
						break;

					fout.write(buffer, 0, count);
					mCopiedSize += count;

					boolean isUpdated = false;
					long timeEnd = System.currentTimeMillis();
					// Progress is published when more than 300 ms have passed since the last
					// report or when a new speed sample is taken.
					if (timeEnd - mCopyTimeStart > 300) {
						mCopyTimeStart = timeEnd;
						isUpdated = true;
					}
					if (timeEnd - mSpeedTimeStart > 1000) {
						// Elapsed time is cut to whole seconds by long division; for example,
						// 3,000,000 bytes over 1,500 ms gives 3,000,000 / 1 = 3,000,000 bytes per
						// second.
						mCopySpeed = (mCopiedSize - mSpeedTestSize)
								/ ((timeEnd - mSpeedTimeStart) / 1000);
						mSpeedTimeStart = timeEnd;
						mSpeedTestSize = mCopiedSize;
						isUpdated = true;
					}
					if (isUpdated) {
						this.publishProgress();
					}
				}

				if (!mIsCancelled) {
					// Only a complete copy is flushed and synced to storage before closing.
					fout.flush();
					FileDescriptor fd = fout.getFD();
					if (fd != null) {
						fd.sync();
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
				mIsCancelled = true;
			}
		} else {
			mIsCancelled = true;
		}

		try {
			if (fin != null) {
				fin.close();
			}
			if (fout != null) {
				fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mIsCancelled = true;
		}
		// Runs whether or not the copy succeeded.
		FileUtils.addFileToMediaStore(destPath);
	}
}
