package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text in the thin face (the weather's Roboto-Thin) for large figures.
 */
public class ThinTextView extends TextView {

    public ThinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf"));
        } catch (RuntimeException e) {
            setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        }
    }
}
