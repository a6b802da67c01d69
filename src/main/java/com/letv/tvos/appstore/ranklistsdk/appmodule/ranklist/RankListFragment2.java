/*
 * Shows up to three rank lists, each as a column of three app cells in a MetroViewWithSameSquaresT
 * grid. onCreateView builds the grid, tags each cell with a RankItemHolder2, wires the click and
 * focus listeners, hides the content and starts loadRankList(0, 3). RankListLoadListener then
 * stores rankList and fills the cells and headers. Clicks on a cell or on the more button go to a
 * store app when a new enough version is installed. Otherwise checkStoreUpdate runs a request that
 * UpdateCheckListener2 answers, and the updateChecking flag keeps these requests from overlapping.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.R;
import com.letv.tvos.appstore.ranklistsdk.SdkState;
import com.letv.tvos.appstore.ranklistsdk.application.activity.BaseFragment;
import com.letv.tvos.appstore.ranklistsdk.application.network.HttpRequestManager;
import com.letv.tvos.appstore.ranklistsdk.application.network.IRequest;
import com.letv.tvos.appstore.ranklistsdk.application.network.RequestMaker;
import com.letv.tvos.appstore.ranklistsdk.application.util.PackageUtil;
import com.letv.tvos.appstore.ranklistsdk.application.util.ToastUtil;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.RankListModel;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.UpdateInfo;
import com.letv.tvos.appstore.ranklistsdk.widget.AsyncImageView;
import com.letv.tvos.appstore.ranklistsdk.widget.MetroViewWithSameSquaresT;

import java.util.List;

public final class RankListFragment2 extends BaseFragment {
    /**
     * Static and mutable. Both this fragment and RankItemClickListener use it to test whether the
     * store is installed and to launch it.
     */
    public static String appPackageName = "com.letv.tvos.appstore";
    /**
     * Replaced wholesale by RankListLoadListener on each successful load, and read through
     * getRankModel.
     */
    List<RankListModel> rankList;
    /**
     * Kept INVISIBLE from onCreateView until a load returns a non-empty list.
     */
    View rankContainer;
    private TextView moreButton;
    /**
     * Icon edge length in pixels. It is used both for the round-corner bitmap size and for picking
     * the icon URL.
     */
    int iconSize;
    int cornerRadius;
    /**
     * Set before an update request starts, and cleared by UpdateCheckListener2 on both success and
     * failure. While it is true, further calls to checkStoreUpdate do nothing.
     */
    boolean updateChecking;

    RankListViews listViews;
    /**
     * Shows the loading indicator and starts the request. RankListLoadListener hides the indicator
     * in both outcomes. Both onCreateView and the reload dialog call this with (0, 3).
     */
    final void loadRankList(int skip, int limit) {
        showLoading();
        IRequest<List<RankListModel>> mRequest = RequestMaker
                .getInstance().getRankList(skip, limit);
        mRequest.setOnNetworkCompleteListener(new RankListLoadListener(this));
        mRequest.start();
    }

    /**
     * Flattens a row and column into a list index. For example, (1, 2) gives 1*3+2 = 5. The method
     * returns null when rankList is null or has no entry at that index. The load listener always
     * passes 0 as indexA, so the index equals the column.
     */
    final RankListModel getRankModel(int indexA, int indexB) {
        int index = indexA * 3 + indexB;
        return this.rankList != null && this.rankList.size() > index ? (RankListModel) this.rankList.get(index) : null;
    }

    /**
     * Has three outcomes. While a store download is in progress it only shows a toast. While a
     * check is already pending it does nothing. Otherwise it marks a check as pending, shows
     * loading and sends the request through HttpRequestManager.
     */
    final void checkStoreUpdate() {
        if (SdkState.isStoreDownloading) {
            ToastUtil.show(getActivity(), "乐视应用商店正在下载中...");
        } else if (!this.updateChecking) {
            this.updateChecking = true;
            showLoading();
            IRequest<UpdateInfo> request = RequestMaker.getInstance().checkUpdataRequest(
                    String.valueOf(2000));
            HttpRequestManager.getInstance().start(request, new UpdateCheckListener2(this));
        }
    }

    /**
     * Reacts only to the more button, and every other view id returns at once. The same version
     * rule as RankItemClickListener decides between launching the store and checking for an
     * update.
     */
    @Override
    public final void onViewClick(View view) {
        if (view.getId() != R.id.tv_rank_list_more) {
            return;
        }
        if (PackageUtil.isInstalled(getActivity(), appPackageName)
                && PackageUtil.getVersionCode(getActivity(), appPackageName) > 3000) {
            System.out.println("有Store---------------------");
            PackageManager pkManager = getActivity().getPackageManager();
            // If the package has no launch intent, the click does nothing. Any exception thrown
            // while starting the activity is printed and then ignored.
            if (pkManager.getLaunchIntentForPackage(appPackageName) != null) {
                try {
                    Intent enter = pkManager
                            .getLaunchIntentForPackage(appPackageName);
                    getActivity().startActivity(enter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            checkStoreUpdate();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflates without a parent, so the layout is not attached here. The fragment host adds
        // the returned view.
        View inflate = layoutInflater.inflate(R.layout.fragment_rank_list_letv, null);
        this.rankContainer = inflate.findViewById(R.id.rl_rank_container);
        this.moreButton = (TextView) inflate.findViewById(R.id.tv_rank_list_more);
        this.moreButton.setOnClickListener(this);
        this.iconSize = getActivity().getResources().getDimensionPixelSize(R.dimen.dp_120);
        // Rounded up to whole pixels. For example, a dimension of 20.3 px becomes a radius of 21.
        this.cornerRadius = (int) Math.ceil(getActivity().getResources().getDimension(R.dimen.dp_21));
        View containerView = this.rankContainer;
        // Index k of the containers, nameViews, timeViews and arrows arrays belongs to rank list
        // column k (0 to 2). The load listener and the cell holders depend on this order.
        this.listViews = new RankListViews(this, (byte) 0);
        this.listViews.containers = new LinearLayout[3];
        this.listViews.containers[0] = (LinearLayout) containerView.findViewById(R.id.ll_rank_list_container1);
        this.listViews.containers[1] = (LinearLayout) containerView.findViewById(R.id.ll_rank_list_container2);
        this.listViews.containers[2] = (LinearLayout) containerView.findViewById(R.id.ll_rank_list_container3);
        this.listViews.nameViews = new TextView[3];
        this.listViews.nameViews[0] = (TextView) containerView.findViewById(R.id.tv_rank_list_name_1);
        this.listViews.nameViews[1] = (TextView) containerView.findViewById(R.id.tv_rank_list_name_2);
        this.listViews.nameViews[2] = (TextView) containerView.findViewById(R.id.tv_rank_list_name_3);
        this.listViews.timeViews = new TextView[3];
        this.listViews.timeViews[0] = (TextView) containerView.findViewById(R.id.tv_rank_list_rank_time_1);
        this.listViews.timeViews[1] = (TextView) containerView.findViewById(R.id.tv_rank_list_rank_time_2);
        this.listViews.timeViews[2] = (TextView) containerView.findViewById(R.id.tv_rank_list_rank_time_3);
        this.listViews.arrows = new View[3];
        this.listViews.arrows[0] = containerView.findViewById(R.id.vw_arrow1);
        this.listViews.arrows[1] = containerView.findViewById(R.id.vw_arrow2);
        this.listViews.arrows[2] = containerView.findViewById(R.id.vw_arrow3);
        // The grid inflates its cells from rank_list_letv_item using the given pixel sizes. The
        // cells are fetched through getChildLayouts right after it is built.
        MetroViewWithSameSquaresT metroView = new MetroViewWithSameSquaresT(getActivity(),  R.layout.rank_list_letv_item,
                getActivity().getResources().getDimensionPixelSize(R.dimen.dp_387),
                getActivity().getResources().getDimensionPixelSize(R.dimen.dp_150),
                getActivity().getResources().getDimensionPixelSize(R.dimen.dp_10),
                getActivity().getResources().getDimensionPixelSize(R.dimen.dp_10), 0, 3, 3, true, 1.0895f, true);
        metroView.setOrderOrientation(0);
        listViews.metroView = metroView;
        this.listViews.metroView.setOnItemFocusChangeListener(new RankItemFocusListener(this, (byte) 0));
        ((FrameLayout) containerView.findViewById(R.id.fl_metro_container)).addView(metroView);
        // Cell i belongs to column i / 3 at position i % 3. For example, cell 4 is the second cell
        // of column 1.
        RelativeLayout[] childLayouts = this.listViews.metroView
                .getChildLayouts();
        // Each column of three cells shares its rank list's name, time and arrow views.
        for (int i = 0; i < childLayouts.length; i++) {
            RankItemHolder2 rankItemHolder2 = new RankItemHolder2(this, (byte) 0);
            rankItemHolder2.downloadView = (TextView) childLayouts[i].findViewById(R.id.tv_rank_list_download);
            rankItemHolder2.nameView = (TextView) childLayouts[i].findViewById(R.id.tv_rank_list_item_name);
            rankItemHolder2.iconView = (AsyncImageView) childLayouts[i].findViewById(R.id.aiv_rank_list_item_icon);
            rankItemHolder2.zanView = (TextView) childLayouts[i].findViewById(R.id.tv_rank_list_zan);
            rankItemHolder2.numberView = (TextView) childLayouts[i].findViewById(R.id.tv_app_rank_number);
            rankItemHolder2.nameLabel = this.listViews.nameViews[i / 3];
            rankItemHolder2.timeLabel = this.listViews.timeViews[i / 3];
            rankItemHolder2.nameLabel = this.listViews.nameViews[i / 3];
            rankItemHolder2.arrowView = this.listViews.arrows[i / 3];
            // Each cell gets its own click listener, which finds the cell's data through the tag
            // set on the next line.
            childLayouts[i].setOnClickListener(new RankItemClickListener(this, (byte) 0));
            childLayouts[i].setTag(rankItemHolder2);
        }
        // 4 is INVISIBLE, so the layout keeps its space but shows nothing until data arrives.
        this.rankContainer.setVisibility(4);
        loadRankList(0, 3);
        return inflate;
    }
}
