/*
 * Draws a focus frame around an anchor view by resizing and moving itself through its margin
 * layout params. Each setter applies one set of four dimension offsets, read once in the
 * constructor, to the anchor's window position and size, then shows the frame. A null anchor
 * changes nothing. The parent must give this view MarginLayoutParams, or the casts fail.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.superlauncher.R;

public class TouchView extends View {
    private ViewGroup.MarginLayoutParams mLayoutParams;

    /**
     * Indices 0 and 1 are subtracted from the anchor's left and top; indices 2 and 3 are added to
     * its width and height.
     */
    private int[] mSettingTouchOffset = new int[4];
    private int[] mChannelListItemOffset = new int[4];

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSettingTouchOffset[0] = (int) getResources().getDimension(
                R.dimen.desktop_setting_touch_offsetLeft);
        mSettingTouchOffset[1] = (int) getResources().getDimension(
                R.dimen.desktop_setting_touch_offsetTop);
        mSettingTouchOffset[2] = (int) getResources().getDimension(
                R.dimen.desktop_setting_touch_widthOffset);
        mSettingTouchOffset[3] = (int) getResources().getDimension(
                R.dimen.desktop_setting_touch_heightOffset);

        mChannelListItemOffset[0] = (int) getResources().getDimension(
                R.dimen.channel_list_touch_offsetLeft);
        mChannelListItemOffset[1] = (int) getResources().getDimension(
                R.dimen.channel_list_touch_offsetTop);
        mChannelListItemOffset[2] = (int) getResources().getDimension(
                R.dimen.channel_list_touch_widthOffset);
        mChannelListItemOffset[3] = (int) getResources().getDimension(
                R.dimen.channel_list_touch_heightOffset);
    }

    public void setDesktopSettingTouchFocusView(View anthorView) {
        if (anthorView != null) {
            setBackgroundResource(R.drawable.home_textbox_focus);

            int anchorWidth = anthorView.getWidth();
            int anchorHeight = anthorView.getHeight();
            int[] anchorTopLeft = new int[2];
            anthorView.getLocationInWindow(anchorTopLeft);

            mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();

            // For example, an anchor at (100, 50) sized 200 by 80, with offsets 10, 10, 20, 20,
            // gives a 220 by 100 frame at (90, 40), 10 px larger on each side.
            mLayoutParams.width = anchorWidth + mSettingTouchOffset[2];
            mLayoutParams.height = anchorHeight + mSettingTouchOffset[3];
            mLayoutParams.leftMargin = anchorTopLeft[0] - mSettingTouchOffset[0];
            mLayoutParams.topMargin = anchorTopLeft[1] - mSettingTouchOffset[1];

            // setX and setY work through translation, and the translation is reset right after.
            // The position therefore comes from the margins once the params are laid out.
            setX(mLayoutParams.leftMargin);
            setY(mLayoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);

            super.setLayoutParams(mLayoutParams);
            this.setVisibility(View.VISIBLE);
        }
    }
    
    public void setCollectionTouchFocusView(View anthorView) {
        if (anthorView != null) {
            setBackgroundResource(R.drawable.home_textbox_focus);
            // getLayoutParams returns the same object both times, so layoutParams carries the
            // margins written through mLayoutParams.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int anchorWidth = anthorView.getWidth();
            int anchorHeight = anthorView.getHeight();
            int[] anchorTopLeft = new int[2];
            anthorView.getLocationInWindow(anchorTopLeft);
            mLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
            mLayoutParams.width = anchorWidth + mChannelListItemOffset[2];
            mLayoutParams.height = anchorHeight + mChannelListItemOffset[3];
            mLayoutParams.leftMargin = anchorTopLeft[0]
                    - mChannelListItemOffset[0];
            mLayoutParams.topMargin = anchorTopLeft[1]
                    - mChannelListItemOffset[1];
            setX(layoutParams.leftMargin);
            setY(layoutParams.topMargin);
            setTranslationX(0);
            setTranslationY(0);
            super.setLayoutParams(layoutParams);
            this.setVisibility(View.VISIBLE);
        }
    }
}
