/*
 * Hosts a two-page ViewPager, one page for FileTypeDisplayFragment and one for
 * FileDeviceDisplayFragment, kept in step with a FileTabWidget. TabsAdapter is both the pager's
 * adapter and the listener on each side, so a page swipe selects the matching tab and a tab
 * selection moves the pager. The activity sends D-pad down and Back to whichever fragment is
 * current, which must implement IKeyDownListener and IBackPressedListener, while left and right
 * jump straight to the first or second tab. Page fragments are created lazily by TabsAdapter and
 * are not restored from saved state.
 */
package com.renmetor.filemanager;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.renmetor.filemanager.ui.FileDeviceDisplayFragment;
import com.renmetor.filemanager.ui.FileTypeDisplayFragment;
import com.renmetor.filemanager.widget.FileTabWidget;

import java.util.ArrayList;

public class FileExplorerTabActivity extends Activity {

	private ViewPager mViewPager;
	private FileTabWidget mLetvTabWidget;
	private TabsAdapter mTabsAdapter;
	private static final String TAG = "FileExplorerTabActivity";

	/**
	 * Implemented by page fragments; returning false lets the activity run its default back
	 * handling.
	 */
	public interface IBackPressedListener {
		boolean onBack();
	}

	/**
	 * Implemented by page fragments; its result becomes the return value of the activity's
	 * onKeyDown for D-pad down.
	 */
	public interface IKeyDownListener {
		boolean onKeyDown();
	}

	public class TabsAdapter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener,
			FileTabWidget.OnTabSelectionChanged {
		private final Context mContext;
		private final ViewPager mViewPager;
		private FileTabWidget mTabWidget;

		/**
		 * An entry's index here is both its pager position and its tab widget index.
		 */
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		/**
		 * Holds a page's fragment class and arguments and caches the fragment once created.
		 */
		final class TabInfo {
			private final Class<?> clss;
			private final Bundle args;
			private Fragment fragment;

			TabInfo(Class<?> _class, Bundle _args) {
				clss = _class;
				args = _args;
			}
		}

		public TabsAdapter(Activity activity, ViewPager pager,
				FileTabWidget ltabWidght) {
			// Registers itself on both the pager and the tab widget, so it must be built after
			// both views exist.
			super(activity.getFragmentManager());
			mContext = activity;
			mViewPager = pager;
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);

			// LetvTabwidget
			mTabWidget = ltabWidght;
			mTabWidget.setTabSelectionListener(this);
		}

		public void addTab(Class<?> clss, Bundle args) {
			TabInfo info = new TabInfo(clss, args);
			mTabs.add(info);
			// Tells the pager that the page count has grown.
			notifyDataSetChanged();
		}

		/**
		 * Drops tab entries without notifying the pager; in onCreate the next addTab call does the
		 * notify.
		 */
		public void clear() {
			mTabs.clear();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			Log.i(TAG, "getItem position: " + position);
			TabInfo info = mTabs.get(position);
			if (info.fragment == null) {
				Log.i(TAG, "info.fragment == nul");
				info.fragment = Fragment.instantiate(mContext,
						info.clss.getName(), info.args);
			}
			return info.fragment;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Pager-to-widget half of the sync.
			mTabWidget.setCurrentTab(position);
			Log.i(TAG, "QCH+++++++++++onPageSelected====position: " + position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onTabSelectionChanged(int tabIndex) {
			// Widget-to-pager half of the sync.
			mViewPager.setCurrentItem(tabIndex);
			Log.i(TAG, "QCH+++++++++++onTabSelectionChanged====tabIndex: "
					+ tabIndex);
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Runs the application's initData again with the application context, so the service bind
		// calls and AccountUtils setup repeat each time this activity is created.
		LetvFileManagerApplication.initData(getApplicationContext());
		// Window features must be requested before setContentView adds content.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.filemanager_main_ui);
		mViewPager = (ViewPager) findViewById(R.id.fragment_view_pager);
		mLetvTabWidget = (FileTabWidget) findViewById(R.id.fragment_tab_widget);
		mTabsAdapter = new TabsAdapter(this, mViewPager, mLetvTabWidget);
		mTabsAdapter.clear();
		mTabsAdapter.addTab(FileTypeDisplayFragment.class, null);
		mTabsAdapter.addTab(FileDeviceDisplayFragment.class, null);
        // The rest of onCreate only writes the current Configuration and DisplayMetrics to the
        // log.
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        StringBuilder sb = new StringBuilder();
        sb.append("Configuration\n\n");
        sb.append("fontScale=").append(config.fontScale).append("\n");
        sb.append("hardKeyboardHidden=").append(config.hardKeyboardHidden).append("\n");
        sb.append("keyboard=").append(config.keyboard).append("\n");
        sb.append("locale=").append(config.locale).append("\n");
        sb.append("mcc=").append(config.mcc).append("\n");
        sb.append("mnc=").append(config.mnc).append("\n");
        sb.append("navigation=").append(config.navigation).append("\n");
        sb.append("navigationHidden=").append(config.navigationHidden).append("\n");
        sb.append("orientation=").append(config.orientation).append("\n");
        sb.append("screenLayout=0x").append(Integer.toHexString(config.screenLayout)).append("\n");
        sb.append("touchscreen=").append(config.touchscreen).append("\n");
        sb.append("uiMode=0x").append(Integer.toHexString(config.uiMode)).append("\n\n");
        sb.append("DisplayMetrics\n\n");
        sb.append("density=").append(dm.density).append("\n");
        sb.append("densityDpi=").append(dm.densityDpi).append("\n");
        sb.append("heightPixels=").append(dm.heightPixels).append("\n");
        sb.append("scaledDensity=").append(dm.scaledDensity).append("\n");
        sb.append("widthPixels=").append(dm.widthPixels).append("\n");
        sb.append("xdpi=").append(dm.xdpi).append("\n");
        sb.append("ydpi=").append(dm.ydpi).append("\n");
        Log.d("ConfigurationViewer", sb.toString());
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
		// Removing the fragment manager's saved state keeps the framework from re-creating the
		// page fragments on restore; TabsAdapter builds new ones instead.
		outState.putParcelable("android:fragments", null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	public FileTabWidget getFileTabWidget() {
		return mLetvTabWidget;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.i(TAG, "QCH-onKeyDown--keyCode = " + keyCode);
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
			Log.i(TAG, "on KEYCODE_DPAD_DOWN");
			// The current page's fragment must implement IKeyDownListener or this cast throws.
			IKeyDownListener keylistener = (IKeyDownListener) mTabsAdapter
					.getItem(mViewPager.getCurrentItem());
			Log.i(TAG,
					"current position="
							+ mViewPager.getCurrentItem()
							+ " fragement="
							+ mTabsAdapter.getItem(mViewPager.getCurrentItem())
									.getClass().getName());
			result = keylistener.onKeyDown();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			result = doKeyLeft();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			result = doKeyRight();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Left and right always pick tab 0 or tab 1, whatever page is showing, and consume the key.
	 */
	private boolean doKeyLeft() {
		mLetvTabWidget.setCurrentTab(0);
		return true;
	}

	private boolean doKeyRight() {
		mLetvTabWidget.setCurrentTab(1);
		return true;
	}

	@Override
	public void onBackPressed() {
		// The current fragment must implement IBackPressedListener; when its onBack returns true,
		// Back is consumed, otherwise the activity handles it as usual.
		IBackPressedListener listener = (IBackPressedListener) mTabsAdapter
				.getItem(mViewPager.getCurrentItem());
		if (!listener.onBack()) {
			super.onBackPressed();
		}
	}
}
