/*
 * Shows or hides the arrows by their ids inside this layout; INVISIBLE keeps their space, so the
 * other arrow does not shift.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renmetor.superlauncher.R;

/**
 * The app grid's up and down arrows, shown where there is a page to go to.
 */
public class HomeIndicatorItem extends LinearLayout {

    public HomeIndicatorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void set(int id, int visibility) {
        // An id missing from the layout is skipped without error.
        View v = findViewById(id);
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    public void showUpImage() { set(R.id.indicator_up_image, View.VISIBLE); }
    public void hideUpImage() { set(R.id.indicator_up_image, View.INVISIBLE); }
    public void showDownImage() { set(R.id.indicator_down_image, View.VISIBLE); }
    public void hideDownImage() { set(R.id.indicator_down_image, View.INVISIBLE); }
}
