/*
 * Clock view that replaces any non-empty text it is given with the hours and minutes of
 * TimeUtils.calendar. It uses 24-hour form when forced or when the system uses it, and otherwise
 * 12-hour form without AM/PM.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renmetor.superlauncher.util.TimeUtils;

public class TimeView extends LetvDigitalClock {
    private boolean m24 = false;

    public TimeView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }
    public void show24Format(boolean show, TextView.BufferType t) {
    	// The show argument turns forced 24-hour format on or off for this view.
    	m24 = show;
    	setTypeface(null);
        setText(getText(), t);
    }
	@Override
    public void setText(CharSequence text, TextView.BufferType t) {
        // Empty text is dropped without any update, so show24Format on an empty view still shows
        // nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (m24 || DateFormat.is24HourFormat(getContext())) {
            text = DateFormat.format("kk:mm", TimeUtils.calendar);
        } else {
            text = DateFormat.format("hh:mm", TimeUtils.calendar);
        }
        super.setText(text, t);
    }
}
