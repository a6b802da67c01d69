/*
 * Handles clicks on app tiles and on each rank list's "more" button. When the store package is
 * installed with a version code above 3000, a tile click fires the dispatch intent with type_id
 * 101 and the app's package name, and a "more" click fires it with 103 plus the rank id and name.
 * Otherwise it shows a toast if the store is already downloading, or starts an update check
 * guarded by the fragment's updateChecking flag.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.content.Intent;
import android.view.View;

import com.letv.tvos.appstore.ranklistsdk.SdkState;
import com.letv.tvos.appstore.ranklistsdk.application.network.HttpRequestManager;
import com.letv.tvos.appstore.ranklistsdk.application.network.IRequest;
import com.letv.tvos.appstore.ranklistsdk.application.network.RequestMaker;
import com.letv.tvos.appstore.ranklistsdk.application.util.PackageUtil;
import com.letv.tvos.appstore.ranklistsdk.application.util.ToastUtil;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.RankListModel;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.UpdateInfo;

/**
 * 处理排行榜中应用和“更多”按钮的点击事件
 */
final class ItemClickListener implements View.OnClickListener {

	  final RankListFragment rankFragment;
	
	// 0: 单个应用的点击
	// 1: 排行榜“更多”按钮的点击
	private int type = 0;

	/**
	 * 构造方法
	 */
	public ItemClickListener(RankListFragment rankFragment2, int type2) {
		this.rankFragment=rankFragment2;
		this.type = type2;
	}

	@Override
	public void onClick(View v) {
		// The two checks are evaluated in order, so the version code is read only once the package
		// is known to be installed.
		if (PackageUtil.isInstalled(this.rankFragment.getActivity(),
				"com.letv.tvos.appstore") 
				&& PackageUtil.getVersionCode(
						this.rankFragment.getActivity(),"com.letv.tvos.appstore") > 3000) {
			if (this.type == 0) { // 单个应用
				// Tiles are tagged with a RankItemHolder in RankPagerAdapter.bindAppItem. A click
				// on an untagged view does nothing.
				RankItemHolder holder = (RankItemHolder) v.getTag();
				if (holder != null) {
					Intent intent = new Intent();
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setAction("com.letv.tvos.appstore.intentdispatch");
					intent.putExtra("type_id", "101");
					intent.putExtra("package_name", holder.appDetails.packageName);
					this.rankFragment.startActivity(intent);
				}
			} else if (this.type == 1) { // 更多
				RankListModel model = (RankListModel) v.getTag();
				if (model != null) {
					Intent intent = new Intent();
					intent.putExtra("type_id", "103");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.setAction("com.letv.tvos.appstore.intentdispatch");
					// Example: rankId 7 is sent as the package name "@AppRank7".
					intent.putExtra("package_name", "@AppRank" + model.rankId); // 每个不同的排行榜按钮对应一个rankId
					intent.putExtra("app_name", model.name);
					this.rankFragment.startActivity(intent);
				}
			}
		} else {
			if (SdkState.isStoreDownloading) {
				ToastUtil.show(this.rankFragment.getActivity(), "星云市集正在下载中...");
			} else if (!this.rankFragment.updateChecking) {
				this.rankFragment.updateChecking = true;
				this.rankFragment.showLoading();
				IRequest<UpdateInfo> request =
				    RequestMaker.getInstance().checkUpdataRequest(String.valueOf(2000));
				HttpRequestManager.getInstance().start(request,
						new UpdateCheckListener(this.rankFragment));
			}
		}
	}
}
