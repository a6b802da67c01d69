/*
 * Cycles watermark images from a list of WaterMarkInfo entries: setPlayList then start shows the
 * first entry, and a runnable posted on this view steps through show and hide phases. position
 * indexes the current entry and current_status tells whether the next tick ends a shown phase (0)
 * or a hidden one (1); calculateInterval both picks the delay in seconds and flips that state.
 * hide clears the list and cancels the timer.
 */
package com.renmetor.livetv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.renmetor.superlauncher.model.WaterMarkInfo;

import java.util.List;

public class WaterMarkView extends ImageView{

	private AQuery mAQuery;
	private List<WaterMarkInfo> playList;
	int position = 0;
	private int current_status;
	private Runnable mWaterMarkRunnable;
	private boolean isRightTop = false;
	/**
	 * Screen size in pixels at construction, the base for the percentage margins.
	 */
	private int deviceWidth,deviceHeight;
	public WaterMarkView(Context context) {
		this(context, null);
	}

	public WaterMarkView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public WaterMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAQuery = new AQuery(context);
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		deviceWidth = dm.widthPixels;
		deviceHeight = dm.heightPixels;
		
	}

	public void hide() {
		playList = null;
		position = 0;
		current_status = 0;
		if(mWaterMarkRunnable!=null){
			removeCallbacks(mWaterMarkRunnable);
		}
		setVisibility(View.INVISIBLE);
	}

	public void start() {
		if(mWaterMarkRunnable!=null){
			removeCallbacks(mWaterMarkRunnable);
		}
		position = 0;
		current_status = 0;
		showPlayList();
	}

	private void showPlayList() {
		// An empty or unset list hides the view instead of starting.
		if(playList==null||playList.size()<1){
			hide();
			return;
		}
		WaterMarkInfo mFirstWaterMarkInfo = playList.get(0);
		setStatus(mFirstWaterMarkInfo);
		int interval = calculateInterval();
		startTimer(interval);
	}

	/**
	 * Example: display 5, hidden 3 in state 0 sets state 1 and waits 5 s; that tick hides the
	 * image, sets state 0 and waits 3 s; the next tick moves on. With hidden 0 entries show back
	 * to back. A single entry with hidden 0 returns -1 and stays shown, and a negative hidden time
	 * in state 0 also returns -1, ending the cycle.
	 */
	private int calculateInterval() {
		int interval = -1;
		int disPlayDuration = strToInt(playList.get(position).disPlayDuration);
		int hiddenDuration = strToInt(playList.get(position).hiddenDuration);
		if (current_status == 0) {//显示图片状态
			if (playList.size() == 1 && hiddenDuration == 0) { //只有一张图片，并且隐藏的时间等于0，也就是说一直显示这张图片。
				interval = -1; //不循环执行
			} else {
				if (hiddenDuration > 0) {
					current_status = 1;
					interval = disPlayDuration;
				} else if (hiddenDuration == 0) {
					interval = disPlayDuration;
				}
			}
		} else if (current_status == 1) {//隐藏图片状态
			current_status = 0;
			interval = hiddenDuration;
		}
		return interval;
	}

	private void setStatus(WaterMarkInfo wmi){  
		((AQuery)mAQuery.id(this)).image(wmi.imageUrl, false, true);   
		// Percentage of screen size used as margin: 10 on 1920x1080 gives 192 and 108 px.
		int percent = strToInt(wmi.percentage);
		int actualWidth = (deviceWidth*percent)/100;
		int actualHeight = (deviceHeight*percent)/100;
		// Needs layout params from a parent that supports margins.
		ViewGroup.MarginLayoutParams fl = (ViewGroup.MarginLayoutParams)getLayoutParams(); 
		if(isRightTop){
			// Right-top placement sets only the top and right margins.
			fl.setMargins(0, actualHeight, actualWidth, 0);
		}else{
			fl.setMargins(actualWidth, actualHeight, actualWidth, actualHeight);
		}
		setLayoutParams(fl);  
		setVisibility(View.VISIBLE);  
	}  
	
	private void showNextWaterMark() {
		if (current_status == 0) {
			// Wraps to the first entry after the last.
			if (position < playList.size() - 1) {
				position++;
			} else {
				position = 0;
			}
			setStatus(playList.get(position));
			int interval = calculateInterval();
			startTimer(interval);
		} else if (current_status == 1) {
			setVisibility(View.INVISIBLE);
			int interval = calculateInterval();
			startTimer(interval);
		}
	}

	private void startTimer(int interval) {
		// Any posted tick is removed first so only one timer runs; -1 schedules nothing further.
		if(mWaterMarkRunnable!=null){
			removeCallbacks(mWaterMarkRunnable);
		}
		if (interval != -1) {
			mWaterMarkRunnable = new Runnable(){
				@Override  
				public void run() {
					showNextWaterMark();
				} 
			};
			// Intervals are in seconds.
			postDelayed(mWaterMarkRunnable, interval * 1000);
		}
	}

	/**
	 * Unparseable or null text counts as 0.
	 */
	private int strToInt(String str) {
		int result = 0;
		try {
			result = Integer.parseInt(str);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Takes effect on the next start(); the list is held as given.
	 */
	public void setPlayList(List<WaterMarkInfo> playList) {
		this.playList = playList;
		
	}
	public void setisRightTop(boolean isRightTop) {
		this.isRightTop = isRightTop;
		
	}
}
