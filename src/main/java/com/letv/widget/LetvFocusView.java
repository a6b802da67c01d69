package com.letv.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * The highlight frame that follows the focused view. Its background is the highlight; it sits
 * over its anchor, shifted by the layout offset and grown by the size offset, both in pixels.
 * setAnthorView jumps there, moveFocus slides there, and canMove is false while it slides.
 */
public class LetvFocusView extends View {

    private static final int MOVE_DURATION = 200;

    private int mOffsetX;
    private int mOffsetY;
    private int mOffsetWidth;
    private int mOffsetHeight;
    private ValueAnimator mAnimator;
    private Rect mBounds;

    public LetvFocusView(Context context) {
        super(context);
    }

    public LetvFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetvFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLayoutOffset(int x, int y) {
        mOffsetX = x;
        mOffsetY = y;
    }

    public void setSizeOffset(int width, int height) {
        mOffsetWidth = width;
        mOffsetHeight = height;
    }

    public boolean canMove() {
        return mAnimator == null || !mAnimator.isRunning();
    }

    /**
     * Puts the frame on the view at once (after its layout, if it has none yet).
     */
    public void setAnthorView(final View anchor) {
        if (anchor == null) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (anchor.getWidth() == 0 && !anchor.isLaidOut()) {
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    place(targetOf(anchor));
                }
            });
        } else {
            place(targetOf(anchor));
        }
    }

    /**
     * Slides the frame from where it is onto the view; a frame not yet placed jumps there.
     */
    public void moveFocus(View anchor) {
        if (anchor == null) {
            return;
        }
        if (getWidth() == 0 || getVisibility() != View.VISIBLE) {
            setAnthorView(anchor);
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        final Rect from = new Rect((int) getX(), (int) getY(), (int) getX() + getWidth(),
                (int) getY() + getHeight());
        final Rect to = targetOf(anchor);
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(MOVE_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                place(new Rect(between(from.left, to.left, f), between(from.top, to.top, f),
                        between(from.right, to.right, f), between(from.bottom, to.bottom, f)));
            }
        });
        mAnimator.start();
    }

    private static int between(int from, int to, float fraction) {
        return Math.round(from + (to - from) * fraction);
    }

    /**
     * The anchor's bounds in this view's parent, with the offsets applied.
     */
    private Rect targetOf(View anchor) {
        int[] anchorLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        int[] parentLocation = new int[2];
        if (getParent() instanceof View) {
            ((View) getParent()).getLocationInWindow(parentLocation);
        }
        int left = anchorLocation[0] - parentLocation[0] + mOffsetX;
        int top = anchorLocation[1] - parentLocation[1] + mOffsetY;
        return new Rect(left, top, left + anchor.getWidth() + mOffsetWidth,
                top + anchor.getHeight() + mOffsetHeight);
    }

    private void place(Rect bounds) {
        mBounds = bounds;
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && (lp.width != bounds.width() || lp.height != bounds.height())) {
            lp.width = bounds.width();
            lp.height = bounds.height();
            setLayoutParams(lp);
        }
        setTranslationX(bounds.left - getLeft());
        setTranslationY(bounds.top - getTop());
        setVisibility(View.VISIBLE);
    }

    /** A change of size can move the frame in its parent: the bounds are kept against its new place. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mBounds != null) {
            setTranslationX(mBounds.left - left);
            setTranslationY(mBounds.top - top);
        }
    }
}
