package com.letv.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.View;

/**
 * The rank lists' pager. It tells its listener when an adapter's pages have been laid out, so the
 * focus frame can follow.
 */
public class RankDetailViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public interface OnNotifyDataSetChangedListener {
        void onchanged(boolean changed);
    }

    private OnNotifyDataSetChangedListener mDataListener;

    public RankDetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The pager's own arrowScroll compares the lefts of the two views, each in its own list, so a
     * step to the next list on the same page looked like a step past the page's edge. The next
     * view is focused instead; the adapter's links to the same row of the neighbouring page turn
     * to that page first.
     */
    @Override
    public boolean arrowScroll(int direction) {
        View focused = findFocus();
        View next = focused == null ? null : FocusFinder.getInstance().findNextFocus(this, focused, direction);
        if (next == null || next == focused) {
            return super.arrowScroll(direction);
        }
        if (pageOf(next) != pageOf(focused)) {
            setCurrentItem(getCurrentItem() + (direction == FOCUS_LEFT ? -1 : 1));
        }
        return next.requestFocus();
    }

    /** The page (a child of this pager) that holds the view. */
    private View pageOf(View view) {
        while (view.getParent() != this && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    public void setOnNotifyDataSetChangedListener(OnNotifyDataSetChangedListener listener) {
        mDataListener = listener;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            // After the pages are laid out, so the focused view has its place.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mDataListener != null) {
                        mDataListener.onchanged(true);
                    }
                }
            });
        }
    }
}
