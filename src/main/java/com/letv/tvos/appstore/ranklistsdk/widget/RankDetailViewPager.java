package com.letv.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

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
