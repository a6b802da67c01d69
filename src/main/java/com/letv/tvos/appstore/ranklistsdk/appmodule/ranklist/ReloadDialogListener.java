/*
 * Routes the reload dialog's buttons back to the fragment held by the request listener. The left
 * button retries the same rank list request, while the back key and the right button close the
 * activity.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import com.letv.tvos.appstore.ranklistsdk.widget.DialogView;

/**
 * 重新加载的监听器。只监听用户单击操作
 */
final class ReloadDialogListener implements DialogView.OnReloadingClickListener {
  /**
   * 持有请求的监听器
   */
final RankListRequestListener requestListener;

/**
 * 构造方法
 */
ReloadDialogListener(RankListRequestListener requestListener) {
	this.requestListener = requestListener;
}

/**
 * 按返回按钮，结束模块
 */
@Override
public void onBackPress() {
	this.requestListener.rankFragment.getActivity().finish();
}

/**
 * 左边的按钮，重新加载
 */
@Override
public void onLeftClickListenEvent() {
	this.requestListener.rankFragment.loadRankList(0, 3);
}

/**
 * 右边的按钮
 */
@Override
public void onRightClickListenEvent() {
	this.requestListener.rankFragment.getActivity().finish();
}

}
