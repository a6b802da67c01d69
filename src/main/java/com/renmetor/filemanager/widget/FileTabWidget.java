/*
 * Shows a strip of tabs, keeps one of them selected by index, restyles that tab's icon and title,
 * and places a shared focus-frame view over it. onFinishInflate looks up the child views, wires
 * clicks on the two tabs to indices 0 and 1, and posts the first selection of tab 0. Every
 * selection goes through setCurrentTab: it restyles the old tab as unselected, moves the frame,
 * restyles the new tab and notifies the listener. The mIsChanged flag records a switch between two
 * tabs until a caller clears it, and setFocus(boolean) shows or hides the frame over the current
 * tab.
 */
package com.renmetor.filemanager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.widget.LetvFocusView;
import com.renmetor.filemanager.R;

public class FileTabWidget extends FrameLayout {
	private FileTabWidget mFileTabWidget;
	private LinearLayout mTab_fileType;
	private LinearLayout mTab_fileManager;
	private LinearLayout mTabs;
	private LetvFocusView mFocusView;
	private OnTabSelectionChanged mSelectionChangedListener;

	/**
	 * A value of -1 means nothing has been selected yet, so the first setCurrentTab places the
	 * frame with a zoom-in instead of sliding it from a previous tab.
	 */
	private int mSelectedTab;
	private boolean mIsFocused;
	private boolean mIsChanged;

	public FileTabWidget(Context context) {
		this(context, null);
	}

	public FileTabWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FileTabWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSelectedTab = -1;
		// isFocused is overridden to return this flag, so the widget reports itself as focused
		// from construction, whatever Android's real focus is.
		mIsFocused = true;
		mIsChanged = false;
	}

	public int getTabCount() {
		return mTabs.getChildCount();
	}

	public View getChildTabViewAt(int index) {
		return mTabs.getChildAt(index);
	}

	public int getCurrentTab() {
		return mSelectedTab;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mFileTabWidget = (FileTabWidget) findViewById(R.id.fragment_tab_widget);
		mTabs = (LinearLayout) findViewById(R.id.fragment_tabs);
		mTab_fileType = (LinearLayout) findViewById(R.id.tab_file_type);
		mTab_fileManager = (LinearLayout) findViewById(R.id.tab_file_manager);
		mFocusView = (LetvFocusView) findViewById(R.id.fragment_tab_focus);
		// Posted instead of called directly, so the initial selection runs on a later pass of the
		// UI thread's message queue, after onFinishInflate has returned.
		post(new Runnable() {

			@Override
			public void run() {
				setCurrentTab(0);
			}
		});
		mTab_fileType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setCurrentTab(0);
			}
		});
		mTab_fileManager.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setCurrentTab(1);
			}
		});
	}

	/**
	 * Gives every child of mTabs a click listener for its own index, replacing the two set in
	 * onFinishInflate; clickedIndex is a final copy so each closure keeps its own value.
	 */
	public void enableMouseModel() {
		for (int i = 0; i < getTabCount(); i++) {
			final int clickedIndex = i;
			getChildTabViewAt(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setCurrentTab(clickedIndex);
				}
			});
		}
	}

	/**
	 * mSelectedTab must be a valid child index whose view holds R.id.title and R.id.icon. Only
	 * tabs 0 and 1 swap drawables: the selected state uses the default drawables and the
	 * unselected state the current ones, while other indices change only their selected flag and
	 * text colour.
	 */
	private void setCurrentTabSelectState(boolean state) {
		TextView tv = (TextView) getChildTabViewAt(mSelectedTab)
				.findViewById(R.id.title);
		tv.setSelected(state);
		ImageView icon = (ImageView) getChildTabViewAt(mSelectedTab)
				.findViewById(R.id.icon);
		icon.setSelected(state);
		if (state) {
			if (mSelectedTab == 0) {
				icon.setBackgroundResource(R.drawable.ic_filemanager_classification_default);
			} else if (mSelectedTab == 1) {
				icon.setBackgroundResource(R.drawable.ic_filemanager_administration_default);
			}
			tv.setTextColor(getContext().getResources().getColor(
					R.color.primary_holo_letv_focused));
		} else {
			if (mSelectedTab == 0) {
				icon.setBackgroundResource(R.drawable.ic_filemanager_classification_current);
			} else if (mSelectedTab == 1) {
				icon.setBackgroundResource(R.drawable.ic_filemanager_administration_current);
			}
			tv.setTextColor(getContext().getResources().getColor(
					R.color.primary_holo_letv_normal));
		}
	}

	/**
	 * Does nothing while no tab is selected. It always applies the selected styling, then either
	 * shows the frame over the tab or hides it.
	 */
	public void setFocusState(boolean state) {
		if (mSelectedTab >= 0) {
			setCurrentTabSelectState(true);
			if (state)
				setFocus(getChildTabViewAt(mSelectedTab));
			else
				removeFocus();
		}
	}

	/**
	 * Out-of-range and same-index calls return early, so the listener fires only on a real change.
	 * Example, 0 to 1: mIsChanged becomes true, tab 0 is restyled as unselected, the frame slides
	 * to tab 1, mSelectedTab becomes 1, tab 1 is restyled and the listener gets 1. Deselecting
	 * must run before the assignment because setCurrentTabSelectState reads mSelectedTab.
	 */
	public void setCurrentTab(int index) {
		if (index < 0 || index >= getTabCount())
			return;
		if (index == mSelectedTab)
			return;
		Log.i("grid", "mSelectedTab:" + mSelectedTab);
		if (mSelectedTab != -1) {
			mIsChanged = true;
			setCurrentTabSelectState(false);
			mFocusView.moveFocus(getChildTabViewAt(index));
		} else {
			setFocus(getChildTabViewAt(index));
		}
		mSelectedTab = index;
		setCurrentTabSelectState(true);
		if (mSelectionChangedListener != null) {
			mSelectionChangedListener.onTabSelectionChanged(mSelectedTab);
		}
	}

	/**
	 * The first selection, made from -1, does not set this flag, so only a move from one tab to
	 * another does.
	 */
	public boolean isTabChanged() {
		return mIsChanged;
	}

	public void resetTabChangedTag() {
		mIsChanged = false;
	}

	private void setFocus(View view) {
		if (view != null) {
			mFocusView.setAnthorView(view);
			mFocusView.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.zoomin));
			mFocusView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Acts only while the frame is shown, so repeated calls do not replay the zoom-out.
	 */
	private void removeFocus() {
		if (mFocusView.isShown()) {
			mFocusView.startAnimation(AnimationUtils.loadAnimation(
					getContext(), R.anim.zoomout));
			mFocusView.setVisibility(View.GONE);
		}
	}

	public void setTabSelectionListener(OnTabSelectionChanged listener) {
		mSelectionChangedListener = listener;
	}

	public static interface OnTabSelectionChanged {
		void onTabSelectionChanged(int tabIndex);
	}

	/**
	 * Goes through mFileTabWidget, which is looked up in onFinishInflate, so this works only after
	 * inflation.
	 */
	public void setFocus(boolean focus) {
		mIsFocused = focus;
		mFileTabWidget.setFocusState(mIsFocused);
	}

	@Override
	public boolean isFocused() {
		return mIsFocused;
	}
}
