/*
 * Holds one APK's display name and icon for the list.
 */
package com.renmetor.filemanager.apklist;

import android.graphics.drawable.Drawable;

public class ApkInfo {

	private String mName;
	private Drawable mImage;

	public Drawable getImage() {
		return mImage;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setImage(Drawable image) {
		mImage = image;
	}
}
