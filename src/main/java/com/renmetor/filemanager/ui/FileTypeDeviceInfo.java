/*
 * Immutable tile data: resource ids for the background, icon and label, plus a count string that
 * is shown as given. ListAdapter reads it through the getters. The empty constructor leaves the
 * ids at 0 and the count null.
 */
package com.renmetor.filemanager.ui;

public class FileTypeDeviceInfo {
	private int mBackgroungImg;
	private int mImageID;
	private int mTextID;
	private String mCount;

	public FileTypeDeviceInfo() {

	}

	public FileTypeDeviceInfo(int bgImgID,
			int imageID, int textID, String count) {
		this.mBackgroungImg=bgImgID;
		this.mImageID = imageID;
		this.mTextID = textID;
		this.mCount = count;

	}

	public int getImageBg() {
		return mBackgroungImg;
	}

	public int getImageId() {
		return this.mImageID;
	}

	public int getTextId() {
		return this.mTextID;
	}

	public String getCount() {
		return this.mCount;
	}

}
