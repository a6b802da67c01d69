/*
 * Loads one APK's name and icon through ApkUtil on a background thread. On the UI thread it shows
 * them in the given row views and stores them in the shared cache, which it caps at 54 entries.
 */
package com.renmetor.filemanager.apklist;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;

public class ShowApkTask extends AsyncTask<String, Void, ApkInfo> {
	private Context mContext;
	private HashMap mApkInfoCache;
	private String mApkPath;
	private TextView mName;
	private ImageView mImage;

	public ShowApkTask(Context context, HashMap apkInfoCache, TextView name, ImageView image) {
		mContext = context;
		mApkInfoCache = apkInfoCache;
		mName = name;
		mImage = image;
	}

	@Override
	protected ApkInfo doInBackground(String... params) {
		ApkInfo apkInfo = ApkUtil.getUninstallAPKInfo(mContext, params[0]);
		// Kept for onPostExecute, which compares it with the row's tag and uses it as the cache
		// key.
		mApkPath = params[0];
		return apkInfo;
	}

	@Override
	protected void onPostExecute(ApkInfo result) {
		// A recycled row whose name is tagged with another APK keeps that one's name and icon.
		boolean current = mName == null || mApkPath.equals(mName.getTag());
		if (mName != null && current) {
			mName.setText(result.getName());
		}
		if (mImage != null && current) {
			mImage.setImageDrawable(result.getImage());
		}
		// Drop the oldest entry once the cache is full
		if (mApkInfoCache.size() >= 54) {
			// The adapter passes a LinkedHashMap, so the first key is the earliest inserted; at 54
			// entries one is removed and the put brings it back to 54.
			Iterator it = mApkInfoCache.keySet().iterator();
			Object key = it.next();
			mApkInfoCache.remove(key);
		}
		mApkInfoCache.put(mApkPath, result);
		super.onPostExecute(result);
	}
}
