/*
 * Decodes a binary search reply stored in a file into SubInfo records, saving each embedded
 * subtitle file into the app cache. extractSubInfos reads a signed count byte and calls
 * extractSubInfo once per record. extractSubInfo reads a description and calls extractFileinfo
 * once per file entry. An entry's bytes are gunzipped when they carry a gzip header, then written
 * to a randomly named cache file whose path becomes its Link. Integers are read big-endian, and
 * records or entries that fail to read are skipped.
 */
package com.renmetor.videoplayer.subtitle.shooter;

import android.content.Context;

import com.renmetor.videoplayer.utils.VideoLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class SubtitleExtractor {
	
	private Context mContext;
	/**
	 * Never cleared, so a second call on one instance also returns earlier records.
	 */
	private List<SubInfo> mSubInfos = new ArrayList<SubInfo>();
	
	public SubtitleExtractor(Context context){
		mContext = context;
	}

	public List<SubInfo> extractSubInfos(String downloadFilePath) {
		
		File file = new File(downloadFilePath);
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");

			// Signed byte: -1 is logged as a failed download and other negatives as bad data, both
			// returning an empty list; counts above 127 read as negative.
			byte numOfSub = raf.readByte();
			VideoLogger.d(getClass(), "numOfSub:" + numOfSub);
			if(numOfSub<0){
				if(numOfSub == -1){
					VideoLogger.w(getClass(),"download subtitle failed");
				}else{
					VideoLogger.w(getClass(),"subtitle data error");
				}
			}else{
				for(int i=0;i<numOfSub;i++){
					SubInfo subInfo = extractSubInfo(raf);
					if(subInfo!=null)
					{
						mSubInfos.add(subInfo);
					}
				}
			}
			
			raf.close();
			return mSubInfos;
		} catch (IOException e) {
		    VideoLogger.w(getClass(),"extract failed",e);
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ignored) {
				}
			}
		}
		// Reached only after an IOException, e.g. an empty file with no count byte.
		return null;
	}
	
	private SubInfo extractSubInfo(RandomAccessFile raf){
		SubInfo subInfo = new SubInfo();
		
		try {
			
			// Record layout: total length int, description length int and its bytes, files length
			// int, then a count byte of file entries.
			int subInfoLen = raf.readInt();
			VideoLogger.d(getClass(), "subInfoLen:" + subInfoLen);
			
			//desc
			int descLen = raf.readInt();
			VideoLogger.d(getClass(), "descLen:" + descLen);
			byte[] desc = new byte[descLen];
			raf.read(desc);
			// Decoded with the platform default charset.
			String descString = new String(desc);
			subInfo.Desc = descString;
			VideoLogger.d(getClass(), "Desc:" + descString);
			//Files
			int fileinfosLen = raf.readInt();
			VideoLogger.d(getClass(), "fileinfosLen:" + fileinfosLen);
			
			subInfo.Files = new ArrayList();
			
			//Subtitle files
			byte numOfFiles = raf.readByte();
			VideoLogger.d(getClass(), "numOfFiles:" + numOfFiles);
			for (int i = 0; i < numOfFiles; i++) {
				SubInfo.Fileinfo fileinfo = extractFileinfo(raf);
				if(fileinfo!=null){
					subInfo.Files.add(fileinfo);
				}
			}
		
		} catch (IOException e) {
		    VideoLogger.w(getClass(), "extractSubtitles failed",e);
			subInfo = null;
		}

		return subInfo;
	}
	
	private SubInfo.Fileinfo extractFileinfo(RandomAccessFile raf){
		
		VideoLogger.d(getClass(), "extractSubtitle");
		SubInfo subInfo = new SubInfo();
		// Fileinfo is an inner class, so a throwaway SubInfo is needed to create one.
		SubInfo.Fileinfo fileinfo = subInfo.new Fileinfo();
		try {
			// Entry layout: total length int, extension length int and its bytes, then data length
			// int and the file bytes.
			int fileinfoLen = raf.readInt();
			VideoLogger.d(getClass(), "fileinfoLen:" + fileinfoLen);
			
			//ext
			int extLen = raf.readInt();
			VideoLogger.d(getClass(), "extLen:" + extLen);
			
			byte[] ext = new byte[extLen];
			raf.read(ext);
			String extString = new String(ext);
			
			fileinfo.Ext = extString;
			VideoLogger.d(getClass(), "extString:" + extString);
			
			//file data, saved to the cache dir and linked
			int fileLen = raf.readInt();
			VideoLogger.d(getClass(), "fileLen:" + fileLen);
			
			byte[] buffer = new byte[fileLen];
			File cacheDir = mContext.getCacheDir();
			// The extension comes from the reply data, so the joined path is canonicalised and
			// rejected unless it resolves inside the cache directory.
			String downloadPath = cacheDir.getPath() + "/" + UUID.randomUUID() + "." + extString;
			File downloadFile = new File(downloadPath);
			
			raf.read(buffer);
			if (!isInsideDir(cacheDir, downloadFile)) {
				throw new IOException("invalid subtitle extension: " + extString);
			}
			// GZip compressed data is decompressed before saving
			if(isGzip(buffer)){
				buffer = decompress(buffer);
			}
			FileOutputStream fos = new FileOutputStream(downloadFile);
			// If writing fails, the stream is closed and the partial file deleted before the
			// exception reaches the catch, which makes the entry null.
			boolean saved = false;
			try {
				fos.write(buffer);
				fos.flush();
				fos.close();
				saved = true;
			} finally {
				if (!saved) {
					try {
						fos.close();
					} catch (IOException ignored) {
					}
					downloadFile.delete();
				}
			}
			
			fileinfo.Link = downloadPath;
			VideoLogger.d(getClass(), "save file:" + downloadPath);
			
		} catch (IOException e) {
		    VideoLogger.w(getClass(), "extractFileinfo failed",e);
			fileinfo = null;
		}
	
		return fileinfo;
	}
	
	public byte[] decompress(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPInputStream gis = new GZIPInputStream(bais);

        byte[] buf = new byte[1024];
        int num = -1;
        while ((num = gis.read(buf, 0, buf.length)) != -1) {
            baos.write(buf, 0, num);
        }
        gis.close();
        byte[] ret = baos.toByteArray();
        baos.flush();
        baos.close();
        bais.close();
        
        return ret;
    }
	
	/**
	 * The added separator keeps a sibling such as cache2 from matching the cache prefix.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(dirPath);
	}
	
	private static boolean isGzip(byte[] bytes) {
		// Tests for the two gzip signature bytes followed by the deflate method byte.
		boolean res = bytes.length >= 3 && ((bytes[0] & 0xFF) == 0x1F) && ((bytes[1] & 0xFF) == 0x8B) && ((bytes[2] & 0xFF) == 0x08);
		return res;
	}

}
