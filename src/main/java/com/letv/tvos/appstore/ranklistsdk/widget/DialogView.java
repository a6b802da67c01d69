/*
 * Builds the reload dialog from the view_dialog layout, sets its title, message and button labels,
 * and wires each button to dismiss the dialog and then call the matching listener method.
 * createReloadDialog is the only way to get one, and the back key ends in onBackPress.
 */
package com.letv.tvos.appstore.ranklistsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.R;

/**
 * The library's two-button dialog; the reload dialog offers to load again (left) or leave (right).
 */
public class DialogView extends Dialog {

    public interface OnClickInterface {
        void onLeftClickListenEvent();
        void onRightClickListenEvent();
    }

    public interface OnReloadingClickListener extends OnClickInterface {

		void onBackPress();

	}

    private final OnReloadingClickListener mListener;

    /**
     * The listener must not be null: both buttons and the back key call it without a check.
     */
    private DialogView(Context context, OnReloadingClickListener listener) {
        super(context, R.style.dialog);
        mListener = listener;
        setContentView(R.layout.view_dialog);
        ((TextView) findViewById(R.id.tv_dialog_reminder)).setText(R.string.letvstore_reload_title);
        ((TextView) findViewById(R.id.tv_dialog_reminder_content)).setText(R.string.letvstore_reload_msg);
        ((TextView) findViewById(R.id.tx_positiveButtonText)).setText(R.string.letvstore_reload_sure);
        ((TextView) findViewById(R.id.tx_negativeButtonText)).setText(R.string.letvstore_reload_cancel);
        findViewById(R.id.ll_dialog_positiveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is gone before the listener runs, whatever that listener then shows.
                dismiss();
                mListener.onLeftClickListenEvent();
            }
        });
        findViewById(R.id.ll_dialog_negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onRightClickListenEvent();
            }
        });
        // Touches outside do nothing; back is handled by the override below.
        setCancelable(false);
    }

    public static DialogView createReloadDialog(Context context, OnReloadingClickListener listener) {
        return new DialogView(context, listener);
    }

    /**
     * With setCancelable(false) the default would ignore back; here it closes the dialog and calls
     * onBackPress, not a button's method.
     */
    @Override
    public void onBackPressed() {
        dismiss();
        mListener.onBackPress();
    }
}
