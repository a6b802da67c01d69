package com.renmetor.superlauncher.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.renmetor.superlauncher.model.AppInfo;

import java.util.HashMap;

/**
 * The title and icon of each launcher activity, read from the package manager once and kept
 * until removed or flushed; the server's replacement icon goes first.
 */
public class IconCache {

    private static class Entry {
        String title;
        Bitmap icon;
        boolean replaced;
    }

    private final Context mContext;
    private final PackageManager mPackageManager;
    private final HashMap<ComponentName, Entry> mCache = new HashMap<ComponentName, Entry>();

    public IconCache(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
    }

    public synchronized void remove(ComponentName componentName) {
        mCache.remove(componentName);
    }

    public synchronized void flush() {
        mCache.clear();
    }

    public synchronized void getTitleAndIcon(AppInfo application, ResolveInfo info) {
        ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        Entry entry = mCache.get(name);
        if (entry == null) {
            entry = new Entry();
            CharSequence label = info.loadLabel(mPackageManager);
            entry.title = label == null ? info.activityInfo.name : label.toString();
            AppInfo probe = new AppInfo();
            probe.packageName = name.getPackageName();
            probe.className = name.getClassName();
            entry.icon = IconFilterUtil.filterIcon(mContext, probe,
                    Utilities.createIconBitmap(info.loadIcon(mPackageManager), mContext));
            entry.replaced = probe.mIsReplaced;
            mCache.put(name, entry);
        }
        application.title = entry.title;
        application.icon = entry.icon;
        application.mIsReplaced = entry.replaced;
    }
}
