package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The detail popup's folding text block (its height is set by the detail layouts).
 */
public class ScrollLayout extends LinearLayout {

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
