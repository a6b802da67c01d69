package com.letv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.letv.R;

/**
 * Shows one entry of a list at a time. Each click moves to the next entry, or to the previous
 * one after the right-to-left animation pair was set, wrapping at the ends, and tells the
 * listener.
 */
public class LetvSelectView extends TextSwitcher implements View.OnClickListener {

    public interface OnSelectListener {
        void viewChange(LetvSelectView view, int index);
    }

    private CharSequence[] mContentArray = new CharSequence[0];
    private int mPosition;
    private boolean mBackward;
    private boolean mEnabled = true;
    private int mTextColor;
    private OnSelectListener mListener;

    public LetvSelectView(Context context) {
        this(context, null);
    }

    public LetvSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextColor = context.getResources().getColor(R.color.primary_holo_letv_normal);
        setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setSingleLine(true);
                text.setTextColor(mTextColor);
                return text;
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mListener = listener;
    }

    public void setContentArray(CharSequence[] contentArray, int position) {
        mContentArray = contentArray == null ? new CharSequence[0] : contentArray;
        setSelectedPositionNoAnimation(position);
    }

    public int getSelectPosition() {
        return mPosition;
    }

    /**
     * Slides to the entry; a position outside the list is ignored.
     */
    public void setSelectedPosition(int position) {
        if (position >= 0 && position < mContentArray.length) {
            mPosition = position;
            setText(mContentArray[position]);
        }
    }

    public void setSelectedPositionNoAnimation(int position) {
        if (position >= 0 && position < mContentArray.length) {
            mPosition = position;
            setCurrentText(mContentArray[position]);
        }
    }

    /**
     * Takes the position as given, showing nothing when it is outside the list.
     */
    public void setSelectedPositionNotValidate(int position) {
        mPosition = position;
        setCurrentText(position >= 0 && position < mContentArray.length ? mContentArray[position] : "");
    }

    /**
     * Sets the in and out animations of the next change; the pair that slides in from the right
     * makes clicks go backwards.
     */
    public void setAnimationType(int inAnimation, int outAnimation) {
        mBackward = inAnimation == R.anim.slide_in_right;
        setInAnimation(AnimationUtils.loadAnimation(getContext(), inAnimation));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), outAnimation));
    }

    @Override
    public void onClick(View v) {
        if (!mEnabled || mContentArray.length == 0) {
            return;
        }
        int n = mContentArray.length;
        setSelectedPosition(((mPosition + (mBackward ? -1 : 1)) % n + n) % n);
        if (mListener != null) {
            mListener.viewChange(this, mPosition);
        }
    }

    /**
     * Shows the entries enabled or greyed out.
     */
    public void getEnable(boolean enabled) {
        mEnabled = enabled;
        applyTextColor(getResources().getColor(enabled ? R.color.primary_holo_letv_normal
                : R.color.primary_holo_letv_disable));
    }

    public void focusChanged(boolean gainFocus) {
        if (mEnabled) {
            setTextColor(gainFocus ? 1 : 0);
        }
    }

    /**
     * 0 shows the normal colour, 1 the highlight; other values change nothing.
     */
    public void setTextColor(int type) {
        if (type == 0) {
            applyTextColor(getResources().getColor(R.color.primary_holo_letv_normal));
        } else if (type == 1) {
            applyTextColor(getResources().getColor(R.color.primary_holo_letv_focused));
        }
    }

    private void applyTextColor(int color) {
        mTextColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(color);
        }
    }
}
