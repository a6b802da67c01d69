/*
 * Answers the reload dialog shown after a failed rank list load. It reaches the fragment through
 * the owning RankListLoadListener.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import com.letv.tvos.appstore.ranklistsdk.widget.DialogView.OnReloadingClickListener;

final class ReloadDialogListener2 implements OnReloadingClickListener {
    final RankListLoadListener owner;

    ReloadDialogListener2(RankListLoadListener rankListLoadListener) {
        this.owner = rankListLoadListener;
    }

    @Override
    public final void onLeftClickListenEvent() {
        // Retries with the same arguments, (0, 3), that onCreateView uses for the first load.
        this.owner.fragment.loadRankList(0, 3);
    }

    @Override
    public final void onRightClickListenEvent() {
        // Both the right button and back finish the hosting activity.
        this.owner.fragment.getActivity().finish();
    }

    @Override
    public final void onBackPress() {
        this.owner.fragment.getActivity().finish();
    }
}
