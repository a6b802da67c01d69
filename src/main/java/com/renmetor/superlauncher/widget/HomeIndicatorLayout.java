package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.letv.desktop.DesktopManager;

/**
 * The dots under the home screen that tell which desktop shows, one per desktop child, the
 * current one selected.
 */
public class HomeIndicatorLayout extends LinearLayout {

    public HomeIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        updateHomeIndicator();
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** Dot i stands for desktop i + 1 (search, live TV, apps). */
    public void updateHomeIndicator() {
        int current = DesktopManager.get(getContext()).getCurrentDesktopIndex();
        for (int i = 0; i < getChildCount(); i++) {
            View dot = getChildAt(i);
            dot.setBackgroundResource(i + 1 == current ? R.drawable.indicator_dot_selected
                    : R.drawable.indicator_dot);
        }
    }
}
