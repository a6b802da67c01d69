/*
 * Shows the desktop settings screen, where five switcher rows are each seeded from
 * PreferenceHelper in onCreate and written back in onSettingChanged. The activity registers itself
 * as the listener of every row. Some changes also post a broadcast so other components learn of
 * them. A scroll listener shows or hides the up and down arrows as the list reaches or leaves its
 * ends. Back leads to SettingActivity rather than to whatever screen came before.
 */
package com.renmetor.superlauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renmetor.superlauncher.baidu.BaiduPlayerConfigure;
import com.renmetor.superlauncher.util.PreferenceHelper;
import com.renmetor.superlauncher.util.StringManager;
import com.renmetor.superlauncher.widget.DesktopSelectSwitcher;
import com.renmetor.superlauncher.widget.QSPSwitcher;
import com.renmetor.superlauncher.widget.ScrollViewEx;

public class DesktopSettingActivity extends Activity implements QSPSwitcher.OnSettingChangedListener,
		ScrollViewEx.ScrollStateListener {
	private DesktopSelectSwitcher mBootStartButton; // 开机是否自动启动桌面
	private DesktopSelectSwitcher mViedeoBgButton; // 桌面视频背景
	private DesktopSelectSwitcher mDesktopShowButton;// 默认展示桌面
	private DesktopSelectSwitcher mDesktopBackButton;// 短按Home返回首页
	private DesktopSelectSwitcher mAutoSortButton;//依据点击排序桌面的app
	/**
	 * Labels for the default-desktop row, loaded from auto_fullscreen_content; on TV it stays
	 * unset until the desktop-mode check below loads it.
	 */
	private CharSequence[] mCharSequences;
	private RelativeLayout mArrowUpLayout;// 向上滚动箭头布局
	private RelativeLayout mArrowDownLayout;// 向下滚动箭头布局
	private LinearLayout mContentLayout;//内容布局
	private ScrollViewEx mScrollViewEx;//滚动布局

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.desktop_setting);
		mBootStartButton = (DesktopSelectSwitcher) findViewById(R.id.setting_peripheral);
		mBootStartButton.setOnSettingChangedListener(this);
		mBootStartButton.setValue(PreferenceHelper
				.getBootStatus(getApplicationContext()));
		mViedeoBgButton = (DesktopSelectSwitcher) findViewById(R.id.video_background_setting);
		mViedeoBgButton.setOnSettingChangedListener(this);
		mViedeoBgButton.setValue(PreferenceHelper
				.getVideoBackgroundStatus(getApplicationContext()));
		mDesktopShowButton = (DesktopSelectSwitcher) findViewById(R.id.desktop_show);
		mDesktopShowButton.setOnSettingChangedListener(this);
		// The row shows the stored desktop index shifted down, by 2 on TV and by 3 otherwise; for
		// example, a stored 4 shows as position 2 on TV.
		if (StringManager.isTv(getApplicationContext())) {
			mDesktopShowButton
					.setValue(PreferenceHelper
							.getDesktopFinalIndex(getApplicationContext()) - 2);
		} else {
			mCharSequences = getResources().getStringArray(
					R.array.auto_fullscreen_content);
			mDesktopShowButton.setCharSequences(mCharSequences);
			mDesktopShowButton
					.setValue(PreferenceHelper
							.getDesktopFinalIndex(getApplicationContext()) - 3);
		}

		mDesktopBackButton = (DesktopSelectSwitcher) findViewById(R.id.desktop_back_home);
		mDesktopBackButton.setOnSettingChangedListener(this);
		mDesktopBackButton.setValue(PreferenceHelper
				.getDeskBack(getApplicationContext()));
		// The label text is looked up by key at runtime through StringManager instead of coming
		// from the layout.
		mDesktopBackButton
				.setMenuLable(StringManager.getText(getApplicationContext(), "back_desktop"));
		
		mAutoSortButton = (DesktopSelectSwitcher) findViewById(R.id.auto_sort_by_click_repeat);
		mAutoSortButton.setOnSettingChangedListener(this);
		mAutoSortButton.setValue(PreferenceHelper
				.getAutoSortByClickRepeat(getApplicationContext()));
		
		mArrowUpLayout = (RelativeLayout) findViewById(R.id.arrow_up_layout);
		mArrowDownLayout = (RelativeLayout) findViewById(R.id.arrow_down_layout);
		mContentLayout = (LinearLayout) findViewById(R.id.desktop_sub_setting_layout);
		mScrollViewEx = (ScrollViewEx) findViewById(R.id.scrollView);

		// In app-desktop mode both video-related rows are hidden. Otherwise the labels are loaded
		// again and the row value is set once more with an offset of 2, replacing the value chosen
		// above.
		if (StringManager.DesktopEnum.app.equals(StringManager
				.getSwitchDesktop(getApplicationContext()))) {
			//这里对视频桌面进行屏蔽
			mDesktopShowButton.setVisibility(View.GONE);
			mViedeoBgButton.setVisibility(View.GONE);
		} else {
			//可进行视频和应用之间的切换
			mCharSequences = getResources().getStringArray(
					R.array.auto_fullscreen_content);
			mDesktopShowButton.setCharSequences(mCharSequences);
			mDesktopShowButton
					.setValue(PreferenceHelper
							.getDesktopFinalIndex(getApplicationContext()) - 2);
		}

		// The first layout pass usually hasn't run yet inside onCreate, so heights read 0. The
		// comparison is then posted to run on the UI thread after onCreate returns. In either case
		// the down arrow appears only when the content is taller than the scroll view.
		if (mContentLayout.getHeight() == 0 || mScrollViewEx.getHeight() == 0) {
			//布局高度还未出来，此时不能比较高度
			//获取高度后再进行比较
			mArrowDownLayout.post(new Runnable() {
					@Override
					public void run() {
						if (mContentLayout.getHeight() > mScrollViewEx.getHeight()) {
							//内容布局的高度大于滚动布局的高度，显示向下箭头
							mArrowDownLayout.setVisibility(View.VISIBLE);
						}
					}
			});
		}else if(mContentLayout.getHeight() > mScrollViewEx.getHeight()){
			mArrowDownLayout.setVisibility(View.VISIBLE);
		}
		//监听滚动布局滚动到顶部或者底部
		mScrollViewEx.setScrollStateListener(this);
	}

	@Override
	public void onSettingChanged(View view, final int index) {
		// Dispatches on the switcher's view id. index is the newly chosen position in that row and
		// is stored unchanged, except for the default-desktop row.
		switch (view.getId()) {
		case R.id.setting_peripheral:
			PreferenceHelper.setBootStatus(getApplicationContext(), index);
			break;
		case R.id.video_background_setting:
			PreferenceHelper.setVideoBackgroundStatus(getApplicationContext(),
					index);
			// The preference is saved at once, but the broadcast goes out 500 ms later through the
			// switcher's message queue.
			Runnable intentRunnable = new Runnable() {
				@Override
				public void run() {
					Intent intent;
					// Position 1 turns the video background off, and any other position turns it
					// on.
					if (index == 1) {
						intent = new Intent(
								"com.letv.action.destop_video_off");
					} else {
						intent = new Intent("com.letv.action.destop_video_on");
					}
					getApplicationContext().sendBroadcast(intent);
				}
			};
			mViedeoBgButton.removeCallbacks(intentRunnable);
			mViedeoBgButton.postDelayed(intentRunnable, 500);
			break;
		case R.id.auto_sort_by_click_repeat:
			PreferenceHelper.setAutoSortByClickRepeat(getApplicationContext(), index);
			Runnable autoSortIntentRunnable = new Runnable() {
				@Override
				public void run() {
					// Only position 0 sends the re-sort broadcast; any other position just saves
					// the preference.
					if (index == 0) {
						Intent intent = new Intent("com.letv.action.auto_sort_by_click_repeat");
						getApplicationContext().sendBroadcast(intent);
					}
				}
			};
			mAutoSortButton.removeCallbacks(autoSortIntentRunnable);
			mAutoSortButton.postDelayed(autoSortIntentRunnable, 500);
			break;
		// Adds back the offset of 2 that onCreate subtracts, so position 0 stores 2 (live TV).
		case R.id.desktop_show:
			// Both branches store index + 2, so position 1 is saved as 3.
			if (StringManager.isTv(getApplicationContext())) {
				PreferenceHelper.setDesktopFinalIndex(
						getApplicationContext(), index + 2);
			} else {
				PreferenceHelper.setDesktopFinalIndex(getApplicationContext(),
						index + 2);
			}
			break;
		case R.id.desktop_back_home:
			PreferenceHelper.setDeskBack(getApplicationContext(), index);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		// A focusIndex of 0 keeps SettingActivity's default focus, since only 1 moves it to the
		// about entry. finish() removes this screen so it is not returned to.
		Intent goSetting = new Intent(this, SettingActivity.class);
		goSetting.putExtra("focusIndex", 0);
		startActivity(goSetting);
		finish();
	}

	@Override
	public void onScrollMostTop() {
		//滚动到顶部，隐藏向上箭头
		mArrowUpLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollFromMostTop() {
		//离开顶部，显示向上箭头
		mArrowUpLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onScrollMostBottom() {
		//滚动到底部，隐藏向下箭头
		mArrowDownLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollFromMostBottom() {
		//离开底部，显示向下箭头
		mArrowDownLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * For what == 1, arg1 becomes the new decode mode. It is written to the static
	 * BaiduPlayerConfigure value, saved under KEY_DECODE_MODE, and then the decode_mode action is
	 * broadcast. Any other what value is ignored.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				BaiduPlayerConfigure.useBaiduPlayer = msg.arg1;
				PreferenceHelper.setPreferenceInt(getApplicationContext(), PreferenceHelper.KEY_DECODE_MODE, BaiduPlayerConfigure.useBaiduPlayer);
					getApplicationContext().sendBroadcast(new Intent("com.renmetor.superlauncher.decode_mode"));
				break;
			default:
				break;
			}
		}
	};
}
