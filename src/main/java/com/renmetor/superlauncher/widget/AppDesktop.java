package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renmetor.superlauncher.R;

/**
 * Desktop 3 of the home screen: the app grid with its folder view, menu, tips and indicators.
 * The home screen reaches the grid through it.
 */
public class AppDesktop extends FrameLayout {

    public AppDesktop(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private AppsCustomizePagedView grid() {
        return (AppsCustomizePagedView) findViewById(R.id.all_app_paged_view);
    }

    public void bindAllApplications() {
        if (grid() != null) {
            grid().bindAllApplications();
            if (isShown()) {
                requestLastFocus();
            }
        }
    }

    /** Gives the remote's focus to the grid's last focused app, else its first. */
    public void requestLastFocus() {
        if (grid() != null) {
            grid().requestLastFocus();
        }
    }

    public void bindAppsChanged() {
        if (grid() != null) {
            grid().bindAppChanged();
        }
    }

    public void bindPackagesUpdated() {
        if (grid() != null) {
            grid().bindAppChanged();
        }
    }

    public void appPageViewRebindApps() {
        bindAllApplications();
    }

    public void setAppPageViewBgNull() {
        if (grid() != null) {
            grid().setBackgroundDrawable(null);
        }
    }

    public int getCurrentPage() {
        return grid() == null ? 0 : grid().getCurrentPage();
    }

    /**
     * The home screen's focus frame is placed by the app menu and the tips (the folder's name), so
     * it shows only while one of them has the focus. The grid and the folder draw their own.
     */
    public boolean shouldShowFocus() {
        return findViewById(R.id.appPopupMenu).hasFocus() || findViewById(R.id.ll_top_mark).hasFocus();
    }

    public void setOnHover(View.OnHoverListener listener) {
        if (grid() != null) {
            grid().setOnHover(listener);
        }
    }

    public void clearOnHover() {
        if (grid() != null) {
            grid().clearOnHover();
        }
    }

    /** Scrolls the grid a page down (next) or up. */
    public void scrollToNextPage(boolean next) {
        AppsCustomizePagedView grid = grid();
        if (grid != null) {
            int page = grid.getCurrentPage() + (next ? 1 : -1);
            if (page >= 0 && page < grid.getPageCount()) {
                grid.snapToPageY(page);
                grid.requestItemFocus(page, 0);
            }
        }
    }
}
