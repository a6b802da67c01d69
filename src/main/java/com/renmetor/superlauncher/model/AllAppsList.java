/*
 * Tracks the launcher's app entries and the changes made to them. add, addPackage, removePackage
 * and updatePackage keep mData as the current set and append each change to mAdded, mRemoved or
 * mModified. Only clear empties those change lists. Activities are found by asking the package
 * manager for the launcher main activities of one package, and entries are matched by component.
 * IconCache is kept in step, so removed or refreshed components have their cached icon dropped.
 */
package com.renmetor.superlauncher.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.renmetor.superlauncher.util.IconCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the list of all applications.
 */
public class AllAppsList {

	private IconCache mIconCache;
	/**
	 * Entries in mData are the same objects that add places in mAdded, so a change made through
	 * one list is seen through the other.
	 */
	public ArrayList<AppInfo> mData = new ArrayList<AppInfo>(42);
	public ArrayList<AppInfo> mAdded = new ArrayList<AppInfo>(42);
	public ArrayList<AppInfo> mRemoved = new ArrayList<AppInfo>();
	public ArrayList<AppInfo> mModified = new ArrayList<AppInfo>();

	public AllAppsList(IconCache iconCache) {
		this.mIconCache = iconCache;
	}

	/**
	 * Skips the entry when its component is already in mData, so adding a package twice creates no
	 * duplicates.
	 */
	public void add(AppInfo info) {

		if (!findActivity(mData, info.componentName)) {
			mData.add(info);
			mAdded.add(info);
		}
	}

	/**
	 * Icons are recycled before the lists are emptied. An icon shared by two lists is recycled
	 * once, because the first pass sets it to null.
	 */
	public void clear() {
		releasebitmap(mData);
		releasebitmap(mAdded);
		releasebitmap(mRemoved);
		releasebitmap(mModified);
		mData.clear();
		mAdded.clear();
		mRemoved.clear();
		mModified.clear();
	}
	void releasebitmap(ArrayList<AppInfo> mData)
	{        int i=0;
		for(;i<mData.size();i++)
		{
			if (mData.get(i).icon!=null && !mData.get(i).icon.isRecycled())
			{
				mData.get(i).icon.recycle();
				mData.get(i).icon = null;
			}

		}
	}

	public void addPackage(Context context, String packageName) {
		final List<ResolveInfo> matches = findActivitiesForPackage(context,
				packageName);
		if (matches.size() > 0) {
			for (ResolveInfo info : matches) {
				add(new AppInfo(context.getPackageManager(), info, mIconCache,
						context));
			}
		}
	}

	public void removePackage(String packageName) {
		final List<AppInfo> data = mData;// 从旧集合中移去有packageName的AppInfo

		// Walks backwards so that removing index i leaves the indices still to visit unchanged.
		for (int i = data.size() - 1; i >= 0; i--) {
			final AppInfo info = data.get(i);
			final ComponentName component = info.componentName;
			if (packageName.equals(component.getPackageName())) {
				mRemoved.add(info);
				data.remove(i);
				mIconCache.remove(info.componentName);
			}
		}
	}

	/**
	 * Example: A and B of the package are in mData and the query returns B and C. A moves to
	 * mRemoved, B gets a fresh title and icon and goes to mModified, and C is built and added. If
	 * the query finds nothing, every entry of the package is removed, as in removePackage.
	 */
	public void updatePackage(Context context, String packageName) {
		final List<ResolveInfo> matches = findActivitiesForPackage(context,packageName);
		if (matches.size() > 0) {
			for (int i = mData.size() - 1; i >= 0; i--) {// 先将data中与旧包的componentName().getPackageName()相同的但matches.中没有包含其信息的摘到remove集合中去
				final AppInfo appInfo = mData.get(i);
				final ComponentName component = appInfo.componentName;
				if (packageName.equals(component.getPackageName())) {
					if (!findActivity(matches, component)) {
						mRemoved.add(appInfo);
						mIconCache.remove(component);
						mData.remove(i);
					}
				}
			}

			// Update the launcher icon of modified componentNames
			final int count = matches.size();// 将matches集合中的元素，在旧集合data中进行查找，
												// 若有包含相同的则更新，没有包含的就放到新的集合add集合中去
			for (int i = 0; i < count; i++) {
				final ResolveInfo info = matches.get(i);
				AppInfo appInfo = findAppInfoLocked(
						info.activityInfo.applicationInfo.packageName,
						info.activityInfo.name);

				if (appInfo == null) {
					add(new AppInfo(context.getPackageManager(), info,
							mIconCache, context));
				} else {
					// The cache entry is removed before getTitleAndIcon refills appInfo from the
					// new ResolveInfo.
					mIconCache.remove(appInfo.componentName);
					mIconCache.getTitleAndIcon(appInfo, info);
					mModified.add(appInfo);
				}
			}
		} else {

			for (int i = mData.size() - 1; i >= 0; i--) {

				final AppInfo appInfo = mData.get(i);
				final ComponentName component = appInfo.componentName;

				if (packageName.equals(component.getPackageName())) {
					mRemoved.add(appInfo);
					mIconCache.remove(component);// 将icon从cache中移去
					mData.remove(i);// 将移除mData集合中旧包的信息，这些信息将被移去到remove集合中去
				}
			}
		}

	}

	private static List<ResolveInfo> findActivitiesForPackage(Context context,
			String packageName) {

		final PackageManager packageManager = context.getPackageManager();

		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mainIntent.setPackage(packageName);// 取得包名为packageName的包下所有Activity
		final List<ResolveInfo> apps = packageManager.queryIntentActivities(
				mainIntent, 0);
		// check if null and replace if necessary
		if (apps == null) {
			return new ArrayList<ResolveInfo>();
		}
		return apps;
	}

	/**
	 * Matches on the activity class name only; callers pass results already limited to one
	 * package.
	 */
	private static boolean findActivity(List<ResolveInfo> apps,
			ComponentName component) {
		final String className = component.getClassName();
		for (ResolveInfo info : apps) {
			final ActivityInfo activityInfo = info.activityInfo;
			if (activityInfo.name.equals(className)) {
				return true;
			}
		}
		return false;
	}

	private static boolean findActivity(ArrayList<AppInfo> apps,
			ComponentName component) {
		final int N = apps.size();
		for (int i = 0; i < N; i++) {
			final AppInfo info = apps.get(i);
			if (info.componentName.equals(component)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first entry in mData with both the given package and class, or null when none
	 * matches.
	 */
	private AppInfo findAppInfoLocked(String packageName, String className) {
		AppInfo ret = null;
		for (AppInfo info : mData) {
			final ComponentName component = info.componentName;
			if (packageName.equals(component.getPackageName())) {
				if (className.equals(component.getClassName())) {
					ret = info;
					break;
				}
			}
		}
		return ret;
	}
}
