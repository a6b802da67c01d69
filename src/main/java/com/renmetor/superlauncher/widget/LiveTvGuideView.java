package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The live TV desktop's first-run guide (how to change channel and open the menus). Hiding it
 * tells the listener, after the current event, so the desktop can bring up its own views.
 */
public class LiveTvGuideView extends FrameLayout {

    public interface HideListener {
        void onHide();
    }

    private HideListener mHideListener;

    public LiveTvGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHideListener(HideListener listener) {
        mHideListener = listener;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        setVisibility(View.GONE);
        final HideListener listener = mHideListener;
        if (listener != null) {
            post(new Runnable() {
                public void run() {
                    listener.onHide();
                }
            });
        }
    }

    public void releaseView() {
        mHideListener = null;
        removeAllViews();
    }
}
