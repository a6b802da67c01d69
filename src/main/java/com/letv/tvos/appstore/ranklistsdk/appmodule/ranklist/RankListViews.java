/*
 * Groups the column header views and the grid that RankListFragment2 builds in onCreateView. Each
 * array holds one entry per rank list column.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.widget.MetroViewWithSameSquaresT;

final class RankListViews {
    /**
     * Its child layouts are the app cells read by RankListLoadListener.
     */
    public MetroViewWithSameSquaresT metroView;
    final RankListFragment2 owner;
    public LinearLayout[] containers;
    public TextView[] nameViews;
    public TextView[] timeViews;
    public View[] arrows;

    RankListViews(RankListFragment2 rankListFragment, byte b) {
        this(rankListFragment);
    }

    private RankListViews(RankListFragment2 rankListFragment) {
        this.owner = rankListFragment;
    }
}
