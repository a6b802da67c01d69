/*
 * Describes one launchable app entry: its identity, the intent that starts it, its icon and title,
 * its layout position and its unread badge values. The full constructor fills these from a
 * ResolveInfo through IconCache, the package manager and AppBadgeManager. The one-argument
 * constructor sets only the package and the component.
 */
package com.renmetor.superlauncher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.renmetor.superlauncher.db.AppBadgeManager;
import com.renmetor.superlauncher.util.IconCache;
import com.renmetor.superlauncher.util.Utilities;

import java.util.ArrayList;

/**
 * Represents an app in AllAppsView.
 */
public class AppInfo  {
	public static String TAG = "AppInfo";
	/**
	 * The application name.
	 */
	public String title;
    public String packageName;
    public String className;
	/**
	 * The intent used to start the application.
	 */
	public Intent intent;

	/**
	 * A bitmap store the app icon.
	 */
	public Bitmap icon;
	/**
	 * App Code Name
	 */
	public ComponentName componentName;
	
	public int iconResId;
	/**
	 * app pre-order
	 */
	public int itemIndex;
	public String apkUrl;
	/**
	 * app id
	 */
	public int id;
	public int flags = 0;
	public int itemType = 1; // Shortcut item in db.for indicator
	public ArrayList<AppInfo> mAppsInFolder;
    public boolean mIsReplaced = false;
    public int mClickRepeatCount = 0;
	public long installTime = 0;

	/**
	 * The default span is 2 by 1; cellX and cellY start at 0 until set.
	 */
	public int spanX = 2;
	public int spanY = 1;
	public int cellX;
	public int cellY;
	public int container = -100;
    public int badgeMsgCount;
    public int badgeMsgType;

	// defaul constructer
	public AppInfo() {
	}
    /**
     * Order matters here. componentName must be set before setActivity uses it, and the title and
     * icon come from iconCache rather than straight from the ResolveInfo.
     */
    public AppInfo(PackageManager pm, ResolveInfo info, IconCache iconCache,
                   final Context coxt) {
        packageName = info.activityInfo.applicationInfo.packageName;
        className = info.activityInfo.name;
        componentName = new ComponentName(packageName, info.activityInfo.name);
		setActivity(componentName,
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		iconCache.getTitleAndIcon(this, info);
		installTime = Utilities.getPackageInstallTime(pm, packageName);
        // Both badge values are looked up by package and activity class through the application
        // context.
        badgeMsgType = AppBadgeManager.getInstance(coxt.getApplicationContext()).getAppUnreadMsgType(packageName, className);
        badgeMsgCount = AppBadgeManager.getInstance(coxt.getApplicationContext()).getAppUnreadMsgCount(packageName, className);
	}

	/**
	 * Must not hold the Context.
	 */
	public AppInfo(ResolveInfo info) {
		packageName = info.activityInfo.applicationInfo.packageName;
		// This constructor leaves className, intent, icon and title null.
		componentName = new ComponentName(packageName, info.activityInfo.name);
	}

	/**
	 * Builds a launcher main intent aimed at the given component. setFlags replaces any earlier
	 * flags rather than adding to them.
	 */
	final void setActivity(ComponentName className, int launchFlags) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		intent.setFlags(launchFlags);
	}

}
