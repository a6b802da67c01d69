package com.letv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * The suite's progress bar; its look comes from the layout's style.
 */
public class LetvProgressBar extends ProgressBar {

    public LetvProgressBar(Context context) {
        super(context);
    }

    public LetvProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetvProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
