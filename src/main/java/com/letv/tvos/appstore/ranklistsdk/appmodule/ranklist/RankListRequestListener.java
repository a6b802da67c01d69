/*
 * Receives the result of the rank list request. Success stores the list on the fragment, creates
 * and attaches the pager adapter on the first load or refreshes it afterwards, and updates the
 * arrows. Failure hides the loading view and offers a reload dialog, whose listener reaches the
 * fragment through this object.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import com.letv.tvos.appstore.ranklistsdk.application.network.IRequest;
import com.letv.tvos.appstore.ranklistsdk.application.network.OnNetworkCompleteListener;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.RankListModel;
import com.letv.tvos.appstore.ranklistsdk.widget.DialogView;

import java.util.List;

/**
 * 请求数据结束之后的回调。
 */
final class RankListRequestListener implements OnNetworkCompleteListener<List<RankListModel>> {
  /**
   * 持有排行榜Fragment
   */
final RankListFragment rankFragment;

  /**
   * 构造方法
   * @param rankFragment2
   */
  RankListRequestListener(RankListFragment rankFragment2) {
	this.rankFragment = rankFragment2;
}


@Override
  /**
   * 网络请求失败后的回调
   * @param request 请求
   * @param message 返回的信息
   */
  public void onNetworkCompleteFailed(IRequest<List<RankListModel>> request, String message) {
    this.rankFragment.hideLoading(); //隐藏等待框
    // The fragment may be detached when the request finishes. Without an activity, no dialog is
    // shown.
    if (this.rankFragment.getActivity() != null) {
  	  //重新加载对话框，包括重试按钮，和返回键监听
      DialogView view =
          DialogView.createReloadDialog(this.rankFragment.getActivity(), new ReloadDialogListener(this));
      // An exception from show is printed and swallowed, which leaves no dialog on screen.
      try {
        view.show();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * 网络请求成功
   * @param request 请求
   * @param message 返回的消息
   */
  @Override
  public void onNetworkCompleteSuccess(IRequest<List<RankListModel>> request, String message) {
    // The list is stored before the activity check, so it is kept even when the fragment is
    // detached.
    this.rankFragment.rankList = request.getResponseObject().getEntity();
    if (this.rankFragment.getActivity() != null) {
      if (this.rankFragment.adapter == null) {
    	  // setAdapter makes the pager call getCount, which already sees the new rankList.
    	  this.rankFragment.adapter = new RankPagerAdapter(this.rankFragment, (byte) 0);
    	  this.rankFragment.viewPager.setAdapter(this.rankFragment.adapter);
      } else {
        this.rankFragment.adapter.notifyDataSetChanged();
      }
      // Uses the page count just computed. For example, 7 lists give (7 - 1) / 3 + 1 = 3 pages.
      this.rankFragment.updateArrowVisibility(this.rankFragment.viewPager.getCurrentItem(), this.rankFragment.adapter.getCount());
    }
    this.rankFragment.hideLoading(); // 隐藏等待
  }
}
