/*
 * Builds a single row of large tiles for a tabbed file browser screen and moves D-pad focus
 * between that grid and the host activity's tab widget. onCreateView first asks the subclass for
 * its category. It then fills a shared list with the matching tiles, hands the list to a
 * ListAdapter, sizes the grid in a posted runnable and installs the key and click handlers. Focus
 * moves down from the tabs into the grid through onKeyDown or doKeyDown, and back up through
 * doKeyUp and onBack. Subclasses supply only the category and what an item click does.
 */
package com.renmetor.filemanager.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmetor.filemanager.FileExplorerTabActivity;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.widget.FileTabWidget;

import java.util.ArrayList;

/**
 * Must be attached to a FileExplorerTabActivity: onCreateView casts the host activity to it to
 * reach the tab widget, and that activity calls back through the two listener interfaces.
 */
abstract class BaseFragment extends Fragment implements FileExplorerTabActivity.IBackPressedListener,
		FileExplorerTabActivity.IKeyDownListener {

	/**
	 * 文件类型，及设备
	 */
	public enum FragmentType {
		FileType, FileDevice, Other
	};

	/**
	 * Set by the subclass in setCategory; makeFileTypeDeviceView reads it to choose the tile set,
	 * and Other adds no tiles.
	 */
	public FragmentType mFragmentType;

	Activity mActivity;

	private int mPreSelIndex = -1;
	private View mRootView;
	/**
	 * Kept across view recreation and passed by reference to the adapter, so the init methods
	 * clear it before adding tiles to avoid repeated entries.
	 */
	private ArrayList<FileTypeDeviceInfo> mFileTypeDeviceInfoList;
	private ListAdapter mAdapter;

	protected FileTypeDeviceGridView mFileTypeDeviceGridView;

	private FileTabWidget mFileTabWidget;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("NewUI-BaseFragment", "onCreateView");
		// Must run before makeFileTypeDeviceView, which branches on the category this sets.
		setCategory();
		mActivity = getActivity();
		mFileTabWidget = ((FileExplorerTabActivity) mActivity)
				.getFileTabWidget();
		mRootView = inflater.inflate(R.layout.file_type_device_list, container,
				false);

		mFileTypeDeviceGridView = (FileTypeDeviceGridView) mRootView
				.findViewById(R.id.file_type_device_grid_view);
		// The focus frame lives in the root layout, so it is looked up there. The grid stays
		// unfocusable until a down key or onKeyDown enables it, so it does not take focus when
		// first created.
		mFileTypeDeviceGridView.setFocusView(mRootView);
		mFileTypeDeviceGridView.clearFocus();
		mFileTypeDeviceGridView.setFocusable(false);

		if (mFileTypeDeviceInfoList == null) {
			mFileTypeDeviceInfoList = new ArrayList<FileTypeDeviceInfo>();
		}

		makeFileTypeDeviceView();
		return mRootView;
	}

	/**
	 * Runs in a posted runnable, after the grid is attached and its layout params exist. The width
	 * is main_grid_item_height times the column count plus main_grid_item_width times the gaps
	 * between columns: with three tiles that is three of the first value plus two of the second.
	 * The grid turns visible only here, and onKeyDown refuses to move focus into it until then.
	 */
	public void initGridWidth(final int coluns) {
		mFileTypeDeviceGridView.post(new Runnable() {
			@Override
			public void run() {
				mFileTypeDeviceGridView.setNumColumns(coluns);
				ViewGroup.LayoutParams lp = mFileTypeDeviceGridView.getLayoutParams();
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				int width = getResources().getInteger(
						R.integer.main_grid_item_height)
						* coluns
						+ getResources().getInteger(
								R.integer.main_grid_item_width)
						* (coluns - 1);
				lp.width = width;
				mFileTypeDeviceGridView.setLayoutParams(lp);
				mFileTypeDeviceGridView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void makeFileTypeDeviceView() {
		if (mFragmentType == FragmentType.FileType) {
			initFileTypeFragment();
		} else if (mFragmentType == FragmentType.FileDevice) {
			initFileDeviceFragment();
		}
		// Kept hidden until the posted run in initGridWidth has set its size, so it is not shown
		// before its width is set.
		mFileTypeDeviceGridView.setVisibility(View.INVISIBLE);
		mAdapter = new ListAdapter(mActivity, mFileTypeDeviceInfoList);

		// One column per tile, so all tiles sit in a single row.
		initGridWidth(mFileTypeDeviceInfoList.size());

		mFileTypeDeviceGridView.setAdapter(mAdapter);
		mFileTypeDeviceGridView.setTabWidget(mFileTabWidget);

		// Left and right return true to consume the key at the ends of the row. Up and down move
		// focus between the grid and the tabs, and leave the result false.
		mFileTypeDeviceGridView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_LEFT:
						ret = doKeyLeft();
						break;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						ret = doKeyRight();
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						doKeyDown();
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						doKeyUp();
						break;

					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_BUTTON_A:

					default:
						break;
					}
				}
				return ret;
			}
		});
		initClickEvent();

	}

	/**
	 * 文件类别列表数据
	 */

	private void initFileTypeFragment() {
		FileTypeDeviceInfo video = new FileTypeDeviceInfo(
				R.drawable.filemanager_blue,
				R.drawable.ic_filemanager_big_video,
				R.string.file_type_video_display,
				String.valueOf(""));

		FileTypeDeviceInfo audio = new FileTypeDeviceInfo(
				R.drawable.filemanager_green,
				R.drawable.ic_filemanager_big_music,
				R.string.file_type_audio_display,
				String.valueOf(""));

		FileTypeDeviceInfo pic = new FileTypeDeviceInfo(
				R.drawable.filemanager_huang,
				R.drawable.ic_filemanager_big_pic,
				R.string.file_type_picture_display,
				String.valueOf(""));

		mFileTypeDeviceInfoList.clear();
		mFileTypeDeviceInfoList.add(video);
		mFileTypeDeviceInfoList.add(audio);
		mFileTypeDeviceInfoList.add(pic);
	}

	/**
	 * 文件设备列表数据
	 */
	private void initFileDeviceFragment() {
		FileTypeDeviceInfo storage = new FileTypeDeviceInfo(
				R.drawable.filemanager_lan,
				R.drawable.ic_filemanager_big_storage,
				R.string.file_device_storage_display,
				String.valueOf(" "));
		FileTypeDeviceInfo share = new FileTypeDeviceInfo(
				R.drawable.filemanager_lv,
				R.drawable.ic_filemanager_big_share,
				R.string.file_device_share_display,
				String.valueOf(" "));
		FileTypeDeviceInfo cloud = new FileTypeDeviceInfo(
				R.drawable.filemanager_zi,
				R.drawable.ic_filemanager_big_cloud,
				R.string.file_device_cloud_display,
				String.valueOf(" "));

		mFileTypeDeviceInfoList.clear();
		mFileTypeDeviceInfoList.add(storage);
		mFileTypeDeviceInfoList.add(share);
		mFileTypeDeviceInfoList.add(cloud);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("NewUI-BaseFragment", "fragement onDestory");
	}

	/**
	 * A position below the column count means the selection is in the top row. With a single row
	 * that is every tile, so up from the grid calls onBack, which hands focus to the tab widget.
	 */
	protected void doKeyUp() {
		final int currentSel = mFileTypeDeviceGridView
				.getSelectedItemPosition();
		final int colCount = mFileTypeDeviceGridView.getNumColumns();
		if (currentSel < colCount && !mFileTabWidget.isFocused()) {
			onBack();
		}
	}

	/**
	 * With no tiles nothing changes. Otherwise the grid becomes focusable and the tab widget drops
	 * its focus flag.
	 */
	protected void doKeyDown() {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		} else if (mPreSelIndex >= 0 && mFileTypeDeviceGridView.isFocusable()) {

		} else {
			mFileTypeDeviceGridView.setFocusable(true);
		}
		if (mFileTabWidget.isFocused()) {
			mFileTabWidget.setFocus(false);
		}
	}

	/**
	 * Consumes the key only on the first tile, so left does not move focus out of the grid from
	 * there.
	 */
	protected boolean doKeyLeft() {
		final int currentSel = mFileTypeDeviceGridView
				.getSelectedItemPosition();

		@SuppressWarnings("unused")
		final int count = mFileTypeDeviceGridView.getCount();
		final int colCount = mFileTypeDeviceGridView.getNumColumns();

		return currentSel == 0;
	}

	/**
	 * Consumes the key only on the last tile: with three tiles, position 2 gives 2 + 1 == 3.
	 */
	protected boolean doKeyRight() {
		final int currentSel = mFileTypeDeviceGridView
				.getSelectedItemPosition();

		final int count = mFileTypeDeviceGridView.getCount();
		final int colCount = mFileTypeDeviceGridView.getNumColumns();
		return currentSel + 1 == count;
	}

	/**
	 * View点击事件监听
	 */
	public abstract void initClickEvent();

	public abstract void setCategory();

	@Override
	public boolean onKeyDown() {
		Log.i("NewUI-BaseFragment", "tabs onkeydown");
		if (mFileTypeDeviceGridView == null) {
			Log.i("NewUI-BaseFragment", "list view is null");
		} else if (mFileTypeDeviceGridView.getVisibility() != View.VISIBLE) {
			Log.i("NewUI-BaseFragment", "list view is not visiable");
		} else {
			if (mFileTypeDeviceGridView != null) {
				if (mAdapter == null || mAdapter.getCount() <= 0) {
					Log.i("NewUI-BaseFragment", "adapter is null or count =0");
				} else {
					mFileTabWidget.setFocus(false);
					mFileTypeDeviceGridView.setFocusable(true);
					boolean result = mFileTypeDeviceGridView.requestFocus();
					Log.i("NewUI-BaseFragment", "list request focus result="
							+ result);
				}
			}
		}
		return true;
	}

	/**
	 * return false,back system and exit activity return true,does not exit
	 */
	@Override
	public boolean onBack() {
		if (mFileTypeDeviceGridView != null && mFileTabWidget != null
				&& mFileTypeDeviceGridView.isFocused() && !mFileTabWidget.isFocused()) {
			mFileTabWidget.setFocusable(true);
			mFileTabWidget.requestFocus();
			mFileTabWidget.setFocus(true);
			return true;
		} else {
			return false;
		}

	}
}
