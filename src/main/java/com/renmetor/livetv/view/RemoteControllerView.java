package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The remote-control layer of the live TV desktop: while shown it hands the channel keys to the
 * desktop.
 */
public class RemoteControllerView extends FrameLayout {

    private LiveTvView mParent;

    public RemoteControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParentView(LiveTvView parent) {
        mParent = parent;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            hide();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
