/*
 * Builds a progress dialog in code: a horizontal row with a spinner and then the text, padded by
 * 16 density-independent pixels. The dialog is shown before it is returned, and the caller must
 * dismiss it.
 */
package com.letv.app;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Dialogs in the suite's look.
 */
public class LetvDialogUtils {

    /**
     * Shows and returns a dialog with a spinner beside the text.
     */
    public static AlertDialog showProgressTextDialog(Context context, String text) {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        // Turns 16 dp into pixels for this screen; for example, density 1.5 gives (int) 24.0 = 24
        // px.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(context));
        TextView message = new TextView(context);
        message.setText(text);
        // Left padding only, so the gap sits between the spinner and the text.
        message.setPadding(pad, 0, 0, 0);
        content.addView(message);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(content).create();
        // Already showing on return, so the caller must keep the reference to dismiss it.
        dialog.show();
        return dialog;
    }
}
