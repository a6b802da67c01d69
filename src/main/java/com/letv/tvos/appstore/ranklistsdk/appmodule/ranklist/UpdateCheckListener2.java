/*
 * Handles the result of the update check started by RankListFragment2.checkStoreUpdate. A non-null
 * update entity opens an UpdateDialogFragment. Both outcomes hide loading and clear
 * updateChecking, which lets the next checkStoreUpdate call send a new request.
 */
package com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.letv.tvos.appstore.ranklistsdk.application.network.IRequest;
import com.letv.tvos.appstore.ranklistsdk.application.network.OnNetworkCompleteListener;
import com.letv.tvos.appstore.ranklistsdk.appmodule.ranklist.model.UpdateInfo;
import com.letv.tvos.appstore.ranklistsdk.appmodule.update.UpdateDialogFragment;

final class UpdateCheckListener2 implements OnNetworkCompleteListener<UpdateInfo> {
    final RankListFragment2 fragment;

    UpdateCheckListener2(RankListFragment2 rankListFragment) {
        this.fragment = rankListFragment;
    }

    @Override
    public final void onNetworkCompleteFailed(IRequest<UpdateInfo> iRequest, String str) {
        // On failure, a short toast is shown only when the fragment is still attached to an
        // activity.
        this.fragment.hideLoading();
        this.fragment.updateChecking = false;
        if (this.fragment.getActivity() != null) {
            Toast.makeText(this.fragment.getActivity(), "没有安装乐视应用商店", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onNetworkCompleteSuccess(IRequest<UpdateInfo> iRequest, String str) {
        // A success with a null entity shows no dialog and only resets the fragment state below.
        if (iRequest.getResponseObject().getEntity() != null) {
            UpdateInfo updateInfo = (UpdateInfo) iRequest.getResponseObject().getEntity();
            DialogFragment updateDialog = new UpdateDialogFragment();
            Bundle bundle = new Bundle();
            // The dialog receives isLetv set to true and the UpdateInfo as the serializable data
            // argument.
            bundle.putBoolean("isLetv", true);
            bundle.putSerializable("data", updateInfo);
            updateDialog.setArguments(bundle);
            try {
                // Any exception from show is ignored, so the reset below still runs.
                updateDialog.show(this.fragment.getFragmentManager(), "");
            } catch (Exception e) {
            }
        }
        // These resets run on every success path, whether or not the dialog was shown.
        this.fragment.hideLoading();
        this.fragment.updateChecking = false;
    }
}
