/*
 * A fragment holding a row of four buttons that forwards their clicks to a host-supplied listener
 * and keeps one shared highlight view and a text color on whichever button has focus. onCreateView
 * makes the fragment the click and focus listener of every button. onFocusChange records the
 * focused button in four flags, moves the highlight and recolors the text. UpdateButtonsFocusView
 * reads those flags to put focus back after a resume or a connectivity broadcast. The host must
 * call setListener to receive clicks, forward D-pad keys to onKeyDown, and call
 * showPm/showLifeIndex before the matching update methods apply visibility.
 */
package com.renmetor.superlauncher.weather;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.letv.widget.LetvFocusView;
import com.renmetor.superlauncher.weather.util.Utils;
import com.renmetor.superlauncher.weather.widget.RefreshButton;

public class ButtonsFragment extends Fragment implements View.OnClickListener,
		View.OnFocusChangeListener {
	
	/**
	 * Highlight drawn over the focused button. It is hidden on resume and on refresh, so the next
	 * placement goes through setAnthorView instead of its moveFocus.
	 */
	private LetvFocusView mFocusView = null;
	
	private Button mChooseCityBtn;
	private Button mPmBtn;
	private Button mLifeIndexBtn;
	private RefreshButton mRefreshBtn;
	
	private ButtonsListener mListener = null;
	
	/**
	 * Focused and unfocused text colors. They are read in onCreate and read again in
	 * onConfigurationChanged so resources for the new configuration take effect.
	 */
	private int color_focus;
	private int color_secondary_text;
	/**
	 * Each focus gain in onFocusChange sets all four flags, so exactly one is true afterwards.
	 * UpdateButtonsFocusView uses them to restore focus, and before any focus event the city
	 * button counts as focused.
	 */
	private boolean mChooseCityFocused = true;
	private boolean mPmBtnFocused = false;
	private boolean mLifeIndexBtFocused = false;
	private boolean mRefreshBtnFocused = false;
	/**
	 * Requested visibility of the second and third buttons. It is stored only here and applied
	 * when updatePmButton or updateLifeIndexButton runs.
	 */
	private boolean mShowPm = true;
	private boolean mShowLifeIndex = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Any connectivity change makes the receiver restore focus with an 1100 ms delay. The
		// registration is on the activity and is paired with the unregisterReceiver in onDestroy.
		IntentFilter mButtonsFilter = new IntentFilter();
		mButtonsFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mButtonsReceiver, mButtonsFilter);

		color_focus = getActivity().getResources().getColor(R.color.index_city_focus);
		color_secondary_text = getActivity().getResources().getColor(R.color.secondary_text);	

	}

	/**
	 * One callback per button. Clicks are dropped while no listener is set.
	 */
	public interface ButtonsListener {
		public void onChooseBtnClicked();

		public void onPmBtnClicked();

		public void onLifeIndexBtnClicked();

		public void onRefreshBtClicked();
	}
	
	public void setListener(ButtonsListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_buttons,
				container, false);
		
		mFocusView = (LetvFocusView) fragmentView.findViewById(R.id.focus_view);
		
		mChooseCityBtn = (Button) fragmentView.findViewById(R.id.city_choose_button);
		mChooseCityBtn.setOnFocusChangeListener(this);
		mChooseCityBtn.setOnClickListener(this);
		
		mPmBtn = (Button) fragmentView.findViewById(R.id.pm25_button);
		mPmBtn.setOnFocusChangeListener(this);
		mPmBtn.setOnClickListener(this);
		
		mLifeIndexBtn = (Button) fragmentView.findViewById(R.id.life_index_button);
		mLifeIndexBtn.setOnFocusChangeListener(this);
		mLifeIndexBtn.setOnClickListener(this);
		
		mRefreshBtn = (RefreshButton) fragmentView.findViewById(R.id.tv_weather_refresh_button);
		mRefreshBtn.setOnFocusChangeListener(this);
		mRefreshBtn.setOnClickListener(this);

		return fragmentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The highlight is hidden first so it is placed fresh on the target button. Offline, the
		// two middle buttons are hidden and the city button gets focus after 1000 ms; online, the
		// last recorded focus is restored.
		mFocusView.setVisibility(View.GONE);
		
		setFocusable(true);
		
		if (!Utils.isNetworkConnected(getActivity())) {
			InfoUnknowView();
		} else {
			UpdateButtonsFocusView(true,1000);
		}		
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mButtonsReceiver);
	}
	
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        color_focus = getActivity().getResources().getColor(R.color.index_city_focus);
		color_secondary_text = getActivity().getResources().getColor(R.color.secondary_text);	
    }
	
	/**
	 * Focusable in touch mode as well, so requestFocus still succeeds when the device is in touch
	 * mode.
	 */
	private void setFocusable(boolean focus) {
		mChooseCityBtn.setFocusableInTouchMode(focus);
		mChooseCityBtn.setFocusable(focus);
		
		mPmBtn.setFocusableInTouchMode(focus);
		mPmBtn.setFocusable(focus);
		
		mLifeIndexBtn.setFocusableInTouchMode(focus);
		mLifeIndexBtn.setFocusable(focus);
		
		mRefreshBtn.setFocusableInTouchMode(focus);
		mRefreshBtn.setFocusable(focus);
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.city_choose_button:
			if (hasFocus) {
				mChooseCityFocused = true;
				mPmBtnFocused = false;
				mLifeIndexBtFocused = false;
				mRefreshBtnFocused = false;
				// A width of 0 means the button has not been laid out yet, and the highlight would
				// take empty bounds. Posting to the view's queue runs the same two steps later,
				// once layout has had a chance to run.
				if (mChooseCityBtn.getWidth() != 0) {
					moveFocus(mChooseCityBtn);
					setTextColor(mChooseCityBtn);
				} else {
					mChooseCityBtn.post(new Runnable() {
						@Override
						public void run() {
							moveFocus(mChooseCityBtn);
							setTextColor(mChooseCityBtn);
						}
					});
				}
			}
			break;
		case R.id.pm25_button:
			if (hasFocus) {
				mChooseCityFocused = false;
				mPmBtnFocused = true;
				mLifeIndexBtFocused = false;
				mRefreshBtnFocused = false;
				if (mPmBtn.getWidth() != 0) {
					moveFocus(mPmBtn);
					setTextColor(mPmBtn);
				} else {
					mPmBtn.post(new Runnable() {
						@Override
						public void run() {
							moveFocus(mPmBtn);
							setTextColor(mPmBtn);
						}
					});
				}
			}
			break;
		case R.id.life_index_button:
			if (hasFocus) {
				mChooseCityFocused = false;
				mPmBtnFocused = false;
				mLifeIndexBtFocused = true;
				mRefreshBtnFocused = false;
				if (mLifeIndexBtn.getWidth() != 0) {
					moveFocus(mLifeIndexBtn);
					setTextColor(mLifeIndexBtn);
				} else {
					mLifeIndexBtn.post(new Runnable() {
						@Override
						public void run() {
							moveFocus(mLifeIndexBtn);
							setTextColor(mLifeIndexBtn);
						}
					});
				}
			}
			break;
		case R.id.tv_weather_refresh_button:
			if (hasFocus) {
				mChooseCityFocused = false;
				mPmBtnFocused = false;
				mLifeIndexBtFocused = false;
				mRefreshBtnFocused = true;
				if (mRefreshBtn.getWidth() != 0) {
					moveFocus(mRefreshBtn);
					setTextColor(mRefreshBtn);
				} else {
					mRefreshBtn.post(new Runnable() {
						@Override
						public void run() {
							moveFocus(mRefreshBtn);
							setTextColor(mRefreshBtn);
						}
					});
				}
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.city_choose_button:
			if (mListener != null) {
				mListener.onChooseBtnClicked();
				Log.d("ButtonsFragment"," choose city btn clicked, listener:"+mListener);
			}
			break;
		case R.id.pm25_button:
			if (mListener != null) {
				mListener.onPmBtnClicked();
				Log.d("ButtonsFragment","pm btn clicked, listener:"+mListener);
			}
			break;
		case R.id.life_index_button:
			if (mListener != null) {
				mListener.onLifeIndexBtnClicked();
				Log.d("ButtonsFragment","life index btn clicked, listener:"+mListener);
			}
			break;
		case R.id.tv_weather_refresh_button:
			if (mListener != null) {
				mListener.onRefreshBtClicked();
				Log.d("ButtonsFragment"," refresh btn clicked, listener:"+mListener);
			}
			break;
		}
	}

	public void showPm(boolean show){
		mShowPm = show;
	}

	/**
	 * Does nothing before onCreateView, because the button is still null. A value set through
	 * showPm only shows on the next call after the view exists.
	 */
	public void updatePmButton(){
		if(mPmBtn != null){
			if(mShowPm){
				mPmBtn.setVisibility(View.VISIBLE);
			}else{
				mPmBtn.setVisibility(View.GONE);
			}
		}
	}
	
	public void showLifeIndex(boolean show){
		mShowLifeIndex = show;
	}
	public void updateLifeIndexButton(){
		if(mLifeIndexBtn != null){
			if(mShowLifeIndex){
				mLifeIndexBtn.setVisibility(View.VISIBLE);
			}else{
				mLifeIndexBtn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * If the highlight is not on screen, it is placed directly on the view rather than moved from
	 * its old position.
	 */
	private void moveFocus(View data){
        if(mFocusView != null){
            if(!mFocusView.isShown()){
                mFocusView.setAnthorView(data);
            } else {
				mFocusView.moveFocus(data);
			}
        }
	}
	
	public LetvFocusView getFocusView(){
		return mFocusView;
	}
	
	/**
	 * Fragment has no key callback, so this runs only when the host forwards events. It returns
	 * true only for left and right, telling the caller those keys were consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		Log.d("ButtonsFragment", "======onKeyDown in ButtonsFragment, keyCode:"+keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			onKeyLeft();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			onKeyRight();
			break;
		default:
			result = false;
			break;
		}
		
		return result; 
	}
	
	/**
	 * Focus steps to the nearest shown button on the left, skipping hidden ones. For example, with
	 * focus on refresh, life index gone and PM shown, focus goes to PM. Nothing happens when the
	 * city button, the leftmost, already has focus.
	 */
	private void onKeyLeft() {
		if (!mChooseCityBtn.isFocused()) {
			if (mPmBtn.isFocused()) {
				mChooseCityBtn.requestFocus();
			} else if (mLifeIndexBtn.isFocused()) {
				if (mPmBtn.isShown()) {
					mPmBtn.requestFocus();
				} else {
					mChooseCityBtn.requestFocus();
				}
			} else if (mRefreshBtn.isFocused()) {
				if (mLifeIndexBtn.isShown()) {
					mLifeIndexBtn.requestFocus();
				} else if (!mLifeIndexBtn.isShown() && mPmBtn.isShown()) {
					mPmBtn.requestFocus();
				} else {
					mChooseCityBtn.requestFocus();
				}
			}
		}
	}
	
	/**
	 * Mirrors onKeyLeft. From the city button with PM hidden and life index shown, focus goes to
	 * life index, and refresh is the right end.
	 */
	private void onKeyRight() {
		if (mChooseCityBtn.isFocused()) {
			if (mPmBtn.isShown()) {
				mPmBtn.requestFocus();
			} else if (!mPmBtn.isShown() && mLifeIndexBtn.isShown()) {
				mLifeIndexBtn.requestFocus();
			} else {
				mRefreshBtn.requestFocus();
			}
		} else if (mPmBtn.isFocused()) {
			if (mLifeIndexBtn.isShown()) {
				mLifeIndexBtn.requestFocus();
			} else {
				mRefreshBtn.requestFocus();
			}
		} else if (mLifeIndexBtn.isFocused()) {
			mRefreshBtn.requestFocus();
		} else if (mRefreshBtn.isFocused()) {
			//do nothing
		}
	}

	/**
	 * The given button gets the focus color and the other three get the secondary color, so
	 * exactly one button is highlighted in text.
	 */
	private void setTextColor(View v) {
		switch (v.getId()) {
		case R.id.city_choose_button:
			mChooseCityBtn.setTextColor(color_focus);
			mPmBtn.setTextColor(color_secondary_text);
			mLifeIndexBtn.setTextColor(color_secondary_text);
			mRefreshBtn.setTextColor(color_secondary_text);
			break;
		case R.id.pm25_button:
			mChooseCityBtn.setTextColor(color_secondary_text);
			mPmBtn.setTextColor(color_focus);
			mLifeIndexBtn.setTextColor(color_secondary_text);
			mRefreshBtn.setTextColor(color_secondary_text);
			break;
		case R.id.life_index_button:
			mChooseCityBtn.setTextColor(color_secondary_text);
			mPmBtn.setTextColor(color_secondary_text);
			mLifeIndexBtn.setTextColor(color_focus);
			mRefreshBtn.setTextColor(color_secondary_text);
			break;
		case R.id.tv_weather_refresh_button:
			mChooseCityBtn.setTextColor(color_secondary_text);
			mPmBtn.setTextColor(color_secondary_text);
			mLifeIndexBtn.setTextColor(color_secondary_text);
			mRefreshBtn.setTextColor(color_focus);
			break;
		}
	}
	
	/**
	 * Used when there is no network: both middle buttons are hidden at once, and the city button
	 * is focused and highlighted 1000 ms later.
	 */
	public void InfoUnknowView(){
		showLifeIndex(false);
		showPm(false);
		updatePmButton();
		updateLifeIndexButton();
		// A Handler created without a looper posts to the calling thread's looper, which here is
		// the UI thread running the lifecycle callback.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mChooseCityBtn.requestFocus();
				mFocusView.setAnthorView(mChooseCityBtn);
			}
		},1000);
	}
	

	/**
	 * Only the city and refresh cases wait delayTime before taking focus; PM and life index take
	 * it at once. With isRefreshing true, the highlight is hidden first, so setAnthorView places
	 * it again.
	 */
	public void UpdateButtonsFocusView(boolean isRefreshing,int delayTime){
		if (isRefreshing) {
			mFocusView.setVisibility(View.GONE);			
		}
		
		// Visibility is applied before focus is requested, so a newly hidden button is not chosen
		// from the flags' view of layout alone.
		updatePmButton();
		updateLifeIndexButton();
		
		if (mChooseCityFocused) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mChooseCityBtn.requestFocus();
					mFocusView.setAnthorView(mChooseCityBtn);
				}
			},delayTime);
		} else if (mPmBtnFocused) {
			mPmBtn.requestFocus();
			mFocusView.setAnthorView(mPmBtn);
		} else if (mLifeIndexBtFocused) {
			mLifeIndexBtn.requestFocus();
			mFocusView.setAnthorView(mLifeIndexBtn);
		} else if (mRefreshBtnFocused){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshBtn.requestFocus();
					mFocusView.setAnthorView(mRefreshBtn);
				}
			},delayTime);
		}
	}
	
	public void showProgress() {
		mRefreshBtn.showProgress();
	}
	
	public void hideProgress() {
		mRefreshBtn.hideProgress();
	}
	
	/**
	 * The text turns gray even if the refresh button is focused, so the disabled state shows over
	 * the focus color.
	 */
	public void setRefreshBtnUnclickable() {
		mRefreshBtn.setClickable(false);
		mRefreshBtn.setTextColor(color_secondary_text);
	}
	
	public void setRefreshBtnClickable() {
		mRefreshBtn.setClickable(true);
		// The focus color comes back only if the refresh button holds focus now. Otherwise it
		// stays gray, matching setTextColor's rule.
		mRefreshBtn.setTextColor(mRefreshBtn.isFocused() ? color_focus : color_secondary_text);
	}
	
	/**
	 * Ignores the intent's contents; any connectivity broadcast triggers a full visibility update
	 * and focus restore.
	 */
	private BroadcastReceiver mButtonsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("ButtonsFragment","====ButtonsFragment===CONNECTIVITY_ACTION==========");
			UpdateButtonsFocusView(true,1100);
		}
	};
	
}
