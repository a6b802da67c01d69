/*
 * Handles clicks on RankListFragment2 grid cells. When a new enough store package is installed, it
 * asks that package to show the clicked app; otherwise it falls back to the fragment's store
 * update check.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.content.Intent;
import android.view.View;

import com.letv.tvos.appstore.ranklistsdk.application.util.PackageUtil;

final class RankItemClickListener implements View.OnClickListener {
    final RankListFragment2 fragment;

    private RankItemClickListener(RankListFragment2 rankListFragment) {
        this.fragment = rankListFragment;
    }

    RankItemClickListener(RankListFragment2 rankListFragment, byte b) {
        this(rankListFragment);
    }

    @Override
    public final void onClick(View view) {
        Object tag = view.getTag();
        // Views with no RankItemHolder2 tag are ignored, so the listener does nothing for cells
        // the fragment did not tag.
        if (tag != null && (tag instanceof RankItemHolder2)) {
            RankItemHolder2 rankItemHolder2 = (RankItemHolder2) tag;
            // The store must be installed and report a version code above 3000. If either test
            // fails, control falls through to checkStoreUpdate.
            if (PackageUtil.isInstalled(this.fragment.getActivity(), RankListFragment2.appPackageName) && PackageUtil.getVersionCode(this.fragment.getActivity(), RankListFragment2.appPackageName) > 3000) {
                Intent intent = new Intent();
                intent.addCategory("android.intent.category.DEFAULT");
                // Sends an implicit intent with this action, a type_id extra and the package name
                // of the app held in the cell's holder.
                intent.setAction("com.letv.tvos.appstore.intentdispatch");
                intent.putExtra("type_id", "101");
                intent.putExtra("package_name", rankItemHolder2.app.packageName);
                this.fragment.getActivity().startActivity(intent);
                return;
            }
            this.fragment.checkStoreUpdate();
        }
    }
}
