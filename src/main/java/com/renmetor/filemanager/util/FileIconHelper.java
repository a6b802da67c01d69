/*
 * Maps a file path to a small icon resource, a coarse category and a directory-listing filter.
 * Each of these asks MediaFileUtil for the media type the path's name implies, then falls back to
 * the file extension. getFileIcon and getCategoryFromPath test the same media kinds plus the
 * document MIME set in FileUtils. CategoryFilter applies one FileCategory to the names in a
 * directory, and setIcon passes getFileIcon's result straight to an ImageView. The only state kept
 * is the category held by each filter.
 */
package com.renmetor.filemanager.util;

import android.widget.ImageView;

import com.letv.util.MediaFileUtil;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.model.FileInfo;

import java.io.File;
import java.io.FilenameFilter;

public class FileIconHelper {
	/**
	 * Checks video, audio, image, then the document MIME set. The extension decides between the
	 * APK icon and the unknown icon only when the media lookup finds nothing, or finds a type
	 * outside those.
	 */
	public static int getFileIcon(String filePath) {
		Object obj = MediaFileUtil.getMediaFileType(filePath);
		int FileType =  MediaFileUtil.getFileTypeFromMediaFileType(obj);
		if(obj != null){
			if(MediaFileUtil.isVideoFileType(FileType)){
				return R.drawable.ic_file_movie_small;
			}
			if(MediaFileUtil.isAudioFileType(FileType)){
				return R.drawable.ic_file_music_small;
			}
			if(MediaFileUtil.isImageFileType(FileType)){
				return R.drawable.ic_file_photo_small;
			}
			String mimetype = MediaFileUtil.getMimeTypeFromMediaFileType(obj);
			if (FileUtils.sDocMimeTypesSet.contains(mimetype)) {
				return R.drawable.ic_file_document_small;
			}
		}
		// others
		final String androidExt = FileUtils.getExtFromFilename(filePath);
		// Any casing of the extension, as in CategoryFilter.
		if (androidExt.equalsIgnoreCase(FileUtils.APK_EXT)) {
			return R.drawable.ic_file_apk_small;
		}
		return R.drawable.ic_file_unknown_small;
	}

	public static void setIcon(FileInfo file, ImageView view) {
		String filePath = file.filePath;
		int resId = FileIconHelper.getFileIcon(filePath);
		view.setImageResource(resId);
	}

	public enum FileCategory {
		ALL, MEDIA, MUSIC, VIDEO, PICTURE, APK, DOC, OTHER
	}

	/**
	 * convert your file path to FileCategory
	 */
	public static FileCategory getCategoryFromPath(String f) {
		// A null path is OTHER without calling the media lookup.
		if(f == null){
			return FileCategory.OTHER;
		}
		Object obj = MediaFileUtil.getMediaFileType(f);
		int FileType =  MediaFileUtil.getFileTypeFromMediaFileType(obj);

		if(obj != null){
			if(MediaFileUtil.isAudioFileType(FileType)){
				return FileCategory.MUSIC;
			}
			if(MediaFileUtil.isVideoFileType(FileType)){
				return FileCategory.VIDEO;
			}
			if(MediaFileUtil.isImageFileType(FileType)){
				return FileCategory.PICTURE;
			}
			String mimetype = MediaFileUtil.getMimeTypeFromMediaFileType(obj);
			if (FileUtils.sDocMimeTypesSet.contains(mimetype)) {
				return FileCategory.DOC;
			}
		}

		// Past the media and document checks, every path returns OTHER, whether it has no dot,
		// ends in the APK extension (compared case-sensitively here) or anything else.
		int dotPosition = f.lastIndexOf('.');
		if (dotPosition < 0) {
			return FileCategory.OTHER;
		}
		// others
		final String androidExt = FileUtils.getExtFromFilename(f);
		if (androidExt.equals(FileUtils.APK_EXT)) {
			// APK Files
			return FileCategory.OTHER;
		}

		return FileCategory.OTHER;
	}

	public static FilenameFilter getFilter(FileCategory fc) {
		return new CategoryFilter(fc);
	}

	static class CategoryFilter implements FilenameFilter {
		private FileCategory mCategory;

		public CategoryFilter(FileCategory fc) {
			mCategory = fc;
		}

		@Override
		public boolean accept(File dir, String filename) {
			// Directories are accepted for every category so they stay visible in a filtered
			// listing; this check reads the file system for each name.
			File file = new File(dir + "/" + filename);
			if (file.isDirectory()) {
				return true;
			} else {
				boolean retval = false;
				
				Object obj = MediaFileUtil.getMediaFileType(filename);
				int FileType =  MediaFileUtil.getFileTypeFromMediaFileType(obj);
				// A name with no known media type is rejected at once for every category except
				// ALL and APK; APK goes on to the switch because it is decided by extension alone.
				if(obj == null && mCategory != FileCategory.APK){
					if(mCategory == FileCategory.ALL){
						retval = true;
					} else {
						return false;
					}
				}
				switch (mCategory) {
				case ALL:
					retval = true;
					break;
				case MUSIC:
					if (MediaFileUtil.isAudioFileType(FileType)) {
						retval = true;
					} 
					break;
				case VIDEO:
					if (MediaFileUtil.isVideoFileType(FileType)) {
						retval = true;
					}
					break;
				case PICTURE:
					if (MediaFileUtil.isImageFileType(FileType)) {
						retval = true;
					} 
					break;
				case APK:
					int dotPosition = filename.lastIndexOf('.');
					if(dotPosition != -1){
						final String ext = FileUtils.getExtFromFilename(filename);
						if (ext.equalsIgnoreCase(FileUtils.APK_EXT)) {
							retval = true;
						}
					}
					break;
				// OTHER and DOC accept no plain file, only directories.
				case OTHER:
				case DOC:
					retval = false;
					break;
				// MEDIA means audio or video; images are not included.
				case MEDIA:
					if (MediaFileUtil.isVideoFileType(FileType)
							|| MediaFileUtil.isAudioFileType(FileType)) {
						retval = true;
					}
					break;
				}
				return retval;
			}
		}
	}
}
