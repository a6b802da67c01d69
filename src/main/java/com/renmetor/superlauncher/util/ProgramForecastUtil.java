/*
 * Shows a "playing next" notice shortly before the next program reported by the ChannelManager
 * starts, through one shared instance bound to a TextView. startForecastTimer works out how long
 * to wait and how long to show the notice, then starts a ForecastTimer whose onFinish fills and
 * shows the view and posts the hide runnable. That runnable hides the view and calls
 * startForecastTimer again, chaining to the following program. releaseView detaches the view and
 * cancels the timer, after which getInstance can rebind a new view.
 */
package com.renmetor.superlauncher.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.model.ProgramList.ProgramInfo;

import java.util.Calendar;

public class ProgramForecastUtil {
	private static ProgramForecastUtil sInstance;

	private Context mContext;
	private ChannelManager mChannelManager;
	private TextView mTextView;

	private ForecastTimer mTimer;
	private ProgramInfo mInfo;

	private boolean programListMark = false;

	private ProgramForecastUtil(Context context,
			ChannelManager channelManager, TextView textview) {
		mContext = context;
		mChannelManager = channelManager;
		mTextView = textview;
		// After the notice has been shown for its duration, this hides it and re-runs
		// startForecastTimer, so each finished forecast schedules the next one.
		mHideTextViewRunnable = new Runnable() {

			@Override
			public void run() {
				if (mTextView != null) {
					mTextView.setVisibility(View.GONE);
				}
				startForecastTimer();

			}
		};
	}

	/**
	 * The arguments are used on the first call, and again on the first call after releaseView,
	 * which binds the new context, manager and view to the existing instance.
	 */
	public static ProgramForecastUtil getInstance(Context context,
			ChannelManager channelManager, TextView textview) {
		if (sInstance == null) {
			sInstance = new ProgramForecastUtil(context, channelManager,
					textview);
		} else if (sInstance.mTextView == null && textview != null) {
			sInstance.mContext = context;
			sInstance.mChannelManager = channelManager;
			sInstance.mTextView = textview;
			sInstance.mInfo = null;
		}
		return sInstance;
	}

	/*** 根据下一个节目重新启动预告计时器 */
	public void startForecastTimer() {

		ProgramInfo info = mChannelManager.getNextProgramInfo();
		if (info == null) {
			if (mTextView != null) {
				mTextView.setVisibility(View.GONE);
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			return;
		} else {
			// A program with the same start time and title as the one already scheduled returns
			// early and leaves the running timer untouched, so repeated calls for an unchanged
			// schedule do not restart the countdown.
			if (mInfo == null || mInfo.playTimeMillis != info.playTimeMillis
					|| !mInfo.title.equals(info.title)) {
				// mInfo must be set before calculateForecastTriggerMillis runs, because that
				// method reads mInfo.durationMillis.
				mInfo = info;
			} else {

				return;
			}
		}

		long playMillis = info.playTimeMillis;
		long[] triggerMillisAndLastMillis;
		try {
			triggerMillisAndLastMillis = calculateForecastTriggerMillis(playMillis);
		} catch (PlayTimeInvalidException e) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			return;
		}

		long interval = calculateInterval();

		if (mTimer == null) {
			mTimer = new ForecastTimer(triggerMillisAndLastMillis[0],
					interval, info, triggerMillisAndLastMillis[1]);
		} else {
			// When a different program replaces the old one, the pending timer and any pending
			// hide are dropped and the notice is hidden before the new timer starts.
			mTimer.cancel();
			mTimer = null;
			if (mTextView != null) {
				mTextView.removeCallbacks(mHideTextViewRunnable);
				mTextView.setVisibility(View.GONE);
			}
			mTimer = new ForecastTimer(triggerMillisAndLastMillis[0],
					interval, info, triggerMillisAndLastMillis[1]);
		}

		mTimer.start();
	}

	class PlayTimeInvalidException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * 返回 triggerMillisAndLastMillis[2]: 0 预告触发的时间长度，1 应该隐藏的预告textView时间长度
	 */
	private long[] calculateForecastTriggerMillis(long playMillis) {
		// -1 marks an unknown play time. The exception is caught in startForecastTimer, which then
		// cancels any existing timer.
		if (-1 == playMillis) {
			throw new PlayTimeInvalidException();
		}

		long currentMillis = System.currentTimeMillis();
		final long MIN_UNIT = 1 * 60 * 1000;

		long[] triggerMillisAndLastMillis = new long[2];

		Calendar calNext = Calendar.getInstance();
		calNext.setTimeInMillis(playMillis);

		// Example: a start 10 minutes away triggers at 7 minutes and shows for 3 minutes, or for
		// the program's duration if that is shorter; a start 2 minutes away fires after 1 second
		// and stays up until the start time.
		if (playMillis - currentMillis > 3 * MIN_UNIT) {
			calNext.add(Calendar.SECOND, -3 * 60);
			triggerMillisAndLastMillis[0] = calNext.getTimeInMillis()
					- currentMillis;
			if (mInfo.durationMillis >= 3 * MIN_UNIT) {
				triggerMillisAndLastMillis[1] = 3 * MIN_UNIT;
			} else {
				triggerMillisAndLastMillis[1] = mInfo.durationMillis;
			}
		} else {
			long lastMillis = playMillis - currentMillis;
			// A start time exactly at the current millisecond would give a zero display time, so
			// the notice is shown for 2 seconds instead.
			if (lastMillis == 0) {
				lastMillis += 2000;
			}

			triggerMillisAndLastMillis[0] = 1000;
			triggerMillisAndLastMillis[1] = lastMillis;
		}

		return triggerMillisAndLastMillis;
	}

	/**
	 * This is only the CountDownTimer tick interval; onTick does nothing, so this value does not
	 * change when the notice appears.
	 */
	public static long calculateInterval() {
		return 2 * 60 * 1000;
	}

	class ForecastTimer extends CountDownTimer {

		private ProgramInfo info;
		private long lastMillis;

		public ForecastTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public ForecastTimer(long millisInFuture, long countDownInterval,
				ProgramInfo info, long lastMillis) {
			this(millisInFuture, countDownInterval);
			this.info = info;
			this.lastMillis = lastMillis;
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onFinish() {

			String tmp = String.format(
					mContext.getString(R.string.playing_next), info.getTitle());

			if (mTextView != null) {
				mTextView.setText(tmp);
				mTextView.setVisibility(View.VISIBLE);
				mTextView.postDelayed(mHideTextViewRunnable, lastMillis);
			}
		}
	}

	private Runnable mHideTextViewRunnable;

	/**
	 * This acts only while the view is shown. Clearing mInfo makes the next startForecastTimer
	 * reschedule even the same program, and the running timer is left as it is.
	 */
	public void hideForecast() {
		if (mTextView != null && mTextView.isShown()) {
			mTextView.setVisibility(View.GONE);
			mTextView.removeCallbacks(mHideTextViewRunnable);
			mInfo = null;
		}
	}

	public void releaseView() {
		if (mTextView != null) {
			mTextView.setVisibility(View.GONE);
			mTextView.removeCallbacks(mHideTextViewRunnable);
			mTextView = null;
		}

		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
