/*
 * Reads launcher settings from the app's manifest meta-data and turns them into device choices:
 * third-party launcher mode, TV versus pad, which desktop to show, and which string variant to
 * load. Each setting goes through getValue. THIRD_LAUNCHER is read once, when the singleton is
 * built. PAD_OR_TV and SWITCH_DESKTOP are kept in static fields after the first non-empty read.
 */
package com.renmetor.superlauncher.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class StringManager {

	private static StringManager mSM;

	private static String padOrTv = null;

	private static String storeOnOrOff = null;

	private static String switchDesktop = null;

	private static boolean mThirdLauncher = false;

	private StringManager(Context con) {
		mThirdLauncher = "on".equals(getValue(con, "THIRD_LAUNCHER"));
	}

	public static StringManager getInstance(Context con) {
		if (mSM == null) {
			mSM = new StringManager(con);
		}
		return mSM;
	}
	
	public boolean getThirdLauncher() {
		return mThirdLauncher;
	}

	public static boolean isTv(Context context) {
		boolean isTv = true;
		// The cache is only filled by a non-empty value, so while the meta-data is absent, every
		// call asks the package manager again.
		if (TextUtils.isEmpty(padOrTv)) {
			padOrTv = getValue(context, "PAD_OR_TV");
		}
		// Only the exact value "pad" means a pad; null or any other text counts as a TV.
		if ("pad".equals(padOrTv)) {
			isTv = false;
		}
		return isTv;
	}

	public enum DesktopEnum {
		defalut, app, live
	}

	public static DesktopEnum getSwitchDesktop(Context context) {
		if (TextUtils.isEmpty(switchDesktop)) {
			switchDesktop = getValue(context, "SWITCH_DESKTOP");
		}
		// Missing or unknown values fall back to defalut, e.g. "app" gives app and "desk" gives
		// defalut.
		return "live".equals(switchDesktop) ? DesktopEnum.live : "app".equals(switchDesktop) ? DesktopEnum.app : DesktopEnum.defalut;
	}

	public static String getText(Context context, String textName) {
		// On a pad the resource name gets "_pad" added, so "title" looks up "title_pad"; if no
		// such name exists getIdentifier returns 0 and getString throws.
		return isTv(context) ? context.getResources().getString(
                context.getResources().getIdentifier(
                        context.getPackageName() + ":string/" + textName, null,
                        null))
                : context.getResources().getString(
                context.getResources().getIdentifier(
                        context.getPackageName() + ":string/" + textName + "_pad", null,
                        null));
	}

	private static String getValue(Context con, String name) {
		try {
			ApplicationInfo info = con.getPackageManager().getApplicationInfo(con.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = null;
			if (info != null) {
				metaData = info.metaData;
			}
			if (metaData != null) {
				// Yields null when the key is absent or its value is not a string.
				return metaData.getString(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
