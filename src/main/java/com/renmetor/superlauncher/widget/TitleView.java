package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.util.NetworkCheckUtil;

/**
 * The home screen's title bar: the network state icon and the clock. A desktop may show it for a
 * while (shouldShowTemporary) over its own content.
 */
public class TitleView extends LinearLayout {

    private static final int TEMPORARY_MS = 5000;

    private final Runnable mHide = new Runnable() {
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        removeCallbacks(mHide);
        setVisibility(View.GONE);
    }

    /** Shows the bar for a few seconds, or hides it at once. */
    public void shouldShowTemporary(boolean show) {
        removeCallbacks(mHide);
        if (show) {
            setVisibility(View.VISIBLE);
            postDelayed(mHide, TEMPORARY_MS);
        } else {
            setVisibility(View.GONE);
        }
    }

    /** Shows the bar while a desktop's content has the focus, or hides it. */
    public void shouldShowTemporaryWithFocus(boolean show) {
        removeCallbacks(mHide);
        setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setNetworkIcon(Context context) {
        ImageView icon = (ImageView) findViewById(R.id.title_network_icon);
        if (icon != null) {
            NetworkCheckUtil.setNetworkIcon(context, icon);
        }
    }
}
