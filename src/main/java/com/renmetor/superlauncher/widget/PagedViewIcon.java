/*
 * Inflates a layout holding a background, icon, title, badge and tag, and backs the setters and
 * getters of its base class with those views. A click does nothing unless MoveController is in
 * normal mode. In normal mode it either launches mIntent, or, when there is no intent and the tag
 * is an AppInfo with an apkUrl, it opens or downloads the recommended app. On gaining focus
 * outside move mode, it moves the root view's focusview onto itself, or shows and anchors that
 * view if it is hidden. mBg remembers only a bitmap background.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.superlauncher.AppsRecommend;
import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.model.AppInfo;
import com.renmetor.superlauncher.upgrade.DownloadService;
import com.renmetor.superlauncher.util.AppUtil;
import com.renmetor.superlauncher.util.MoveController;

/**
 * An app on the grid: its tile background, icon, name and badge count. OK starts the app; the
 * grid's focus frame follows the focused icon.
 */
public class PagedViewIcon extends BasedPagedViewIcon implements View.OnClickListener {

    protected final ImageView mBgView;
    protected final ImageView mIconView;
    protected final TextView mTitleView;
    protected final TextView mBadgeView;
    protected final ImageView mTagView;
    private Bitmap mBg;

    public PagedViewIcon(Context context) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.paged_view_icon, this, true);
        mBgView = (ImageView) findViewById(R.id.icon_bg);
        mIconView = (ImageView) findViewById(R.id.icon_image);
        mTitleView = (TextView) findViewById(R.id.icon_title);
        mBadgeView = (TextView) findViewById(R.id.icon_badge);
        mTagView = (ImageView) findViewById(R.id.icon_tag);
        setFocusable(true);
        setClickable(true);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // In every mode other than normal the click is dropped.
        if (MoveController.getMoveController().getMode() != MoveController.Mode.MODE_NORMAL) {
            return;
        }
        // The recommended path is taken only when there is no intent. In the other branch the &&
        // short-circuits, so the click is recorded only after openApp reports success and the tag
        // is an AppInfo.
        if (mIntent == null && getTag() instanceof AppInfo && ((AppInfo) getTag()).apkUrl != null) {
            openRecommended((AppInfo) getTag());
        } else if (mIntent != null && AppUtil.openApp(getContext(), mIntent) && getTag() instanceof AppInfo) {
            AppUtil.addClickAppIconUmeng(getContext(), (AppInfo) getTag());
        }
    }

    /** A recommended app: started when installed, else its APK is downloaded by the launcher's service. */
    private void openRecommended(AppInfo info) {
        // A non-null intent means the package can be launched now.
        Intent intent = AppsRecommend.getAppsRecommend(getContext()).getIntent(info.packageName);
        if (intent != null) {
            AppUtil.openApp(getContext(), intent);
        } else {
            // Otherwise DownloadService is started with flags marking a recommended download, plus
            // the APK's URL and title as extras.
            getContext().startService(new Intent(getContext(), DownloadService.class)
                    .putExtra("is_start_download", true).putExtra("is_recommend", true)
                    .putExtra("recommend_apk_url", info.apkUrl).putExtra("recommend_apk_name", info.title));
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The superclass runs first, so this view's focus state is updated before the frame is
        // moved.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The frame is looked up by id from the root view on every focus change. If it is missing
        // or is not a FocusView, nothing happens.
        View view = getRootView().findViewById(R.id.focusview);
        if (gainFocus && view instanceof FocusView
                && MoveController.getMoveController().getMode() != MoveController.Mode.MODE_MOVE) {
            FocusView focus = (FocusView) view;
            // A hidden frame is shown and anchored here rather than moved from wherever it last
            // was.
            if (focus.isShown()) {
                focus.moveFocus(this);
            } else {
                focus.showSearchFocus();
                focus.setAnthorView(this);
            }
        }
    }

    @Override
    public void setBadge(AppInfo appInfo) {
        // A null info or a count of zero or less clears the text and hides the badge, so getBadge
        // then returns an empty string.
        if (appInfo != null && appInfo.badgeMsgCount > 0) {
            mBadgeView.setText(String.valueOf(appInfo.badgeMsgCount));
            mBadgeView.setVisibility(View.VISIBLE);
        } else {
            mBadgeView.setText("");
            mBadgeView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getBadge() {
        return mBadgeView.getText().toString();
    }

    @Override
    public void setIcon(Bitmap bitmap) {
        mIconView.setImageBitmap(bitmap);
    }

    @Override
    public Bitmap getIcon() {
        Drawable d = mIconView.getDrawable();
        // Returns null when the drawable is not a BitmapDrawable, including when no icon has been
        // set.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Override
    public void setIcon(int resid) {
        mIconView.setImageResource(resid);
    }

    @Override
    public void setText(String appName, boolean showToast) {
        mAppName = appName;
        mTitleView.setText(appName);
    }

    @Override
    public String getText() {
        return mAppName;
    }

    @Override
    public void setBg(int resid) {
        // Cleared so that getBg returns null after a resource background replaces a bitmap.
        mBg = null;
        mBgView.setImageResource(resid);
    }

    @Override
    public void setBg(Bitmap bitmap) {
        mBg = bitmap;
        mBgView.setImageBitmap(bitmap);
    }

    @Override
    public Bitmap getBg() {
        return mBg;
    }

    @Override
    public void setRecommendTag(boolean isRecommend) {
        this.isRecommend = isRecommend;
        // The tag image is reset here because setEditMark may have swapped in another image.
        mTagView.setImageResource(R.drawable.app_recommend_tag);
        mTagView.setVisibility(isRecommend ? View.VISIBLE : View.GONE);
    }

    /** Marks the icon in an edit mode (uninstall, add to folder), or clears the mark. */
    public void setEditMark(int resid) {
        // A resid of 0 clears the edit mark by restoring the recommend tag, which is shown or
        // hidden according to isRecommend.
        if (resid == 0) {
            setRecommendTag(isRecommend);
        } else {
            mTagView.setImageResource(resid);
            mTagView.setVisibility(View.VISIBLE);
        }
    }
}
