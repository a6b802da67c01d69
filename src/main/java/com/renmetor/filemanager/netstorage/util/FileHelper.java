/*
 * Static helpers create and recursively delete directories and check free space, and an instance
 * writes an input stream to a file. writeFile replaces any existing file, creates its parent
 * directory and copies in 1024-byte reads. The copy stops early when another thread sets the
 * volatile cancel flag, or when free space under the parent drops to 10240 bytes or less.
 */
package com.renmetor.filemanager.netstorage.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileHelper {
	private static final String TAG = FileHelper.class.getSimpleName();
	// 是否取消下载
	private volatile boolean mCancelTask = false;

	/**
	 * 建立文件夹(包括需要的父目录)
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 是否建立文件夹
	 */
	public static boolean createDirectory(String filePath) {
		// Returns true when the path exists as a directory afterwards, whether or not it was just
		// created; null or an existing plain file gives false.
		boolean result = false;
		if (null != filePath) {
			File fileDir = new File(filePath);
			if (null != fileDir) {
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				}
				result = fileDir.isDirectory();
			}
		}

		return result;
	}

	/**
	 * 删除文件(包括文件夹)，文件夹递归删除
	 * 
	 * @param filePath
	 *            文件路径
	 * @return
	 */
	public static boolean deleteDirectory(String filePath) {
		// The result only says that the path existed; the outcome of each individual delete call
		// is not reported.
		boolean result = false;
		if (null == filePath) {
			Log.d(TAG, "Invalid param. filePath: " + filePath);
		} else {
			File file = new File(filePath);
			if (file != null && file.exists()) {
				if (file.isDirectory()) {
					File[] files = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						Log.d(TAG, "delete filePath: "
								+ files[i].getAbsolutePath());
						if (files[i].isDirectory()) {
							// Recursion empties each subdirectory before it is deleted, since
							// File.delete removes only empty directories.
							deleteDirectory(files[i].getAbsolutePath());
						} else {
							files[i].delete();
						}
					}
					file.delete();
				} else {
					Log.d(TAG, "delete filePath: " + file.getAbsolutePath());
					// 删除文件
					file.delete();
				}

				result = true;
			}
		}

		return result;
	}

	/**
	 * @param cancelTask
	 *            设置是否取消
	 */
	public void setCancelTask(boolean cancelTask) {
		mCancelTask = cancelTask;
	}

	public boolean getCancelTask() {
		return mCancelTask;
	}

	/**
	 * 写文件
	 * 
	 * @param strFilePath
	 *            文件路径
	 * @param inputStream
	 *            下载的数据流
	 * @return
	 */
	public boolean writeFile(String strFilePath, InputStream inputStream) {
		// 每次写文件时，重新设置cancel为false
		mCancelTask = false;

		// The cancel flag is reset at the start of each call, so a cancel set before writeFile
		// starts has no effect; only a cancel set during the copy stops it.
		boolean result = false;
		if (strFilePath == null || strFilePath.length() < 1
				|| inputStream == null) {
			Log.d(TAG, "Invalid param. filePath: " + strFilePath);
		} else {
			File fileItem = null;
			FileOutputStream outputStream = null;
			try {
				fileItem = new File(strFilePath);
				// 如果已存在文件则先进行删除
				if (fileItem.exists()) {
					// An existing path is removed first, recursively if it is a directory, so that
					// createNewFile below can succeed.
					deleteDirectory(strFilePath);
				}
				// 创建文件夹
				boolean isCreatePath = createDirectory(strFilePath.substring(0,
						strFilePath.lastIndexOf("/")));
				// The parent is the text up to the last slash, e.g. /sdcard/dl/a.mp4 gives
				// /sdcard/dl; a path without a slash makes substring throw, which the catch turns
				// into false.
				if (!isCreatePath) {
					Log.d(TAG, "createDirectory fail path = "
							+ strFilePath.substring(0,
									strFilePath.lastIndexOf("/")));
					return result;
				}

				boolean isCreateFile = fileItem.createNewFile();
				if (!isCreateFile) {
					Log.d(TAG, "createNewFile fail filePath = "
							+ strFilePath);
					return result;
				}

				outputStream = new FileOutputStream(fileItem);
				int i = 0;
				byte[] buffer = new byte[1024];
				i = inputStream.read(buffer);
				// 一直循环直到下载完
				while (-1 != i) {
					// 判断是否暂停或停止下载，取消则返回false
					if (mCancelTask) {
						// On cancel, the partial file is deleted before returning false.
						if (null != fileItem && fileItem.exists()) {
							fileItem.delete();
						}
						return result;
					}

					// 如果可用存储空间不足则返回false
					if (!hasStorage(strFilePath)) {
						// Low space returns false without deleting what was written so far; the
						// finally block still closes the stream.
						return result;
					}

					// 向输出流中写入文件内容
					outputStream.write(buffer, 0, i);							
					i = inputStream.read(buffer);
				}

				outputStream.flush();
				if (outputStream.getFD() != null) {
					// sync forces the written bytes to the storage device before success is
					// reported.
					outputStream.getFD().sync();
				}

				result = true;
			} catch (Exception ex) {
				ex.printStackTrace();
				result = false;
			} finally {
				try {
					if (outputStream != null) {
						outputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 检测文件可用存储空间是否可用
	 * 
	 * @return if available, return true, else return false.
	 */
	public static boolean hasStorage(String strFilePath) {
		boolean result = false;
		if (null != strFilePath) {
			File fileLocalPos = new File(strFilePath);
			File fileParent = fileLocalPos.getParentFile();
			if (null != fileParent) {
				long availableBlocks = fileParent.getUsableSpace();

				// getUsableSpace counts bytes, so the threshold is 10 * 1024 = 10240 free bytes on
				// the parent's volume; a path with no parent gives false.
				if (availableBlocks > 10 * 1024) {
					result = true;
				}
			}
		}

		return result;
	}
}
