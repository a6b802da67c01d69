/*
 * Lazily created singleton holding the preference for showing dot and hidden files, which starts
 * false.
 */
package com.renmetor.filemanager.util;

public class Settings {

	private static Settings sInstance;
	private boolean mShowDotAndHiddenFiles;
	
	private Settings() {
		
	}

	public static Settings instance() {
		if (sInstance == null) {
			sInstance = new Settings();
		}
		return sInstance;
	}

	public boolean getShowDotAndHiddenFiles() {
		return mShowDotAndHiddenFiles;
	}
}
