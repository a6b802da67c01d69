/*
 * Updates the header of a RankListFragment2 column as focus moves through the grid. The MetroView
 * reports each cell's focus changes here. Because every cell in a column shares its column's name
 * label, time label and arrow (see RankListFragment2), any cell in that column recolors the same
 * three views.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.graphics.Color;
import android.view.View;

import com.letv.tvos.appstore.ranklistsdk.R;
import com.letv.tvos.appstore.ranklistsdk.widget.MetroView.OnItemFocusChangeListener;

final class RankItemFocusListener implements OnItemFocusChangeListener {
    final RankListFragment2 fragment;

    RankItemFocusListener(RankListFragment2 rankListFragment, byte b) {
        this(rankListFragment);
    }

    private RankItemFocusListener(RankListFragment2 rankListFragment) {
        this.fragment = rankListFragment;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus, int i) {
        Object tag = view.getTag();
        if (tag != null && (tag instanceof RankItemHolder2)) {
            RankItemHolder2 rankItemHolder2 = (RankItemHolder2) tag;
            // On focus, the labels turn opaque light blue and the arrow switches to its focus
            // drawable.
            if (hasFocus) {
                rankItemHolder2.nameLabel.setTextColor(Color.parseColor("#5ac2ff"));
                rankItemHolder2.timeLabel.setTextColor(Color.parseColor("#5ac2ff"));
                rankItemHolder2.arrowView.setBackgroundResource(R.drawable.arrow_focus);
                return;
            }
            // When focus is lost, the labels become white with alpha 0x4D (about 30% opacity) and
            // the arrow returns to its normal drawable.
            rankItemHolder2.nameLabel.setTextColor(Color.parseColor("#4Dffffff"));
            rankItemHolder2.timeLabel.setTextColor(Color.parseColor("#4Dffffff"));
            rankItemHolder2.arrowView.setBackgroundResource(R.drawable.arrow_normal);
        }
    }
}
