/*
 * Moves a RankListFragment's shared focus frame onto a view when that view gains focus. It acts
 * only while the fragment's initialized flag is false and its tickCount is non-zero.
 * RankPageListener sets that flag to true while a page is scrolling, which stops the frame from
 * jumping during the scroll.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.view.View;

import com.letv.tvos.appstore.ranklistsdk.R;

final class RankFocusListener implements View.OnFocusChangeListener {
    final RankListFragment owner;
    private int mode;

    /**
     * A mode of 0 is for item cells, whose tag must be a RankItemHolder. A mode of 1 is for other
     * views. Any other mode does nothing.
     */
    public RankFocusListener(RankListFragment rankListFragment, int i) {
        this.owner = rankListFragment;
        this.mode = i;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && !this.owner.initialized && this.owner.tickCount != 0) {
            if (this.mode == 0) {
                RankItemHolder tag = (RankItemHolder) view.getTag();
                RankListFragment.setFocusedItem(this.owner, tag);
                // Item cells use a dp_17 frame inset, and mode 1 views use dp_13.
                this.owner.focusView.moveToDestin(view, 0, R.drawable.focus_view, this.owner.getResources().getDimensionPixelSize(R.dimen.dp_17));
            } else if (this.mode == 1) {
                this.owner.focusView.moveToDestin(view, 0, R.drawable.focus_view, this.owner.getResources().getDimensionPixelSize(R.dimen.dp_13));
            }
        }
    }
}
