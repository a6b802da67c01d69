/*
 * Reacts to paging in RankListFragment's view pager. It keeps the arrow visibility in step with
 * the selected page and toggles the fragment's initialized flag, which RankFocusListener checks
 * before it moves the focus frame.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.view.View;
import android.widget.RelativeLayout;

import com.letv.tvos.appstore.ranklistsdk.R;
import com.letv.tvos.appstore.ranklistsdk.widget.RankDetailViewPager.OnPageChangeListener;

final class RankPageListener implements OnPageChangeListener {
    final RankListFragment owner;

    RankPageListener(RankListFragment rankListFragment, byte b) {
        this(rankListFragment);
    }

    private RankPageListener(RankListFragment rankListFragment) {
        this.owner = rankListFragment;
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageSelected(int i) {
        // Passes the new page index and the adapter's page count so that the fragment can decide
        // which arrows to show.
        this.owner.updateArrowVisibility(i, this.owner.adapter.getCount());
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
        // In state 0 the flag is cleared and the focus frame is placed again on whatever view
        // inside the pager now holds focus. An item cell, which is a RelativeLayout, also becomes
        // the focused item and uses the dp_17 inset. Any other view uses dp_12.
        if (i == 0) {
            this.owner.initialized = false;
            View findFocus = this.owner.viewPager.findFocus();
            if (findFocus instanceof RelativeLayout) {
                RankItemHolder rankItemHolder = (RankItemHolder) findFocus.getTag();
                if (rankItemHolder != null) {
                    RankListFragment.setFocusedItem(this.owner, rankItemHolder);
                }
                this.owner.focusView.moveToDestin(findFocus, 2, R.drawable.focus_view, this.owner.getResources().getDimensionPixelSize(R.dimen.dp_17));
            } else {
                this.owner.focusView.moveToDestin(findFocus, 2, R.drawable.focus_view, this.owner.getResources().getDimensionPixelSize(R.dimen.dp_12));
            }
            this.owner.focusView.setVisible();
            return;
        }
        // Any other state empties the fragment's container, sets initialized so that
        // RankFocusListener ignores focus changes, and hides the frame.
        this.owner.container.removeAllViews();
        this.owner.initialized = true;
        this.owner.focusView.setInvisible();
    }
}
