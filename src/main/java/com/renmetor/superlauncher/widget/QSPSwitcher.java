package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.superlauncher.R;

/**
 * A settings row with a label and a value that LEFT and RIGHT step through (wrapping), telling
 * its listener the new index. Label and entries come from the XML attributes menuLabel and
 * entries, or from the setters; the row's look is the layout a subclass passes to init.
 */
public class QSPSwitcher extends LinearLayout {

    public interface OnSettingChangedListener {
        void onSettingChanged(android.view.View view, int value);
    }

    private OnSettingChangedListener mListener;
    private CharSequence[] mEntries = new CharSequence[0];
    private CharSequence mLabel;
    private int mIndex;
    private TextView mLabelView;
    private TextView mValueView;

    public QSPSwitcher(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QSPSwitcher);
            mLabel = a.getText(R.styleable.QSPSwitcher_menuLabel);
            CharSequence[] entries = a.getTextArray(R.styleable.QSPSwitcher_entries);
            if (entries != null) {
                mEntries = entries;
            }
            a.recycle();
        }
    }

    /** Puts the row's layout (holding switcher_label and switcher_value) into this view. */
    protected void init(Context context, AttributeSet attrs, int layoutRes) {
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        mLabelView = (TextView) findViewById(R.id.switcher_label);
        mValueView = (TextView) findViewById(R.id.switcher_value);
        if (mLabelView != null && mLabel != null) {
            mLabelView.setText(mLabel);
        }
        show();
    }

    public void setOnSettingChangedListener(OnSettingChangedListener listener) {
        mListener = listener;
    }

    public void setCharSequences(CharSequence[] entries) {
        mEntries = entries == null ? new CharSequence[0] : entries;
        show();
    }

    public void setArrayData(String[] entries) {
        setCharSequences(entries);
    }

    public String[] getArrayData() {
        String[] data = new String[mEntries.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = mEntries[i].toString();
        }
        return data;
    }

    public void setMenuLable(String label) {
        mLabel = label;
        if (mLabelView != null) {
            mLabelView.setText(label);
        }
    }

    /** Shows the entry at this index without telling the listener. */
    public void setValue(int index) {
        mIndex = index;
        show();
    }

    public int getIndex() {
        return mIndex;
    }

    /** Steps to the next entry, wrapping, and tells the listener. */
    public void changeStream() {
        step(1);
    }

    protected void setValueText(CharSequence text) {
        if (mValueView != null) {
            mValueView.setText(text);
        }
    }

    private void show() {
        if (mIndex >= 0 && mIndex < mEntries.length) {
            setValueText(mEntries[mIndex]);
        }
    }

    private void step(int by) {
        if (mEntries.length == 0) {
            return;
        }
        mIndex = ((mIndex + by) % mEntries.length + mEntries.length) % mEntries.length;
        show();
        if (mListener != null) {
            mListener.onSettingChanged(this, mIndex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            step(-1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            step(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
