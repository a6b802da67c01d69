/*
 * Provides a pop-up menu for an app page with three actions: move icons, create a folder (or add
 * to the current folder), and uninstall. show() must come after the view is attached, because
 * onAttachedToWindow binds the three items and the shared focus frame. Showing the menu records
 * the target page, focuses the move item, sets the menu-shown flag in the shared MoveController
 * and starts a background scan that decides whether uninstall is enabled. Each action switches the
 * page into its mode and hides the menu, and hide() clears the MoveController flag again.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.superlauncher.model.AppInfo;
import com.renmetor.superlauncher.util.AppUtil;
import com.renmetor.superlauncher.util.MoveController;
import com.renmetor.superlauncher.util.QSPToast;
import com.renmetor.videoplayer.R;

public class AppMenuView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener,View.OnKeyListener {
	private TextView mAppMove;
	private TextView mCreateFolder;
	private TextView mAppUninstall;
	private FocusView mFocusView;
	/**
	 * Set by show(); it picks both the label and the click behaviour of the folder item.
	 */
	private boolean isInFolder = false;
	/**
	 * Written only when the background scan finishes, so until then a click on uninstall sees the
	 * previous result, which is false the first time.
	 */
	private boolean canUninstall = false;
	private VerticalPagedView mPage;

	public AppMenuView(Context context) {
		super(context);
	}

	public AppMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AppMenuView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mAppMove = (TextView) findViewById(R.id.app_move_action);
		mAppMove.setOnFocusChangeListener(this);
		mAppMove.setOnClickListener(this);
		mAppMove.setOnKeyListener(this);
		
		mCreateFolder = (TextView) findViewById(R.id.app_create_folder);
		mCreateFolder.setOnFocusChangeListener(this);
		mCreateFolder.setOnClickListener(this);
		mCreateFolder.setOnKeyListener(this);
		
		mAppUninstall = (TextView) findViewById(R.id.app_uninstall);
		mAppUninstall.setOnFocusChangeListener(this);
		mAppUninstall.setOnClickListener(this);
		mAppUninstall.setOnKeyListener(this);
		// The focus frame lives elsewhere in the window, so it is looked up from the root view
		// rather than from this menu.
		mFocusView = (FocusView) getRootView().findViewById(R.id.focus_view);
	}

	public void show(VerticalPagedView page, boolean isInFolder) {

		if (isInFolder) {
			mCreateFolder.setText(R.string.app_add_to_folder);
		} else {
			mCreateFolder.setText(R.string.app_create_folder);
		}
		this.isInFolder = isInFolder;
		this.mPage = page;
		this.setVisibility(View.VISIBLE);
		mAppMove.requestFocus();
		MoveController.getMoveController().setMenuViewShown(true);
		judgeApps4Uninstall();
	}

	/*
	 * 判断是否有可以卸载的应用
	 */
	private void judgeApps4Uninstall() {
		new AsyncTask<Void,Void,Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// Stops at the first app with itemType 1 that is neither a system app nor the host
				// app's own package; if no app matches, uninstall stays disabled.
				for (AppInfo app : mPage.getAppsList()) {

					if (app.itemType == 1
							&& !AppUtil.isSystemApp(getContext(),
									app.packageName)
							&& !getContext().getPackageName().equals(
									app.packageName)) {
						 return true;
					}
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean canUninstall) {
                AppMenuView.this.canUninstall = canUninstall;
                if(AppMenuView.this.canUninstall){
                	// The enabled look borrows the move item's color list, so uninstall matches
                	// the other entries.
                	mAppUninstall.setTextColor(mAppMove.getTextColors());
                }else{
                	mAppUninstall.setTextColor(getResources().getColor(R.color.app_menu_cannot_uninstall_color));
                }
			}
		}.execute();

	}

	public void hide(boolean isRequestFocus) {
		this.setVisibility(View.GONE);
		// Passing false leaves focus where it is; the add-to-folder action does this.
		if (isRequestFocus)
			mPage.requestLastFocus();
		MoveController.getMoveController().setMenuViewShown(false);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		int keyCode = event.getKeyCode();
		int action = event.getAction();
		int cont = event.getRepeatCount();
		// Only the first key-down of Back or Menu closes the menu; repeats and key-ups go through
		// normal dispatch.
		if (cont == 0 && action == KeyEvent.ACTION_DOWN
				&& (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU)) {
			hide(true);
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}

		return handled;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			v.setSelected(true);
			mFocusView.showAppMenuFocus();
			// If the frame is already showing on another menu item it slides across from there;
			// otherwise it is anchored fresh.
			if (mFocusView.isShown()
					&& mFocusView.getAnthorView() instanceof TextView) {
				mFocusView.moveFocus(v);
			} else {
				// A view that has not been laid out yet has zero size, so anchoring is posted
				// until after layout.
				if(v.getWidth()!=0&&v.getHeight()!=0){
					mFocusView.setAnthorView(v);
				}else{
					post(new Runnable() {
						@Override
						public void run() {
							mFocusView.setAnthorView(v);
						}
					});
				}
			}
		} else {
			v.setSelected(false);
			mFocusView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.app_move_action:
			mPage.entryMoveIconMode();
			hide(true);
			break;
		case R.id.app_create_folder:
			if (isInFolder) {
				// At 12 apps only a toast is shown and the menu stays open.
				if (mPage.getAppsList().size() == 12) {
					QSPToast.makeText(getContext(), R.string.folder_is_filled,
							Toast.LENGTH_SHORT).show();
				} else {
					mPage.entryAddIconToFolderMode();
					hide(false);
				}

			} else {
				mPage.entryNewFolderMode();
				hide(true);
			}
			break;
		case R.id.app_uninstall:
			// When uninstall is disabled the menu stays open, and the toast text depends on
			// whether the page is a folder.
			if (canUninstall) {
				mPage.entryUninstallIconMode();
				hide(true);
			} else {
				if (isInFolder) {
					QSPToast.makeText(getContext(),
							getResources().getString(R.string.uninstall_app1),
							Toast.LENGTH_LONG).show();
				} else {
					QSPToast.makeText(getContext(),
							getResources().getString(R.string.uninstall_app0),
							Toast.LENGTH_LONG).show();
				}

			}
			break;
		default:
			break;
		}
	}

	/*
	 * 当前位置为第一个子项时，按上键时焦点停留在第一项，第三项同理；左右键被拦截
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean resault = false;
		// Up on the first item and Down on the last item are consumed, so focus cannot leave the
		// menu vertically; Left and Right are always consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (R.id.app_move_action == v.getId()) {
				resault = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (R.id.app_uninstall == v.getId()) {
				resault = true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			resault = true;
		default:
			break;
		}
		return resault;
	}
}
