/*
 * Reports to a registered listener when the scroll view reaches or leaves its top and bottom
 * edges. Key dispatch remembers whether the last vertical D-pad key was DOWN, and onScrollChanged
 * uses that flag so that leaving the top is reported only for a downward key scroll.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ScrollView;

public class ScrollViewEx extends ScrollView {

    /**
     * Set true by D-pad DOWN and false by UP; other keys leave it alone, so it holds the last
     * vertical key direction.
     */
    private boolean downDirect = false;
    private ScrollStateListener mScrollStateListener;

    public ScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollStateListener(ScrollStateListener stateListener) {
        mScrollStateListener = stateListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            this.downDirect = true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            this.downDirect = false;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (null != mScrollStateListener) {
            // most top?
            if (t == 0) {
                mScrollStateListener.onScrollMostTop();
            }

            // leave from most top?
            if ((oldt == 0) && (t > 0)) {
                if (this.downDirect) {
                    mScrollStateListener.onScrollFromMostTop();
                }
            }

            // Largest scroll offset, the single child's height minus this view's height, e.g. 1500
            // - 1080 = 420; reaching or leaving it from either side fires the bottom callbacks.
            final int mostBottomT = getChildAt(0).getHeight() - getHeight();

            // most bottom?
            if (t >= mostBottomT) {
                mScrollStateListener.onScrollMostBottom();
            }

            // leave from most bottom?
            if ((oldt >= mostBottomT) && (t < mostBottomT)) {
                mScrollStateListener.onScrollFromMostBottom();
            }
        }
    }

    public interface ScrollStateListener {

        public void onScrollMostTop();

        public void onScrollFromMostTop();

        public void onScrollMostBottom();

        public void onScrollFromMostBottom();

    }
}
