/*
 * Static helpers for querying installed packages, launching apps and recording launches with the
 * analytics library. The launch methods write the last-opened package name into a static field on
 * the application class. isAppForLivetvStop reads that field and clearLastVisitedAppRecored resets
 * it to empty. Launches also log an "openApp" event and, through addUmeng, an "appAttribute" event
 * carrying the package's version name and code from getAppInfo. Failures are swallowed and turned
 * into false, null, -1 or a toast rather than thrown.
 */
package com.renmetor.superlauncher.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.T2LauncherApplication;
import com.renmetor.superlauncher.model.AppInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AppUtil {

	public static boolean isStartVideoPlayerActivity = false;

	// judge whether an apk is system app
	public static boolean isSystemApp(Context mContext, String packageName) {
		// True only for a package flagged as a system app that has not been updated over its
		// preinstalled build; a missing package or any exception yields false.
		boolean isSysApp = false;
		try {
			PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(packageName, 16384);
			if (pinfo != null) {
				// check if an app has been updated
				boolean isSysUpdateApp = (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
				isSysApp = (!isSysUpdateApp && packageName.equals(pinfo.applicationInfo.packageName) && ((pinfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSysApp;
	}

	// start uninstall packageName app
	public static void uninstallApp(Context context, String packageName) {
		Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
		try {
			context.startActivity(uninstall);
		} catch (ActivityNotFoundException e) {
			// ignore
		}
	}

	/**
	 * Returns null when the package is not installed.
	 */
	public static String getAppVersion(Context context, String packageName) {
		String versionName = null;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns -1 when the package is not installed.
	 */
	public static int getAppVersionCode(Context context, String packageName) {
		int versionCode = -1;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
			e.printStackTrace();
		}
		return versionCode;
	}

	public static String getUmengChannel(Context context) {
		// Stays "" when the package lookup fails or the app has no meta-data bundle, since the
		// null bundle access throws the caught NullPointerException; a bundle without the key
		// gives null.
		String channel = "";
		try {
			PackageManager pmManager = context.getPackageManager();
			ApplicationInfo ai = pmManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			channel = ai.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			// ignore
		} catch (NullPointerException e) {
			// ignore
		}
		return channel;
	}

	public static void forceStopPackage(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	}

	/**
	 * Analytics and the last-opened name are recorded before launching, so they are set even when
	 * the activity is not found and false is returned.
	 */
	public static boolean openApp(Context context, String packageName, String activityName) {
		MobclickAgent.onEvent(context, "openApp");
		addUmeng(context, packageName);
		T2LauncherApplication.mLastOpenAppName = packageName;
		Intent openIntent = new Intent();
		ComponentName cn = new ComponentName(packageName, activityName);
		openIntent.setComponent(cn);
		try {
			context.startActivity(openIntent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}

	public static boolean openApp(Context context, Intent intent) {
		try {
			MobclickAgent.onEvent(context, "openApp");
			ComponentName cpName = intent.getComponent();
			// An intent without an explicit component skips startup logging and the last-opened
			// update and is started directly.
			if (cpName != null) {
				String pkgName = cpName.getPackageName();
				ReportLogUtil.getInstance(context).reportAppStartupLog(pkgName, AppUtil.getAppVersionCode(context,
						pkgName), AppUtil.getAppVersion(context, pkgName));
				T2LauncherApplication.mLastOpenAppName = pkgName;
				addUmeng(context, pkgName);
				// This one package is opened by a broadcast instead of startActivity, and true is
				// returned without checking for any receiver.
				if ("com.letv.t2.globalsetting".equals(pkgName)) {
					Intent settingIntent = new Intent("com.letv.action.setting");
					context.sendBroadcast(settingIntent);
					return true;
				}
			}
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// show a QSPToast which is unaffected by Alert Dialog
			QSPToast.makeText(context.getApplicationContext(), R.string.havanot_find_available_app, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void openDefaultBrower(Context context, String url) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			context.startActivity(intent);
		} catch (Exception e) {
			// Any failure, including a null or unparsable URL or no browser to handle it, shows
			// the network-unavailable toast.
			QSPToast.makeText(context, R.string.network_not_avaiable, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	public static void openLetvVideo(Context context, String channelId, String channelCode, String iptvalbumid,
			String vrsalbumid, String broadcastId) {
		MobclickAgent.onEvent(context, "openApp");
		Intent intent = new Intent("com.letv.external.launch.channeldetail");
		// Empty album ids are sent as -1; a non-numeric id leaves that extra out entirely.
		if (TextUtils.isEmpty(iptvalbumid)) {
			intent.putExtra("iptvalbumid", -1l);
		} else {
			try {
				intent.putExtra("iptvalbumid", Long.parseLong(iptvalbumid));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (TextUtils.isEmpty(vrsalbumid)) {
			intent.putExtra("vrsalbumid", -1l);
		} else {
			try {
				intent.putExtra("vrsalbumid", Long.parseLong(vrsalbumid));
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		intent.putExtra("channelcode", channelCode);
		intent.putExtra("broadcastId", broadcastId);
		T2LauncherApplication.mLastOpenAppName = "com.letv.tv";
		// Sent as a broadcast, so no error is reported when nothing receives it.
		context.sendBroadcast(intent);
	}

	public static boolean isAppForLivetvStop() {
		String pkgName = T2LauncherApplication.mLastOpenAppName;
		// True only for three fixed package names; an empty or null name gives false.
		return !TextUtils.isEmpty(pkgName)
				&& (pkgName.equals("com.letv.tv") || pkgName.equals("com.letv.tvos.appstore") || pkgName
						.equals("com.letv.leso"));
	}

	public static void clearLastVisitedAppRecored() {
		T2LauncherApplication.mLastOpenAppName = "";
	}

	public static String[] getAppInfo(Context context, String appPkg) {
		// Index 0 holds the version name and index 1 the version code as text; both stay null when
		// the package is missing.
		String[] mApp = new String[2];
		try {
			String vn = context.getPackageManager().getPackageInfo(appPkg, 0).versionName;
			int vc = context.getPackageManager().getPackageInfo(appPkg, 0).versionCode;
			mApp[0] = vn;
			mApp[1] = vc + "";
		} catch (Exception e) {
		}
		return mApp;
	}

	public static void addUmeng(Context context, String packageName) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("packageName", packageName);
		String[] mApp = getAppInfo(context, packageName);
		// These values may be null when getAppInfo failed; the event is still sent.
		map.put("versionname", mApp[0]);
		map.put("versioncode", mApp[1]);
		MobclickAgent.onEvent(context, "appAttribute", map);
	}

	public static void addClickAppIconUmeng(Context context, AppInfo info) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Example: package "a.b" titled "Player" is recorded as "a.b(Player)".
		map.put("app", info.packageName + "(" + info.title + ")");
		map.put("clickCount", "clickCount");
		MobclickAgent.onEvent(context, "clickAppIcon", map);
	}
}
