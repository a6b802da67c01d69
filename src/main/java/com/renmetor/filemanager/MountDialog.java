/*
 * Shows a one-button-pair prompt when external storage is mounted and closes itself when it is
 * removed or cancelled. Each incoming intent, whether at creation or through onNewIntent, is
 * routed by its "show_mount_dialog" extra: "mount_dialog_show" builds or reshows the dialog, and
 * any other value dismisses it and finishes. The OK button opens FileExplorerTabActivity; any
 * dismissal of the dialog finishes the activity.
 */
package com.renmetor.filemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.letv.widget.LetvFocusView;

public class MountDialog extends Activity {
    private AlertDialog mMountDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A null intent leaves the activity as it is, with no dialog shown and no finish.
        if (intent != null) {
            String extra = intent.getStringExtra("show_mount_dialog");
            if ("mount_dialog_show".equals(extra)) {
                showMountDialog();
            } else if ("mount_dialog_cancel".equals(extra)) {
                cancelDialogAndFinish();
            } else {
                cancelDialogAndFinish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void showMountDialog() {
        // The dialog is built once and reused; later show requests only reshow it if it is hidden.
        if (mMountDialog == null) {
            View mLayout = View.inflate(this, R.layout.layout_mount_dialog, null);
            final View mEnterView = mLayout.findViewById(R.id.btn_ok);
            final LetvFocusView mFocusView = (LetvFocusView) mLayout.findViewById(R.id.btn_focus);
            mEnterView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ComponentName componetName = new ComponentName(MountDialog.this, FileExplorerTabActivity.class);
                    try {
                        Intent intent = new Intent();
                        // NEW_TASK and CLEAR_TOP start the explorer in its own task and clear any
                        // activities above it there.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.setComponent(componetName);
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            mEnterView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // The shared focus frame follows whichever button gains focus.
                        mFocusView.moveFocus(mEnterView);
                    }
                }
            });
            mFocusView.setVisibility(View.VISIBLE);
            mFocusView.setAnthorView(mEnterView);

            final View mCancelView = mLayout.findViewById(R.id.btn_cancel);
            mCancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDialogAndFinish();
                }
            });
            mCancelView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mFocusView.moveFocus(mCancelView);
                    }
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Mount_Dialog);
            builder.setCancelable(true);
            mMountDialog = builder.create();
            // The content view is set after show(), replacing the AlertDialog's default content
            // with the custom layout.
            mMountDialog.show();
            mMountDialog.setContentView(mLayout);
            mMountDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any way the dialog closes, including back, cancel or outside touch, also
                    // ends this activity.
                    finish();
                }
            });
        } else if (!mMountDialog.isShowing()) {
            mMountDialog.show();
        }
    }

    public void cancelDialogAndFinish() {
        if (mMountDialog != null) {
            mMountDialog.dismiss();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes; the extra call also dismisses the dialog before
        // the window goes away.
        super.onBackPressed();
        cancelDialogAndFinish();
    }
}
