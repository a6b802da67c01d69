package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The hand-gesture switch: a pointer resting at the screen's left or right edge shows this view,
 * and after a second the home screen moves to the desktop on that side.
 */
public class GestureView extends FrameLayout {

    /** Told to switch to the previous (0) or next (1) desktop. */
    public interface GestureListener {
        void switchDestop(int direction);

        void appDeskTopPrevious();

        void appDeskTopNext();
    }

    public static final String ACTION_SWITCH_FINISHED = "com.letv.action.gesture.switch_finished";
    private static final int EDGE_DP = 40;
    private static final int DWELL_MS = 1000;

    private GestureListener mListener;
    private int mDirection = -1;

    private final Runnable mSwitch = new Runnable() {
        public void run() {
            if (mListener != null && mDirection >= 0) {
                mListener.switchDestop(mDirection);
            }
            hide();
        }
    };

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureListener(GestureListener listener) {
        mListener = listener;
    }

    public void hide() {
        removeCallbacks(mSwitch);
        mDirection = -1;
        setVisibility(View.GONE);
    }

    /**
     * Whether the pointer is at an edge with a desktop beyond it (desktops 1 to 3); if so the
     * switch to that side is armed.
     */
    public boolean isPositionEdge(MotionEvent event, int desktopIndex) {
        int edge = (int) (EDGE_DP * getResources().getDisplayMetrics().density);
        int width = getRootView().getWidth();
        int direction = -1;
        if (event.getX() < edge && desktopIndex > 1) {
            direction = 0;
        } else if (width > 0 && event.getX() > width - edge && desktopIndex < 3) {
            direction = 1;
        }
        if (direction < 0) {
            return false;
        }
        if (direction != mDirection) {
            mDirection = direction;
            setVisibility(View.VISIBLE);
            removeCallbacks(mSwitch);
            postDelayed(mSwitch, DWELL_MS);
        }
        return true;
    }

    /** Tells the gesture service that the switch it caused is done. */
    public void sendFinishSwitchBroadcast() {
        getContext().sendBroadcast(new Intent(ACTION_SWITCH_FINISHED));
    }
}
