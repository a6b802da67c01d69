/*
 * Implements a live-TV overlay that shows the current channel number, name, program title with its
 * time range and a progress bar, and collects remote-control digits into a channel number. show()
 * reads the current and next program from the shared ChannelManager, renders them, and hides the
 * program panel again after 5 seconds. inputChannel() builds the number digit by digit and
 * restarts a 1.5 second timer on each key. When the timer fires, the number is either played
 * through LiveTvView or replaced by an error text for 1 second, after which show() restores the
 * panel. The two boolean flags carry the entry state between key presses and these delayed
 * runnables.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.model.ChannelModel;
import com.renmetor.superlauncher.model.ProgramList;
import com.renmetor.superlauncher.util.CharUtil;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.ProductUtil;
import com.renmetor.superlauncher.util.TimeUtils;
import com.renmetor.superlauncher.widget.TimeView;

import java.text.SimpleDateFormat;

public class ChannelInfoView extends FrameLayout{

	/**
	 * True until the first digit of a new entry arrives. It is set back to true after a successful
	 * switch or after the error clears.
	 */
	private boolean mIsFirstlyKeycodeInput = true;
	private ChannelManager mChannelManager;
	private TextView mCurrentProgram;
	private TextView mChannelNumber;
	private TextView mChannelName;
	private View mProgramView;
	private Context mContext;
	private Runnable mProgramRunnable;
	private Runnable mChannelInputRunnable;
	private ProgressBar mProgressBar;
	private float mChannelNumberTextSize;
	/**
	 * Fixed at construction from the product setting. When true, the whole view stays GONE and
	 * show() and hide() do nothing.
	 */
	private final boolean mHideChannelInfoView;
	/**
	 * Set while the error text is shown, so further digits are dropped until the 1 second reset
	 * runs.
	 */
	private boolean mIsInvalidChannelNumber;


	public ChannelInfoView(Context context) {
		this(context, null);
	}

	public ChannelInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mHideChannelInfoView = !(ProductUtil.showRemoteControllerViewnotChannelInfoView(context));
		if (mHideChannelInfoView) {
			setVisibility(GONE);
		}
		inflate(context, R.layout.program_portal_other, this);

		mProgramView = findViewById(R.id.program_layout);
		mCurrentProgram = (TextView) findViewById(R.id.current_program);
		mChannelName = (TextView) findViewById(R.id.channel_name);
		mChannelNumber = (TextView) findViewById(R.id.channel_number);
		mProgressBar = (ProgressBar)findViewById(R.id.progress);
		// The original size is kept so show() can restore it after the error text has shrunk it.
		mChannelNumberTextSize = mChannelNumber.getTextSize();
		mChannelManager = ChannelManager.getInstance(context);

		TimeView timeView = (TimeView) findViewById(R.id.time);
		timeView.show24Format(true, null);
	}

	public void show() {
		if (!mHideChannelInfoView) {
			mChannelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, mChannelNumberTextSize);
			ProgramList.ProgramInfo currentProgram = mChannelManager.getCurrentProgramInfo();
			ProgramList.ProgramInfo nextProgram = mChannelManager.getNextProgramInfo();
			showProgramInfo(currentProgram, nextProgram);
			setVisibility(VISIBLE);
		}
	}


	@Override
	public boolean isShown() {
		// Reports the panel's visibility rather than this layout's, because hide() only hides the
		// panel.
		return mProgramView.isShown();
	}


	public void hide() {
		if (!mHideChannelInfoView) {
			mProgramView.setVisibility(View.GONE);
		}
	}

	public void inputChannel(final LiveTvView liveTvView, int keycode) {

		// Once four or more characters are shown, such as four digits or the error text, further
		// keys are ignored.
		if (mChannelNumber.getText().length() > 3) {
			return;
		}
		mProgramView.setVisibility(View.VISIBLE);

		// Cancelling the pending runnable means the switch happens only 1.5 seconds after the last
		// digit.
		if (mChannelInputRunnable != null) {
			removeCallbacks(mChannelInputRunnable);
		}

		// The first digit replaces whatever channel number show() left on screen instead of
		// appending to it.
		if (mIsFirstlyKeycodeInput) {

			mChannelNumber.setText(String.valueOf(keycode));

			// 控制字体颜色代码
			int color = mContext.getResources().getColor(R.color.control_code_color);
			mChannelNumber.setTextColor(color);

			mIsFirstlyKeycodeInput = false;
		} else {
			if (!mIsInvalidChannelNumber) {
				mChannelNumber.append(String.valueOf(keycode));
			} else {
				return;
			}
		}
		LetvLog.d("ChannelInfoView", "mChannelNumber text = " + mChannelNumber.getText().toString());
		try {
			mChannelInputRunnable = new Runnable() {
				@Override
				public void run() {
					// Leading zeros vanish here: the keys 0, 0, 7 give "007", which parses to 7.
					int controlCode = Integer.parseInt(mChannelNumber.getText().toString());

					int channelId = controlCode;
					// Channels are numbered from 1 up to the count for "10". For example, with 50
					// channels the entry 51 shows the error text.
					if (channelId == 0 || channelId > mChannelManager.getChannelCount("10")) {

						float errorSize = mContext.getResources()
								.getDimensionPixelSize(R.dimen.channel_error);
						mChannelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorSize);
						mChannelNumber.setText(R.string.invalid_channel_error);
						mIsInvalidChannelNumber = true;
						// After 1 second this restores the color, clears both flags and calls
						// show(), which also restores the text size.
						postDelayed(new Runnable() {
							@Override
							public void run() {
								int color = mContext.getResources().getColor(R.color.channel_number_color);
								mChannelNumber.setTextColor(color);
								mIsFirstlyKeycodeInput = true;
								mIsInvalidChannelNumber = false;
								ChannelInfoView.this.show();
							}
						}, 1000);
						return;
					}
					liveTvView.mLastChannelSwitchMethod = 2;
					liveTvView.playChannel(channelId);
					String ename = mChannelManager.getChannelEnameWithIndex(channelId);
					// The ename is stored against this index only when it matches the default
					// channel's ename.
					if (ename.equals(mChannelManager.getDefaultChannel().channel_ename)) {
						mChannelManager.putChannelEname(ename, channelId);
					}
					int color = mContext.getResources().getColor(R.color.channel_number_color);
					mChannelNumber.setTextColor(color);
					mIsFirstlyKeycodeInput = true;
				}


			};
			postDelayed(mChannelInputRunnable, 1500);
		} catch (Exception e) {

		}

	}
	/**
	 * 显示节目信息
	 *
	 * @param currentProgram 当前播放节目
	 * @param nextProgram 下一个被播放的节目
	 */
	private void showProgramInfo(ProgramList.ProgramInfo currentProgram, ProgramList.ProgramInfo nextProgram) {
		//显示节目信息
		setVisibility(View.VISIBLE);
		mProgramView.setVisibility(View.VISIBLE);
		mChannelNumber.setText(""+CharUtil.integerToString(mChannelManager.getCurrentChannelIndex("10")));

		if (mProgramRunnable != null) {
			removeCallbacks(mProgramRunnable);
		}

		StringBuilder sb = new StringBuilder("");

		if (currentProgram != null) {
			sb.append(getContext().getString(R.string.current_palyer_date));
			sb.append(" : ");
			sb.append(currentProgram.getTitle());
			sb.append(" ");
			String playTime = currentProgram.getPlayTime();

			// With no end time and a short next start time (under 6 characters, such as "HH:mm"),
			// full timestamps are built. The clock's current time is formatted, and its HH:mm part
			// (characters 11 to 16) is replaced with the next program's start to form the end
			// time, and with this program's time to form the start.
			if (TextUtils.isEmpty(currentProgram.endTime) && nextProgram != null && !TextUtils.isEmpty(nextProgram.getPlayTime()) && nextProgram.getPlayTime().length() < 6) {
				currentProgram.endTime = nextProgram.getPlayTime();
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String endTime = sf.format(TimeUtils.calendar.getTimeInMillis());
				currentProgram.endTime = endTime.replace(endTime.substring(11, 16), nextProgram.getPlayTime());
				playTime = endTime.replace(endTime.substring(11, 16), playTime);
				currentProgram.play_time = playTime;
			}

			// Both strings must be full timestamps longer than 15 characters, so that
			// substring(11, 16) yields HH:mm.
			if (!TextUtils.isEmpty(playTime) && playTime.length() > 15
					&& !TextUtils.isEmpty(currentProgram.endTime)
					&& currentProgram.endTime.length() > 15) {
				sb.append(currentProgram.getPlayTime().substring(11, 16));
				sb.append(" -- ");
				sb.append(currentProgram.endTime.substring(11, 16));
				updateProgress(currentProgram);
			} else {
				mProgressBar.setProgress(0);
			}

		} else {
			sb.append(getContext().getString(R.string.default_program_name));
			mProgressBar.setProgress(0);
		}

		mCurrentProgram.setText(sb.toString());
		mCurrentProgram.setSelected(true);

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);

		//显示频道名称
		ChannelModel channel = mChannelManager.getCurrentChannel();
		mChannelName.setCompoundDrawables(null, null, null, null);
		mChannelName.setText(channel.channelName);
		mProgramView.setVisibility(View.VISIBLE);

		// The earlier pending hide was removed above, so each call restarts the 5 second
		// countdown.
		postDelayed(mProgramRunnable = new Runnable() {
			public void run() {
				mProgramView.setVisibility(GONE);
			}
		}, 5 * 1000);
	}
	private void updateProgress(ProgramList.ProgramInfo currentProgram) {
		try {
			// The duration is computed only once, as endTime minus the play time, and then cached
			// on the program object.
			if (currentProgram.durationMillis == 0) {
				SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long begin = sf.parse(currentProgram.endTime).getTime();
				long end = sf.parse(currentProgram.getPlayTime()).getTime();
				currentProgram.durationMillis = begin - end;
			}
		} catch (Exception e) {
			mProgressBar.setProgress(0);
			e.printStackTrace();
		}

		// Elapsed time is measured from playTimeMillis, not from the parsed play_time string.
		long offsetTime = TimeUtils.calendar.getTimeInMillis() - currentProgram.playTimeMillis;

	    // For example, 30 minutes into a 60 minute program gives 50. Negative values become 0, and
	    // results above the bar's maximum are capped at that maximum.
	    int progress = (int)(((float)offsetTime / (float)currentProgram.durationMillis) * 100);
		mProgressBar.setProgress(Math.min(progress < 0 ? 0 : progress, mProgressBar.getMax()));
	}
}
