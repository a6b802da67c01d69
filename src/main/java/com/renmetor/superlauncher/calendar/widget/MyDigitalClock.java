/*
 * Shows the current time as text and refreshes it about once a second while the view is attached.
 * Attaching creates a Handler and a Runnable that formats the time, sets the text and reposts
 * itself for the next whole second of uptime. Detaching sets a stop flag and removes the pending
 * post. The 12- or 24-hour pattern is read once, at construction.
 */
package com.renmetor.superlauncher.calendar.widget;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.util.Calendar;

public class MyDigitalClock extends TextView {
    Calendar mCalendar = Calendar.getInstance();
    String mFormat;
    private Handler mHandler;

    private Runnable mTicker;
    private boolean mTickerStopped = false;

    protected MyDigitalClock() {
        super(null);
    }

    public MyDigitalClock(Context context) {
        this(context, null);
    }

    public MyDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mFormat is set only here, so a later change to the system 12/24 setting shows up only in
        // a newly built view.
        mFormat = get24HourMode() ? "k:mm:ss" : "h:mm:ss aa";
    }

    @Override
    protected void onAttachedToWindow() {
        // Cleared before the first tick so that a view that was detached and then attached again
        // resumes ticking.
        mTickerStopped = false;
        super.onAttachedToWindow();
        // A new Handler and Runnable are made on each attach; the Handler binds to the looper of
        // the thread calling onAttachedToWindow.
        mHandler = new Handler();

        /**
         * requests a tick on the next hard-second boundary
         */
        mTicker = new Runnable() {
            public void run() {
                if (mTickerStopped)
                    return;
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                String time = DateFormat.format(mFormat, mCalendar).toString();
                // The locale markers 上午 and 下午 are replaced by AM and PM; any other formatted text
                // is shown unchanged.
                if(time.contains("上午")){
                    time = time.replace("上午", "AM");
                    setText(time);
                } else if(time.contains("下午")){
                    time = time.replace("下午", "PM");
                    setText(time);
                }else{
                    setText(time);
                }
                
                invalidate();
                long now = SystemClock.uptimeMillis();
                // Rounds up to the next whole second: with now = 12345, 12345 % 1000 = 345, so
                // next = 12345 + 655 = 13000; at exactly 13000 it gives 14000.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // The first tick runs at once, so the text appears without waiting up to a second.
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending tick is removed, which ends the loop.
        mTickerStopped = true;
        // Removal matches the Runnable instance, which is why the same mTicker that was posted is
        // passed here.
        mHandler.removeCallbacks(mTicker);
    }

    /**
     * Pulls 12/24 mode from system settings
     */
    private boolean get24HourMode() {
        return DateFormat.is24HourFormat(getContext());
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class name to accessibility services in place of the TextView name.
        event.setClassName(MyDigitalClock.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(
            AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MyDigitalClock.class.getName());
    }
}
