/*
 * Stacks its children vertically, each measured to the view's inner size and laid out one view
 * height below the last, and switches between them by scrolling in Y. setCurrentPage jumps at
 * once, while snapToPageY animates with the Scroller. When the animation ends, computeScroll
 * commits the page, calls onPageEndMoving and tells the listener. mNextPage links these calls: it
 * is -1 when no snap is under way, and the target page while one runs. onPageBeginMoving and
 * onPageEndMoving are empty hooks for subclasses.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.renmetor.superlauncher.model.AppInfo;

import java.util.ArrayList;

/**
 * Pages stacked top to bottom, one screen each, scrolled one page at a time. A subclass fills the
 * pages with icons and carries out the edit modes that the app menu starts.
 */
public abstract class VerticalPagedView extends ViewGroup {

    /** Told when another page has come into view. */
    public interface PageSwitchListener {
        void onPageSwitch(View newPage, int newPageIndex);
    }

    /**
     * Length of a snap animation, in milliseconds.
     */
    private static final int SNAP_DURATION = 300;

    protected Scroller mScroller;
    private int mCurrentPage;
    /**
     * -1 means no snap is under way.
     */
    private int mNextPage = -1;
    private PageSwitchListener mPageSwitchListener;

    public VerticalPagedView(Context context) {
        this(context, null);
    }

    public VerticalPagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalPagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
    }

    public abstract ViewGroup getAppsCustomizePage(int pageIndex);

    public abstract void requestLastFocus();

    public abstract void entryMoveIconMode();

    public abstract void entryUninstallIconMode();

    public abstract void entryNewFolderMode();

    public abstract void entryAddIconToFolderMode();

    public abstract void updateIndicatorView();

    public abstract ArrayList<AppInfo> getAppsList();

    public abstract AppTipsView getAppTipsView();

    public abstract FocusView getFocusView();

    public abstract MoveIndicator getMoveIndicator();

    public abstract int getMaxAppCellCountX();

    public abstract int getMaxAppCellCountY();

    public void setPageSwitchListener(PageSwitchListener listener) {
        mPageSwitchListener = listener;
    }

    public int getPageCount() {
        return getChildCount();
    }

    public View getPageAt(int index) {
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    /** The page that holds the child at this index (each child is one page). */
    public int indexToPage(int index) {
        return index;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    /** Shows the page at once. */
    public void setCurrentPage(int page) {
        // With no pages the index resets to 0 without scrolling or telling the listener.
        if (getChildCount() == 0) {
            mCurrentPage = 0;
            return;
        }
        // Out-of-range pages are clamped, so asking for page 7 with 3 pages gives page 2.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // A snap that is under way is dropped, but its end hook still runs so every begin is
        // paired with an end. The listener is not told about the abandoned target.
        if (mNextPage >= 0) {
            mNextPage = -1;
            onPageEndMoving();
        }
        // The scroll offset page * height matches onLayout, which places page i at i * height.
        scrollTo(0, page * getHeight());
        boolean changed = page != mCurrentPage;
        mCurrentPage = page;
        // The listener is told only when the page index actually changes.
        if (changed && mPageSwitchListener != null) {
            mPageSwitchListener.onPageSwitch(getChildAt(page), page);
        }
    }

    /** Scrolls to the page. */
    public void snapToPageY(int page) {
        // With no children the clamp gives max(0, -1) = 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        // Before the first layout there is no height to scroll through, so the view jumps instead.
        if (getHeight() == 0) {
            setCurrentPage(page);
            return;
        }
        onPageBeginMoving();
        mNextPage = page;
        // The distance is measured from the current scroll position, so a snap started mid-scroll
        // continues from there. With height 1080, scrollY 500 and target page 2, dy is 1660.
        int dy = page * getHeight() - getScrollY();
        mScroller.startScroll(0, getScrollY(), 0, dy, SNAP_DURATION);
        invalidate();
    }

    public void onPageBeginMoving() {
    }

    public void onPageEndMoving() {
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame scrolls and requests another draw.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        } else if (mNextPage >= 0) {
            int page = mNextPage;
            mNextPage = -1;
            mCurrentPage = page;
            onPageEndMoving();
            if (mPageSwitchListener != null) {
                mPageSwitchListener.onPageSwitch(getChildAt(page), page);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int w = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Pages are spaced by the full view height b - t, although each is measured to the
            // height minus padding.
            int top = i * height + getPaddingTop();
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }
        // The view is realigned only when no snap is running, so a layout pass mid-animation does
        // not cut it short. The current page is clamped to the last child in case pages were
        // removed.
        if (mScroller.isFinished() && mNextPage < 0) {
            scrollTo(0, Math.min(mCurrentPage, Math.max(getChildCount() - 1, 0)) * height);
        }
    }
}
