/*
 * Draws a frame (a FocusView) that holds four copies of one arrow image, each rotated and pinned
 * to one side, and starts hidden until show is called. setupIndicator shows the frame's app-menu
 * focus and anchors it to an icon. updateIndicatorArrow then decides which arrows are visible from
 * the icon's place in the page's app list, and moves the frame onto the icon. isAnimationRunning
 * is true while the frame is shown and its canMove answers false.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renmetor.superlauncher.R;

/**
 * The frame around the icon being moved, with an arrow on each side it can still move to.
 */
public class MoveIndicator extends FrameLayout {

    /**
     * Indexed left, right, top, bottom, matching the gravity and rotation tables at the same index
     * in the constructor.
     */
    private final ImageView[] mArrows = new ImageView[4];
    private final FocusView mFrame;

    public MoveIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFrame = new FocusView(context);
        mFrame.setBackgroundResource(R.drawable.move_indicator_frame);
        addView(mFrame, new LayoutParams(0, 0));
        int[] gravity = {Gravity.LEFT | Gravity.CENTER_VERTICAL, Gravity.RIGHT | Gravity.CENTER_VERTICAL,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL};
        // Degrees that turn the single arrow image for each side, read against the gravity entry
        // at the same index. Positive rotation turns clockwise.
        float[] rotation = {180, 0, 270, 90};
        for (int i = 0; i < 4; i++) {
            mArrows[i] = new ImageView(context);
            mArrows[i].setImageResource(R.drawable.move_indicator_arrow);
            mArrows[i].setRotation(rotation[i]);
            mFrame.addView(mArrows[i], new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, gravity[i]));
        }
        setVisibility(View.GONE);
    }

    public boolean isAnimationRunning() {
        return !mFrame.canMove() && mFrame.isShown();
    }

    public void setupIndicator(PagedViewIcon icon) {
        mFrame.showAppMenuFocus();
        mFrame.setAnthorView(icon);
    }

    /** Shows the arrows towards the places in the list the icon can move to. */
    public void updateIndicatorArrow(VerticalPagedView page, PagedViewIcon icon) {
        int count = page.getAppsList().size();
        int pos = page.getAppsList().indexOf(icon.getTag());
        // The list is read as rows of five. Left needs an earlier item, right a later one, up an
        // item five back, and down an item five ahead. With count 12 and pos 7, left, right and up
        // show, but down is hidden because 12 < 12 is false. A tag missing from the list gives pos
        // -1, which hides left and up. INVISIBLE keeps each arrow's space in the frame.
        mArrows[0].setVisibility(pos > 0 ? View.VISIBLE : View.INVISIBLE);
        mArrows[1].setVisibility(pos < count - 1 ? View.VISIBLE : View.INVISIBLE);
        mArrows[2].setVisibility(pos >= 5 ? View.VISIBLE : View.INVISIBLE);
        mArrows[3].setVisibility(pos + 5 < count ? View.VISIBLE : View.INVISIBLE);
        // The frame moves only after the arrows are set, so it arrives already showing the right
        // arrows.
        mFrame.moveFocus(icon);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
