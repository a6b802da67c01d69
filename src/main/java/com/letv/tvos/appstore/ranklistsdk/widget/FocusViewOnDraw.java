package com.letv.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.letv.tvos.appstore.ranklistsdk.R;

/**
 * The focus frame: a drawable drawn around the focused view, delta pixels wider on each side.
 */
public class FocusViewOnDraw extends View {

    public interface OnMoveListener {
        void startMove();

        void endMove();
    }

    private final Rect mFrame = new Rect();
    private Drawable mDrawable;
    private int mDelta;
    private boolean mVisible;
    private OnMoveListener mListener;

    public FocusViewOnDraw(Context context) {
        super(context);
        mDrawable = context.getResources().getDrawable(R.drawable.focus_view);
    }

    public void setDelta(int delta) {
        mDelta = delta;
    }

    public void setVisible() {
        mVisible = true;
        invalidate();
    }

    public void setInvisible() {
        mVisible = false;
        invalidate();
    }

    public void setOnMoveListener(OnMoveListener listener) {
        mListener = listener;
    }

    public void moveToDestin(View destination, int mode) {
        moveToDestin(destination, mode, 0, 0);
    }

    /**
     * Frames the destination, with this drawable (0 keeps the current one) inset by insetPx; mode
     * tells how the move was caused (0 focus, 1 new data, 2 page scroll) and is not drawn.
     */
    public void moveToDestin(View destination, int mode, int drawable, int insetPx) {
        if (destination == null) {
            return;
        }
        if (mListener != null) {
            mListener.startMove();
        }
        if (drawable != 0) {
            mDrawable = getResources().getDrawable(drawable);
        }
        int[] to = new int[2];
        int[] me = new int[2];
        destination.getLocationInWindow(to);
        getLocationInWindow(me);
        int pad = mDelta - insetPx;
        mFrame.set(to[0] - me[0] - pad, to[1] - me[1] - pad,
                to[0] - me[0] + destination.getWidth() + pad, to[1] - me[1] + destination.getHeight() + pad);
        invalidate();
        if (mListener != null) {
            mListener.endMove();
        }
    }

    /** Where the frame is drawn, in this view's coordinates. */
    public Rect getFrame() {
        return mFrame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mVisible && mDrawable != null) {
            mDrawable.setBounds(mFrame);
            mDrawable.draw(canvas);
        }
    }
}
