/*
 * Fingerprints a video file by taking the MD5 digest of four 4096-byte blocks and joining them
 * with semicolons. Files under 8 KiB give an empty string, and a file that cannot be opened gives
 * null.
 */
package com.renmetor.videoplayer.subtitle.shooter;

import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.utils.VideoLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileHash {
	public static String computeFileHash(String videoFilePath) {
		long begin = System.currentTimeMillis();
		StringBuilder mHash = new StringBuilder();
		RandomAccessFile mFile = null;
		long mOffset[] = new long[4];
		File file = new File(videoFilePath);
		byte[] buf = new byte[4096];
		String res = "";

		try {
			mFile = new RandomAccessFile(file, "r");
			long mLength = mFile.length();
			// Offsets are 4096, two thirds, one third and length minus 8192, in that order; a
			// 30000-byte file gives 4096, 20000, 10000 and 21808.
			if (mLength >= (long) 8 * 1024) {
				mOffset[3] = mLength - 4096 * 2;
				mOffset[2] = mLength / 3;
				mOffset[1] = mOffset[2] * 2;
				mOffset[0] = 4096;

				for (int i = 0; i < 4; i++) {
					mFile.seek(mOffset[i]);
					// Only the bytes actually read are digested.
					int readLength = mFile.read(buf, 0, 4096);
					String str = Utils.getMD5(buf, readLength);

					mHash.append(str);
					if (i != 3) {
						mHash.append(";");
					}
				}
			}
			mFile.close();
		} catch (FileNotFoundException e) {
			VideoLogger.w(FileHash.class, "FileNotFoundException", e);
		} catch (IOException e) {
			VideoLogger.w(FileHash.class, "IOException", e);
		}finally{
		    // the file could not be opened: no hash
		    if(mFile==null){
		        return null;
		    }
	        try {
	            mFile.close();
	        } catch (IOException e) {
	            VideoLogger.w(FileHash.class, "IOException", e);
	        }
		}

		if(mHash.length() > 0)
		{
			res = mHash.toString();
		}

		long end = System.currentTimeMillis();
		VideoLogger.d(FileHash.class, "computeFileHashForShooter cost: " + (end - begin));

		return res;
	}
}
