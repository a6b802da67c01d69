/*
 * Defines the abstract base for icons on the paged grids. It holds public grid placement, app
 * identity and launch data, while subclasses supply the badge, icon, label, background and
 * recommend-tag handling.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.renmetor.superlauncher.model.AppInfo;

public abstract class BasedPagedViewIcon extends RelativeLayout {

	/**
	 * Cell position and span default to a 1x1 item at cell (0,0); setLocation overwrites all four
	 * together.
	 */
	public int mCellX = 0;
	public int mCellY = 0;
	public int mSpanX = 1;
	public int mSpanY = 1;
	public String mAppName;
	public String mPkgName;
	/**
	 * Intent used to launch the item, set through setLaunchIntent.
	 */
	public Intent mIntent;
	public int mResId;
	public boolean isRecommend;
	public int isSpecial = -1;
	public Bitmap mIconBitmap;
	//序列号
	public int index;

	public BasedPagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public BasedPagedViewIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setLocation(int x, int y, int spanX, int spanY) {
		mCellX = x;
		mCellY = y;
		mSpanX = spanX;
		mSpanY = spanY;
	}

	public void setLaunchIntent(Intent intent) {
		mIntent = intent;
	}

	public abstract void setBadge(AppInfo appInfo);

	public abstract String getBadge();

	public abstract void setIcon(Bitmap bitmap);

	public abstract Bitmap getIcon();

	public abstract void setIcon(int resid);

	public abstract void setText(String appName, boolean showToast);

	public abstract String getText();

	public abstract void setBg(int resid);

	public abstract void setBg(Bitmap bitmap);

	public abstract Bitmap getBg();

	public abstract void setRecommendTag(boolean isRecommend);

	public void setPkgName(String pkgName, boolean isRecommend) {
		mPkgName = pkgName;
	}

}
