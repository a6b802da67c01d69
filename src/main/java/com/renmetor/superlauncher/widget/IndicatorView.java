/*
 * Rebuilds a vertical column of dots only when the page count changes, and marks one selected by
 * resetting every dot's background.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.renmetor.superlauncher.R;

/**
 * The app grid's page dots: one per page, the current page's selected.
 */
public class IndicatorView extends LinearLayout {

    private int mSelect;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setCount(int count) {
        if (count == getChildCount()) {
            return;
        }
        // Same count keeps the dots and their selection as they are.
        removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.indicator_dot_size);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            // Half a dot's size on each side, so neighbouring dots stand one dot apart.
            lp.setMargins(size / 2, size / 2, size / 2, size / 2);
            addView(dot, lp);
        }
        // Keeps the old selection in range: selected 4 with 3 pages gives 2, and 0 pages gives 0.
        setSelect(Math.min(mSelect, Math.max(count - 1, 0)));
    }

    public void setSelect(int index) {
        mSelect = index;
        // An index outside the dots leaves none of them selected.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(i == index ? R.drawable.indicator_dot_selected
                    : R.drawable.indicator_dot);
        }
    }
}
