/*
 * Base for the library's screens: it keeps one non-cancelable loading dialog per fragment and
 * sends clicks on to onViewClick. Subclasses register the fragment as a click listener and
 * override onViewClick.
 */
package com.letv.tvos.appstore.ranklistsdk.application.activity;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;

import com.letv.tvos.appstore.ranklistsdk.R;

/**
 * A screen of the library: a loading dialog while it waits, and clicks handed to onViewClick.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    private Dialog mLoading;

    public void showLoading() {
        // Before attach or after detach there is no activity to build a dialog from, so the call
        // does nothing.
        if (getActivity() == null) {
            return;
        }
        // The dialog is built once and then reused on each later call.
        if (mLoading == null) {
            mLoading = new Dialog(getActivity(), R.style.dialog);
            mLoading.setContentView(R.layout.dialog_loading_store);
            // Back cannot close it, so only hideLoading removes it.
            mLoading.setCancelable(false);
        }
        mLoading.show();
    }

    public void hideLoading() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Subclasses override onViewClick; the base version ignores the click.
        onViewClick(v);
    }

    public void onViewClick(View v) {
    }
}
