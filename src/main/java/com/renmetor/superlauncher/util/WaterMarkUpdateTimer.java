/*
 * Refreshes the program watermark when the current program ends. startUpdateTimer takes the
 * program now playing and skips repeats of the same one. It starts a CountDownTimer that runs
 * until that program's end time, and onFinish then hides the watermark and calls updateWater. Only
 * one timer is held: a new program cancels the old timer, and releaseTimer cancels it without
 * making a new one. onTick is empty, so the 120 s interval has no visible effect.
 */
package com.renmetor.superlauncher.util;

import android.content.Context;
import android.os.CountDownTimer;

import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.livetv.view.ProgramWaterView;
import com.renmetor.superlauncher.model.ProgramList;

import java.util.Calendar;

/**
 * 节目预告水印更新
 */
public class WaterMarkUpdateTimer {
	
    private ProgramWaterView mProgramWaterView;
    private ChannelManager mChannelManager;
	
	private ForecastTimer mTimer;
	private ProgramList.ProgramInfo mInfo;
	private Context mContext;

	public WaterMarkUpdateTimer(Context context, ChannelManager channelManager, ProgramWaterView mProgramWaterView) {
		mContext = context;
		mChannelManager = channelManager;
        this.mProgramWaterView = mProgramWaterView;
	}

	/**
	 * 当收到切换预告信息则启动定时器
	 * 
	 * @param info
	 *            当前播放的节目预告信息
	 * 
	 */
	public synchronized void startUpdateTimer(ProgramList.ProgramInfo info) {
		if (null == info)
			return;
		// A program counts as the same when both playTimeMillis and title match. mInfo is set
		// before the end-time checks, so a program turned away for having ended still counts as
		// seen, and passing it again returns early.
		if (null == mInfo || mInfo.playTimeMillis != info.playTimeMillis
				|| !mInfo.title.equals(info.title)) {
			mInfo = info;
		} else
			return;
		long millis = System.currentTimeMillis();
			// An end time of 0 counts as unknown. An end at or before now leaves nothing to wait
			// for.
			if(info.endtimeMillis == 0 || info.endtimeMillis <= millis) {
				return;
			}
			long update = info.endtimeMillis;
			long triggerMillisAndLastMillis;
			try {
				// The delay is end minus now; a program ending 90 000 ms from now gives a 90 s
				// countdown.
				triggerMillisAndLastMillis = calculateForecastTriggerMillis(update);
			} catch (PlayTimeInvalidException e) {
				return;
			}
			long interval = calculateInterval();

            if (mTimer == null)
                mTimer = new ForecastTimer(triggerMillisAndLastMillis, interval);
            else {
                // The old timer is cancelled before it is replaced, so only the newest program's
                // onFinish runs.
                mTimer.cancel();
                mTimer = null;
                mTimer = new ForecastTimer(triggerMillisAndLastMillis, interval);
            }
            mTimer.start();
	}

	/**
	 * mInfo is kept, so after a release the same program passed again is still ignored.
	 */
	public void releaseTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
	}

	/**
	 * 计算当前播放节目的结束时间距当前的毫秒
	 * 
	 * @param playMillis
	 *            当前节目的结束时间
	 * @return
	 */
	private long calculateForecastTriggerMillis(long playMillis) {
		// -1 marks an invalid time; the exception is caught in startUpdateTimer, which then
		// schedules nothing.
		if (-1 == playMillis) {
			throw new PlayTimeInvalidException();
		}
		long currentMillis = System.currentTimeMillis();
		Calendar calNext = Calendar.getInstance();
		calNext.setTimeInMillis(playMillis);
		return playMillis - currentMillis;
	}

	public static long calculateInterval() {
		return 120 * 1000;
	}

	class PlayTimeInvalidException extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	class ForecastTimer extends CountDownTimer {

		public ForecastTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}

		@Override
		public void onFinish() {
            mProgramWaterView.hideProgramWaterView();
            mProgramWaterView.updateWater();
		}
	}
}
