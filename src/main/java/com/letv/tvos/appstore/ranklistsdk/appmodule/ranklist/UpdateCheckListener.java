/*
 * Completes the store update check started by ItemClickListener. On success, if the response has
 * an entity and the fragment is attached, it shows UpdateDialogFragment with the info under the
 * "data" key. Either outcome hides the loading view and clears updateChecking, so a later click
 * can start a new check.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.letv.tvos.appstore.ranklistsdk.application.network.IRequest;
import com.letv.tvos.appstore.ranklistsdk.application.network.OnNetworkCompleteListener;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.UpdateInfo;
import com.letv.tvos.appstore.ranklistsdk.appmodule.update.UpdateDialogFragment;

/**
 * 检查更新请求完成之后的监听
 */
final class UpdateCheckListener implements OnNetworkCompleteListener<UpdateInfo> {

	  final RankListFragment rankFragment;
	  
	  UpdateCheckListener(RankListFragment rankFragment3){
		  this.rankFragment=rankFragment3;
	  }
	
  @Override
  public void onNetworkCompleteFailed(IRequest<UpdateInfo> request, String message) {
    rankFragment.hideLoading();
    rankFragment.updateChecking = false; //重置检查更新的标志
  }

  @Override
  public void onNetworkCompleteSuccess(IRequest<UpdateInfo> request, String message) {
    // A null entity shows nothing, but the flag is still reset below.
    if (request.getResponseObject().getEntity() != null) { // 有效
      if (rankFragment.getActivity() != null) {
        UpdateInfo info = request.getResponseObject().getEntity();
        DialogFragment dialog = new UpdateDialogFragment();
        Bundle b = new Bundle();
        b.putSerializable("data", info);
        dialog.setArguments(b);
        // Exceptions from show are swallowed, so the loading view is still hidden and the flag
        // reset below.
        try {
          dialog.show(rankFragment.getActivity().getSupportFragmentManager(), "");
        } catch (Exception e) {
        }
      }
    }

    rankFragment.hideLoading(); //隐藏等待
    rankFragment.updateChecking = false; //重置检查更新的标志
  }
}
