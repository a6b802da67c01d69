/*
 * Decides whether a newer build of this app is available and reports the outcome through
 * broadcasts. A single instance reads the installed version name once. checkVersion then compares
 * it with a supplied UpgradeInfo and ends by broadcasting the check-finish action with a result.
 * When the available build is newer, a force-upgrade or badge broadcast can come first. The last
 * newer UpgradeInfo is kept for getUpgradeInfo, and setUpdateBadge must be called before
 * checkVersion for the badge to be sent.
 */
package com.renmetor.superlauncher.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class UpgradeManager {
	public static boolean aboutActivityIsActive = false;

	private Context mContext;
	private int mVersionCode;
	private String mCurrentVersion;
	private static UpgradeManager sInstance;

	public static boolean shouldShowFloatPrompt = false;

	/**
	 * If the package lookup fails, mCurrentVersion stays null, so every later check reports result
	 * 0.
	 */
	private UpgradeManager(Context context) {
		mContext = context;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			mCurrentVersion = pi.versionName.trim();
			mVersionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	/**
	 * The context from the first call is kept for the life of the instance; contexts passed later
	 * are ignored.
	 */
	public static UpgradeManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UpgradeManager(context);
		}
		return sInstance;
	}

	public void notifyError() {
		Intent check = new Intent("com.renmetor.superlauncher.action.UPGRADE_CHECK_ERROR");
		mContext.sendBroadcast(check);
	}

	public void checkVersion(UpgradeInfo upgradeInfo) {
		if (upgradeInfo == null) {
			isLatest();
			return;
		}
		String url = upgradeInfo.getUrl();
		if (TextUtils.isEmpty(url)) {
			isLatest();
			return;
		}
		String latestVersion = upgradeInfo.getVersion();
		if (latestVersion == null) {
			isLatest();
			return;
		}
		if (mCurrentVersion == null) {
			isLatest();
			return;
		}
		// Version names are compared part by part as numbers, so "1.10" is newer than "1.9"; a
		// negative result means the installed version is older.
		int checkResult = compareVersions(mCurrentVersion, latestVersion);
		// An equal version and each early return above broadcast check_result 0 through isLatest.
		if (checkResult == 0) {
			isLatest();
			return;
		}
		if(checkResult < 0) {
			mUpgradeInfo = upgradeInfo;
			// An update value of "0" means no extra broadcast, "2" forces an upgrade, and any
			// other value only raises the badge when it is enabled.
			if (!"0".equals(mUpgradeInfo.update)) {
				if ("2".equals(mUpgradeInfo.update)) {
					Intent forceUpgrade = new Intent("com.renmetor.superlauncher.action.FORCE_UPGRADE");
					mContext.sendBroadcast(forceUpgrade);
				} else {
					if (mUpdateBadge) {
						Intent badge = new Intent("android.intent.action.LETV_BADGE_MESSAGE.UPDATE");
						badge.putExtra("packageName", mContext.getPackageName());
						badge.putExtra("className", "com.renmetor.superlauncher.AboutLauncherActivity");
						badge.putExtra("msgType", 1);
						badge.putExtra("msgCount", 1);
						mContext.sendBroadcast(badge);
					}
				}
			}
		}
		// Reached for both negative (newer available) and positive (installed is newer) results,
		// so receivers get the sign of the comparison.
		Intent check = new Intent("com.renmetor.superlauncher.action.UPGRADE_CHECK_FINISH");
		check.putExtra("check_result", checkResult);
		mContext.sendBroadcast(check);
	}

	private UpgradeInfo mUpgradeInfo;
	private boolean mUpdateBadge;

	public UpgradeInfo getUpgradeInfo() {
		return mUpgradeInfo;
	}

	public void setUpdateBadge(boolean updateBadge) {
		mUpdateBadge = updateBadge;
	}

	/** Compares "1.9.2"-style names by their number parts; parts that are not numbers as text. */
	static int compareVersions(String a, String b) {
		// Shorter names are padded with "0" parts, so "1.2" equals "1.2.0"; "1.9" against "1.10"
		// stops at 9 versus 10 and returns a negative value.
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i] : "0";
			String y = i < pb.length ? pb[i] : "0";
			int c = x.matches("\\d+") && y.matches("\\d+")
					? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareToIgnoreCase(y);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private void isLatest() {
		Intent check = new Intent("com.renmetor.superlauncher.action.UPGRADE_CHECK_FINISH");
		check.putExtra("check_result", 0);
		mContext.sendBroadcast(check);
	}
}
