/*
 * Shows an AM or PM label beside a clock, or hides itself when the system uses 24-hour time.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import java.util.Calendar;

public class AMPMView extends LetvDigitalClock {
	
	public AMPMView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text)) {
			if (DateFormat.is24HourFormat(getContext())) {
				setVisibility(GONE);
			} else {
				// The incoming text is only checked for being non-empty; the label comes from the
				// current time instead. The comparison is on strings, so "09:30" sorts before
				// "12:00" and gives AM, while "13:05" gives PM.
				String timer = DateFormat.format("kk:mm", Calendar.getInstance()).toString();
				if ("12:00".compareTo(timer) > 0) {
					super.setText("AM", type);
				} else {
					super.setText("PM", type);
				}
				setVisibility(VISIBLE);
			}
		}
	}
}
