/*
 * Is the tag object attached to each RankListFragment2 grid cell. It holds that cell's own views,
 * the column header views it shares, and the app it shows.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.view.View;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.appmodule.basemodule.model.AppDetailsModel;
import com.letv.tvos.appstore.ranklistsdk.widget.AsyncImageView;

final class RankItemHolder2 {
    /**
     * Set by RankListLoadListener only when it fills the cell. RankItemClickListener reads the
     * package name from it.
     */
    public AppDetailsModel app;
    /**
     * The arrowView, nameLabel and timeLabel fields point to column-wide views shared by all three
     * cells of a column.
     */
    public View arrowView;
    public AsyncImageView iconView;
    public TextView nameLabel;
    public TextView nameView;
    final RankListFragment2 owner;
    public TextView downloadView;
    public TextView zanView;
    public TextView numberView;
    public TextView timeLabel;

    RankItemHolder2(RankListFragment2 rankListFragment, byte b) {
        this(rankListFragment);
    }

    private RankItemHolder2(RankListFragment2 rankListFragment) {
        this.owner = rankListFragment;
    }
}
