/*
 * Pairs a label with a LetvEditText and a warning icon in one inflated layout. Its own flag tracks
 * logical focus, which it passes to the inner editor through setEditorFocus, and it recolors the
 * label to match. Key codes 4, 23 and 66 are forwarded to the inner editor's onKeyDown. After code
 * 4, the optional validation listener checks the text and toggles the warning icon.
 */
package com.letv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.R;

public class LetvLabelEditText extends LinearLayout {
    private LetvEditText mEditText;
    private TextView mLabelText;
    private LinearLayout mLayout;
    /**
     * Consulted only after key code 4, never while typing.
     */
    private OnInputValidationListener mListener;
    /**
     * Logical focus returned by the overridden hasFocus; independent of the view's own focus.
     */
    private boolean mIsFocused = false;
    protected LayoutInflater mInflater;
    private Context mContext;
    private int sHighLightColor;
    private int sNormalColor;
    private int sDisableColor;
    private ImageView mWarningIcon;

    public interface OnInputValidationListener {
        boolean onInputValidated(String str);
    }

    public LetvLabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // initLayout must follow inflation because it looks up the inflated children.
        this.mInflater.inflate(R.layout.letv_label_editview, this, true);
        initLayout();
    }

    public LetvLabelEditText(Context context) {
        super(context);
        this.mContext = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Same setup as the attribute constructor, for creation from code.
        this.mInflater.inflate(R.layout.letv_label_editview, this, true);
        initLayout();
    }

    private void initLayout() {
        // The layout's edit_text view must be a LetvEditText, or this cast throws.
        this.mEditText = (LetvEditText) findViewById(R.id.edit_text);
        this.mLabelText = (TextView) findViewById(R.id.label);
        this.mWarningIcon = (ImageView) findViewById(R.id.warning);
        this.mLayout = (LinearLayout) findViewById(R.id.layout_edit);
        this.mWarningIcon.setVisibility(View.INVISIBLE);

        // Read after the children exist, since the label and editor are colored right away.
        this.sHighLightColor = this.mContext.getResources().getColor(R.color.primary_holo_letv_focused);
        this.sNormalColor = this.mContext.getResources().getColor(R.color.primary_holo_letv_normal);
        this.sDisableColor = this.mContext.getResources().getColor(R.color.primary_holo_letv_disable);

        this.mLabelText.setTextColor(this.sNormalColor);
        this.mEditText.setTextColor(this.sNormalColor);
        setBackgroundResource(R.drawable.highlight_normal_letv);
    }

    /**
     * Recolors only the label; the edit text color is left unchanged here.
     */
    public void setFocus(boolean hasFocus) {
        if (hasFocus) {
            this.mEditText.setEditorFocus(true);
            this.mLabelText.setTextColor(this.sHighLightColor);
        } else {
            this.mEditText.setEditorFocus(false);
            this.mLabelText.setTextColor(this.sNormalColor);
        }
        this.mIsFocused = hasFocus;
    }

    /**
     * Disabling greys both texts, but enabling restores no colors. The flag also sets editor
     * focus, so setEnable(true) makes the editor respond to keys and setEnable(false) makes it
     * ignore them.
     */
    public void setEnable(boolean enable) {
        setEnabled(enable);
        if (!enable) {
            this.mLabelText.setTextColor(this.sDisableColor);
            this.mEditText.setTextColor(this.sDisableColor);
        }
        this.mEditText.setEditorFocus(enable);
        this.mIsFocused = enable;
    }

    protected void onFocusChanged(boolean arg0, int arg1, Rect arg2) {
        // Colors are left alone while disabled, so the grey set by setEnable(false) survives focus
        // changes.
        if (isEnabled()) {
            Log.d("LetvLabelEditText", "onFocusChanged " + arg0);
            if (arg0) {
                this.mLabelText.setTextColor(this.sHighLightColor);
                this.mEditText.setTextColor(this.sHighLightColor);
            } else {
                this.mLabelText.setTextColor(this.sNormalColor);
                this.mEditText.setTextColor(this.sNormalColor);
            }
        }
        super.onFocusChanged(arg0, arg1, arg2);
    }

    /**
     * Overrides ViewGroup.hasFocus, so callers get the logical flag, not real view focus.
     */
    public boolean hasFocus() {
        return this.mIsFocused;
    }

    public boolean isEditorActivated() {
        return this.mEditText.isEditorActivated();
    }

    public void setLabel(String text) {
        this.mLabelText.setText(text);
    }

    public void setHint(String hint) {
        this.mEditText.setHint(hint);
    }

    public void setEditTextWidth(int width) {
        // The cast holds only when the edit text's parent in the layout is a LinearLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) this.mEditText.getLayoutParams();
        linearParams.width = width;
        this.mEditText.setLayoutParams(linearParams);
    }

    public EditText getEditText() {
        return this.mEditText;
    }

    public void setEditText(String text) {
        this.mEditText.setText(text);
    }

    public String getEditString() {
        return this.mEditText.getText().toString();
    }

    public void setOnInputValidationListener(OnInputValidationListener listener) {
        this.mListener = listener;
    }

    public void showWarningIndicator(boolean show) {
        this.mWarningIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void setOnActivationListener(LetvEditText.OnActivationListener listener) {
        this.mEditText.setOnActivationListener(listener);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        switch (keyCode) {
            case 4:
                // The editor handles the key first, deactivating if active; the validation then
                // sees the final text. With no listener, the warning is hidden.
                onKeyDown = this.mEditText.onKeyDown(keyCode, event);
                boolean showWarning = false;
                if (this.mListener != null) {
                    // E.g. a listener that rejects an empty string makes the warning visible after
                    // code 4 on an empty field.
                    if (!this.mListener.onInputValidated(this.mEditText.getText().toString())) {
                        showWarning = true;
                    }
                }
                showWarningIndicator(showWarning);
                break;
            case 23:
            case 66:
                // Forwarded directly; whether the key is consumed depends on the editor's focus
                // and active state.
                onKeyDown = this.mEditText.onKeyDown(keyCode, event);
                break;
            default:
                onKeyDown = super.onKeyDown(keyCode, event);
                break;
        }
        return onKeyDown;
    }
}
