/*
 * Inflates the setting_switcher layout, sets its label from the XML label attribute and starts at
 * 0, shown as on. Both a click and the DPAD LEFT or RIGHT keys go through onClick, which flips the
 * value between 0 and 1 and tells the listener. setValue only updates the display and does not
 * notify anyone.
 */
package com.renmetor.videoplayer.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.videoplayer.R;

/**
 * An on/off row of the settings panels: its label, then the value. LEFT, RIGHT or a click flips
 * the value (0 on, 1 off) and tells the listener.
 */
public class SettingSwitcher extends LinearLayout implements View.OnClickListener {

    public interface OnSwitcherChangedListener {
        void onSwitcherChanged(View parent, int position);
    }

    private final TextView mValueTv;
    private int mValue;
    private OnSwitcherChangedListener mListener;

    public SettingSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.setting_switcher, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingSwitcher);
        ((TextView) findViewById(R.id.label_tv)).setText(a.getText(R.styleable.SettingSwitcher_label));
        a.recycle();
        mValueTv = (TextView) findViewById(R.id.value_tv);
        setFocusable(true);
        setClickable(true);
        setOnClickListener(this);
        setValue(0);
    }

    public void setOnSwitcherChangedListener(OnSwitcherChangedListener listener) {
        mListener = listener;
    }

    public void setValue(int value) {
        mValue = value;
        // Any non-zero value is shown as off.
        mValueTv.setText(value == 0 ? R.string.switch_on : R.string.switch_off);
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public void onClick(View v) {
        // 1 - mValue swaps 0 and 1. A value set from outside to 2 would become -1, which is shown
        // as off.
        setValue(1 - mValue);
        if (mListener != null) {
            // The listener is told after the text has changed, and receives the new value.
            mListener.onSwitcherChanged(this, mValue);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both directions perform the same flip. Returning true consumes the key, so focus does
        // not move off the row.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            onClick(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
