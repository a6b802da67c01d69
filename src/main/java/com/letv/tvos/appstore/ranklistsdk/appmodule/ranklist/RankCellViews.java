/*
 * Holds the views of one cell of a RankListFragment rank list, together with the fragment that
 * owns them. The view fields start null, and the code that creates the holder assigns them.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.widget.AsyncImageView;

final class RankCellViews {
    public AsyncImageView icon;
    final RankListFragment owner;
    public LinearLayout container;
    public TextView count;
    public TextView subtitle;
    public TextView title;

    /**
     * Delegates to the private constructor, which only records the owning fragment.
     */
    RankCellViews(RankListFragment rankListFragment, byte b) {
        this(rankListFragment);
    }

    private RankCellViews(RankListFragment rankListFragment) {
        this.owner = rankListFragment;
    }
}
