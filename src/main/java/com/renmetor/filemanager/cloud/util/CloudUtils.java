/*
 * Static helpers for cloud transfers: a content fingerprint built from file bytes, path splitting,
 * existence checks, MD5 task ids, binding the download service, size formatting and a connectivity
 * check. No state is shared apart from a logger. buildContentId depends on getExtName, and
 * buildTaskId depends on getMd5.
 */
package com.renmetor.filemanager.cloud.util;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.renmetor.filemanager.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CloudUtils {

	private static MyLogger sLogger = MyLogger.getLogger(CloudUtils.class
			.getName());

	public static boolean isCloudSupported() {
		return true;
	}

	/**
	 * SHA-1 is fed the file content, then the length as decimal text, then the upper-cased
	 * extension if there is one. It throws for an empty path or for a missing, non-regular or
	 * zero-length file, and rethrows read failures.
	 */
	public static byte[] buildContentId(String filePath)
			throws IllegalArgumentException, IOException,
			FileNotFoundException {
		if (TextUtils.isEmpty(filePath)) {
			throw new IllegalArgumentException();
		}

		File file = new File(filePath);
		long fileLen = file.length();
		if (!file.exists() || !file.isFile() || fileLen <= 0) {
			throw new FileNotFoundException();
		}
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		try {
			int shortLen = 0;
			// Files of 512 KiB or less are hashed whole, followed by their length as text; for
			// example, a 300-byte file adds the characters "300".
			if (fileLen <= 1024 * 512) {
				FileInputStream fis = new FileInputStream(file);
				shortLen = (int) fileLen;
				byte[] buffer = new byte[shortLen];
				try {
					fis.read(buffer, 0, shortLen);
				} finally {
					fis.close();
				}
				md.update(buffer);
				md.update(Integer.toString(shortLen).getBytes());
			} else {
				// Stride trace: for a 1,048,576-byte file, SKIP_LEN is 131072 - 65536 = 65536.
				// Each 64 KiB read is followed by a 64 KiB skip, so the eight blocks start at 0,
				// 131072, 262144 and so on.
				long SKIP_LEN = fileLen / 8 - 65536;
				RandomAccessFile raf = new RandomAccessFile(file, "r");
				int time = 0;
				try {
					while (time < 8) {
						byte[] block = new byte[65536];
						raf.read(block, 0, 65536);
						raf.skipBytes((int) SKIP_LEN);
						md.update(block);
						time++;
					}
				} finally {
					raf.close();
				}
				md.update(Long.toString(fileLen).getBytes());
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			// Failures other than IO are only printed, and the digest is still finished from
			// whatever was fed in.
			e.printStackTrace();
		}
		String extName = getExtName(filePath);
		if (!TextUtils.isEmpty(extName)) {
			// Upper-casing makes a.TXT and a.txt contribute the same bytes here.
			md.update(extName.toUpperCase().getBytes());
		}
		return md.digest();
	}

	public static String getExtName(String filename) {
		return truncateStringTail(filename, '.');
	}

	public static String getFilenameByPath(String filePath) {
		return truncateStringTail(filePath, '/');
	}

	public static String getFileDirByFilePath(String filePath) {
		String fileDir = null;
		if (!TextUtils.isEmpty(filePath)) {
			int pos = filePath.lastIndexOf('/');
			// Trace: "/sdcard/a.txt" gives pos 7 and the prefix "/sdcard/", then the trailing
			// slash is dropped, giving "/sdcard". "/a.txt" keeps "/". A path ending in '/' or
			// containing no '/' returns null.
			if (pos >= 0 && pos < filePath.length() - 1) {
				fileDir = filePath.substring(0, pos + 1);
				if (!"/".equals(fileDir)
						&& fileDir.charAt(fileDir.length() - 1) == '/') {
					fileDir = filePath.substring(0, fileDir.length() - 1);
				}
			}
		}
		return fileDir;
	}

	/**
	 * Returns the text after the last c. It returns empty when str is empty, has no c, or ends
	 * with c; for example, "dir/song.mp3" with '.' gives "mp3", and "file." gives empty.
	 */
	public static String truncateStringTail(String str, int c) {
		String tail = "";
		if (!TextUtils.isEmpty(str)) {
			int index = str.lastIndexOf(c);
			if (index >= 0 && index < str.length() - 1) {
				tail = str.substring(index + 1);
			}
		}
		return tail;
	}

	public static boolean isFileExisted(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);

			if (file.exists() && file.isFile()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDirExisted(String dir) {
		if (!TextUtils.isEmpty(dir)) {
			File file = new File(dir);
			if (file.exists() && file.isDirectory()) {
				return true;
			}
		}
		return false;
	}

	public static boolean isUnderRecycle(String fileDir) {
		// A plain prefix test: any path beginning with the characters /recycle matches.
		return !TextUtils.isEmpty(fileDir) && fileDir.startsWith("/recycle");
	}

	public static String buildTaskId(String pkgName, String fileName,
			String url, String fileId) {
		// The four parts are joined with no separator before hashing.
		return getMd5(pkgName + fileName + url + fileId);
	}

	public static String getMd5(String str) {
		String s = null;
		try {
			java.security.MessageDigest md5 = java.security.MessageDigest
					.getInstance("MD5");
			// Text is encoded as GBK before hashing. Each digest byte becomes two lowercase hex
			// digits, high nibble first, giving 32 characters. Any exception, including one from a
			// null str, leaves the result null.
			byte[] digest = md5.digest(str.getBytes("GBK"));
			StringBuilder hex = new StringBuilder(
					2 * digest.length);

			for (int i = 0; i < digest.length; ++i) {
				hex.append(Character.forDigit(
						(digest[i] >> 4) & 15, 16));
				hex.append(Character.forDigit(
						(digest[i] & 15), 16));
			}
			s = hex.toString();
		} catch (Exception e) {

		}
		return s;
	}

	public static void bindDownloadService(Context context, ServiceConnection sc) {
		Intent intent = new Intent("com.letv.downloads.IDownLoadService");
		// Binds by action name; BIND_AUTO_CREATE starts the service if it is not running.
		context.bindService(intent, sc, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Format the total size and finished size of download to a String like:
	 * "finishedSize/totalSize"
	 * 
	 * @param finishedSize
	 *            the current size of downloaded
	 * @param totalSize
	 *            the total size of file to be downloaded
	 * @return Size String
	 */
	public static String formatOperationInfo(long finishedSize, long totalSize,
			Context context) {
		String formatTotalSize = FileUtils.convertStorage(totalSize, context);
		String formatFinishedSize = FileUtils.convertStorage(finishedSize,
				context);

		return String.format("%s/%s", formatFinishedSize, formatTotalSize);
	}

	public static boolean isNetworkConnected(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// No active network gives false; otherwise the availability of the active network decides.
		if (network != null) {
			return network.isAvailable();
		}
		return false;
	}
}
