package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A clock text: while shown it sets its text to the time each minute, through setText, so a
 * subclass formats it its own way.
 */
public class LetvDigitalClock extends TextView {

    private final Runnable mTicker = new Runnable() {
        public void run() {
            setText(DateFormat.format("kk:mm", System.currentTimeMillis()), BufferType.NORMAL);
            long now = System.currentTimeMillis();
            postDelayed(this, 60000 - now % 60000);
        }
    };

    public LetvDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTicker);
        super.onDetachedFromWindow();
    }
}
