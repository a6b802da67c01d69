/*
 * A focusable row with a title, an optional middle text and an optional right arrow, inflated from
 * a layout. The constructor reads the title and mode from XML attributes and loads the three theme
 * colors. onFinishInflate then finds the child views and applies them. Focus changes switch the
 * arrow image and the text colors. mColor remembers the focus color so that re-enabling restores
 * it. Releasing the right key calls a listener.
 */
package com.letv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.R;

public class LetvButton extends LinearLayout {
    /**
     * Mode values matched against the buttonMode attribute; they are public mutable statics, not
     * constants.
     */
    public static int MID_MODE = 0;
    public static int SIDE_MODE = 1;
    private static String TAG = "LetvButton";
    private ImageView mImage;
    /**
     * Whether the right arrow is shown. Focus handling and setEnable touch the image only while
     * this is true.
     */
    private boolean mImageflag;
    private int mMode;
    private TextView mMidText;
    /**
     * The color for the current focus state, kept even while disabled, so setEnable(true) can
     * restore it.
     */
    private int mColor;
    private Context mContext;
    private OnRightKeyListener mRghtKeyListener;
    private String mTitle;
    private TextView mTitleItem;
    private int sHighLightColor;
    private int sNormalColor;
    private int sDisableColor;

    public interface OnRightKeyListener {
        /**
         * Called when the right key is released on the button
         */
        void onRightKey(View view);
    }

    public LetvButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Overwritten a few lines down: an absent buttonMode attribute yields 0, which equals
        // MID_MODE.
        mMode = SIDE_MODE;
        mImageflag = true;
        mColor = 0;
        mContext = context;

        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
                R.styleable.LetvButton);
        mTitle = mTypedArray.getString(R.styleable.LetvButton_buttonTitle);
        mMode = mTypedArray.getInt(R.styleable.LetvButton_buttonMode, 0);
        mTypedArray.recycle();

        LayoutInflater Inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Children are attached to this view here, but are looked up only in onFinishInflate.
        Inflater.inflate(R.layout.letv_button, this, true);
        setFocusable(true);

        sHighLightColor = mContext.getResources().getColor(R.color.primary_holo_letv_focused);
        sNormalColor = mContext.getResources().getColor(R.color.primary_holo_letv_normal);
        sDisableColor = mContext.getResources().getColor(R.color.primary_holo_letv_disable);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setTitle stores mTitle as well as setting it on the view, so a title set before this
        // point is still applied here.
        mTitleItem = (TextView) findViewById(R.id.letvButtonTitle);
        mMidText = (TextView) findViewById(R.id.letvButtonMid);
        mImage = (ImageView) findViewById(R.id.letvButtonImage);
        mTitleItem.setText(mTitle);
        mTitleItem.setTextColor(sNormalColor);
        mMidText.setTextColor(sNormalColor);
        mColor = sNormalColor;

        // Only MID_MODE changes the middle text's visibility; other modes keep whatever the layout
        // declares.
        if (mMode == MID_MODE) {
            mMidText.setVisibility(View.VISIBLE);
        }
        if (mImageflag == false) {
            mImage.setVisibility(View.GONE);
        } else {
            mImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set button text
     */
    public void setTitle(String mText) {
        mTitle = mText;
        if (mTitleItem != null)
            mTitleItem.setText(mTitle);
    }

    @Override
    protected void onFocusChanged(boolean arg0, int arg1,
                                  Rect arg2) {
        Log.d(TAG, "onFocusChanged " + arg0);
        // Text turns highlighted only while enabled, but mColor is updated either way. A button
        // focused while disabled shows the highlight once setEnable(true) runs.
        if (arg0) {
            if (mImageflag) {
                mImage.setImageResource(R.drawable.ic_list_arrow_right);
            }
            if (isEnabled()) {
                mTitleItem.setTextColor(sHighLightColor);
                if (mMidText != null) {
                    mMidText.setTextColor(sHighLightColor);
                }
            }
            mColor = sHighLightColor;
        } else {
            if (mImageflag) {
                mImage.setImageResource(R.drawable.ic_list_arrow_right_disable);
            }
            if (isEnabled()) {
                mTitleItem.setTextColor(sNormalColor);
                if (mMidText != null) {
                    mMidText.setTextColor(sNormalColor);
                }
            }
            mColor = sNormalColor;
        }
        // Called after the colors change, so the parent's focus handling sees the updated view.
        super.onFocusChanged(arg0, arg1, arg2);
    }

    /**
     * Set text for mid
     */
    public void setMidText(String mText) {
        if (mMidText != null) {
            mMidText.setText(mText);
        }
    }

    /**
     * Set button enable or disable
     */
    public void setEnable(boolean mEnable) {
        // Uses the child views directly, so it must not run before onFinishInflate has set them.
        setEnabled(mEnable);
        if (mEnable == true) {
            mTitleItem.setTextColor(mColor);
            mMidText.setTextColor(mColor);
            if (mImageflag) {
                mImage.setVisibility(View.VISIBLE);
            }
        } else {
            Log.d(TAG, "setEnable false");
            mTitleItem.setTextColor(sDisableColor);
            mMidText.setTextColor(sDisableColor);
            if (mImageflag) {
                // INVISIBLE keeps the arrow's space while disabled, unlike setImageShow(false),
                // which uses GONE.
                mImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The listener fires on key release and the event still goes on to super.onKeyUp.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (mRghtKeyListener != null) {
                mRghtKeyListener.onRightKey(this);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Set the listener for the right key
     */
    public void setOnRightKeyListener(OnRightKeyListener mListener) {
        mRghtKeyListener = mListener;
    }

    /**
     * Set whether to show right arrow default true
     */
    public void setImageShow(boolean show) {
        // Changes only visibility, so the arrow image itself still follows the last focus change.
        mImageflag = show;
        if (mImageflag == false) {
            mImage.setVisibility(View.GONE);
        } else {
            mImage.setVisibility(View.VISIBLE);
        }
    }
}
