/*
 * Receives the rank list request started by RankListFragment2.loadRankList and puts the result on
 * screen. On success it stores the list in the fragment, then fills the first size*3 grid cells
 * and removes the rest. Next it focuses the first cell and sets or hides the three column headers.
 * On failure it offers a reload dialog, whose ReloadDialogListener2 calls back into the fragment
 * through this listener.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.widget.RelativeLayout;

import com.letv.tvos.appstore.ranklistsdk.R;
import com.letv.tvos.appstore.ranklistsdk.application.network.IRequest;
import com.letv.tvos.appstore.ranklistsdk.application.network.OnNetworkCompleteListener;
import com.letv.tvos.appstore.ranklistsdk.appmodule.basemodule.model.AppDetailsModel;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.RankListModel;
import com.letv.tvos.appstore.ranklistsdk.application.parser.RoundCornerBitmapProcessor;
import com.letv.tvos.appstore.ranklistsdk.widget.DialogView;

import java.util.List;

final class RankListLoadListener implements OnNetworkCompleteListener<List<RankListModel>> {
    final RankListFragment2 fragment;

    RankListLoadListener(RankListFragment2 rankListFragment) {
        this.fragment = rankListFragment;
    }

    @Override
    public final void onNetworkCompleteFailed(IRequest<List<RankListModel>> iRequest, String str) {
        this.fragment.hideLoading();
        if (this.fragment.getActivity() != null) {
            DialogView createReloadDialog = DialogView.createReloadDialog(this.fragment.getActivity(), new ReloadDialogListener2(this));
            try {
                createReloadDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onNetworkCompleteSuccess(IRequest<List<RankListModel>> iRequest, String str) {
        this.fragment.hideLoading();
        // Replaces the fragment's list before any checks run, so an empty response also clears the
        // old data.
        this.fragment.rankList = (List) iRequest.getResponseObject().getEntity();
        // A null or empty list leaves the grid and headers unchanged, and rankContainer stays
        // hidden.
        if (this.fragment.rankList != null && this.fragment.rankList.size() > 0) {
            RelativeLayout[] childLayouts = this.fragment.listViews.metroView.getChildLayouts();
            for (int i = 0; i < childLayouts.length; i++) {
                // Three cells are allowed per returned list. With 2 lists, cells 0 to 5 are filled
                // and cells from 6 onward are set to GONE (8).
                if (i >= (fragment.rankList != null && fragment.rankList.size() != 0 ? fragment.rankList.size() * 3 : 0)) {
                    childLayouts[i].setVisibility(8);
                } else {
                    int indexA = i / 3;
                    int indexB = i % 3;
                    // With indexA fixed at 0, this returns list number indexA of the fragment's
                    // rankList, or null.
                    RankListModel rankListModel = this.fragment.getRankModel(0, indexA);
                    AppDetailsModel appDetailsModel = null;
                    // When a list has fewer apps than indexB + 1, the cell is left untouched and
                    // its holder's app is not set.
                    if (rankListModel != null && rankListModel.apps.context.size() > indexB) {
                        appDetailsModel = (AppDetailsModel) rankListModel.apps.context.get(indexB);
                    }
                    if (appDetailsModel != null) {
                        RankItemHolder2 rankItemHolder2 = (RankItemHolder2) childLayouts[i].getTag();
                        rankItemHolder2.downloadView.setText(new StringBuilder(String.valueOf(appDetailsModel.downCount)).toString());
                        rankItemHolder2.nameView.setText(appDetailsModel.name);
                        rankItemHolder2.zanView.setText(new StringBuilder(String.valueOf(appDetailsModel.zanCount)).toString());
                        // Icons are drawn as square bitmaps of iconSize pixels with rounded
                        // corners of cornerRadius.
                        rankItemHolder2.iconView.setBitmapProcessor(new RoundCornerBitmapProcessor(this.fragment.iconSize, this.fragment.iconSize, this.fragment.cornerRadius));
                        rankItemHolder2.iconView.setForceToPng(true);
                        // The icon URL is picked for iconSize, and app_icon_170 is the placeholder
                        // drawable.
                        rankItemHolder2.iconView.setUrl(appDetailsModel.getRightableIconUrl(this.fragment.iconSize), R.drawable.app_icon_170);
                        // The rank shown is one-based within the column. For example, cell 4 shows
                        // "2".
                        rankItemHolder2.numberView.setText(new StringBuilder(String.valueOf((i % 3) + 1)).toString());
                        rankItemHolder2.app = appDetailsModel;
                    }
                }
            }
            // Requests focus only when the first cell is VISIBLE (0), and so never on a cell that
            // was just set to GONE.
            if (childLayouts[0].getVisibility() == 0) {
                childLayouts[0].requestFocus();
                childLayouts[0].requestFocusFromTouch();
            }
            int i2 = 0;
            // Each of the three headers is filled from the list at its index. A header with no
            // list is made INVISIBLE, so the column layout keeps its space.
            while (i2 < 3) {
                RankListModel rankListModel2 = this.fragment.getRankModel(0, i2);
                if (rankListModel2 != null) {
                    this.fragment.listViews.containers[i2].setVisibility(0);
                    this.fragment.listViews.nameViews[i2].setText(new StringBuilder(String.valueOf(rankListModel2.name)).toString());
                    this.fragment.listViews.timeViews[i2].setText(rankListModel2.typeName);
                } else {
                    this.fragment.listViews.containers[i2].setVisibility(4);
                }
                i2++;
            }
            // The whole area is revealed only after the cells and headers have been filled.
            this.fragment.rankContainer.setVisibility(0);
        }
    }
}
