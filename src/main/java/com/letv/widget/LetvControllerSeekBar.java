package com.letv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The players' progress bar; the player sets its thumb, which shows the play time.
 */
public class LetvControllerSeekBar extends SeekBar {

    public LetvControllerSeekBar(Context context) {
        super(context);
    }

    public LetvControllerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetvControllerSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
