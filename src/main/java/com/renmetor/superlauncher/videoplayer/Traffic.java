/*
 * Text view that posts its task to a main-thread Handler after mDelaytime milliseconds once
 * attached to a window, and removes that pending task on detach so no queued run outlives the
 * attachment.
 */
package com.renmetor.superlauncher.videoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class Traffic extends TextView{
private Handler mHandler = new Handler(Looper.getMainLooper());
private Runnable task;
private int mDelaytime;


public Traffic(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
protected void onAttachedToWindow() {
	super.onAttachedToWindow();
	mHandler.postDelayed(task, mDelaytime);
}
	@Override
protected void onDetachedFromWindow() {
	super.onDetachedFromWindow();
	mHandler.removeCallbacks(task);
}

}
