/*
 * Drives the tip bar for app and folder pages: a left hint chosen by the current mode, a fixed
 * OK/cancel hint on the right and, inside a folder, an editable folder name. Child views are
 * inflated in the constructor, while the focus frame, the folder page and the all-apps page are
 * looked up from the root view on attach, so the key and focus callbacks need the view attached.
 * The input filter caps the length of typed names, and losing focus checks the name against other
 * folders before an accepted change goes to the folder page.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.superlauncher.model.AppInfo;
import com.renmetor.superlauncher.util.MoveController.Mode;
import com.renmetor.superlauncher.util.QSPToast;
import com.renmetor.videoplayer.R;

import java.util.List;

public class AppTipsView extends LinearLayout implements View.OnFocusChangeListener,
		View.OnKeyListener {
	private TextView mTipsLeft;
	private TextView mTipsRight;
	private EditText mFolderNameView;
	/**
	 * Holds the name the field had when it last gained focus; it is used to restore the name, to
	 * spot the default name and to let a folder keep its own title.
	 */
	private String mTempText = "";
	private FocusView mFocusView;
	private FolderPagedView mFolderPagedView;
	private LinearLayout mTitleLayout;
	private AppsCustomizePagedView mAppPagedView;

	public EditText getFolderNameView() {
		return mFolderNameView;
	}

	public AppTipsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AppTipsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AppTipsView(Context context) {
		this(context, null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mFocusView = (FocusView) getRootView().findViewById(R.id.focus_view);
		mFolderPagedView = (FolderPagedView) getRootView().findViewById(R.id.folder_paged_view);
		mAppPagedView = (AppsCustomizePagedView) getRootView().findViewById(R.id.all_app_paged_view);
	}

	private void init() {
		inflate(getContext(), R.layout.app_tips_layout, this);
		mFolderNameView = (EditText) findViewById(R.id.folder_name);
		mTitleLayout = (LinearLayout) findViewById(R.id.tips_layout);
		mTipsLeft = (TextView) findViewById(R.id.tips_left);
		mTipsRight = (TextView) findViewById(R.id.tips_right);
		mFolderNameView.setOnFocusChangeListener(this);
		mFolderNameView.setOnKeyListener(this);
		mFolderNameView.setFilters(new FolderNameFilter[] { new FolderNameFilter() });
	}

	public void show(Mode mode, boolean isInfolder, String folderName) {
		this.setVisibility(View.VISIBLE);
		mTipsRight.setText(R.string.ok_cancel);
		// Any mode not listed here leaves the title row's visibility as it was.
		if (Mode.MODE_MOVE == mode) {
			mTitleLayout.setVisibility(View.VISIBLE);
			mTipsLeft.setText(R.string.drag_layout_icon);
		} else if (mode == Mode.MODE_EDIT) {
			mTitleLayout.setVisibility(View.VISIBLE);
			mTipsLeft.setText(R.string.click_layout_icon);
		} else if (mode == Mode.MODE_UNINSTALL) {
			mTitleLayout.setVisibility(View.VISIBLE);
			mTipsLeft.setText(R.string.click_confirm_delete);
		} else if (Mode.MODE_NEW_FOLDER == mode) {
			mTipsLeft.setText(getResources().getString(
					R.string.define_new_folder_title, folderName));
			mTitleLayout.setVisibility(View.VISIBLE);
		} else if (Mode.MODE_NORMAL == mode) {
			mTitleLayout.setVisibility(View.GONE);
		}
		if (isInfolder) {
			mFolderNameView.setVisibility(View.VISIBLE);
		} else {
			mFolderNameView.setVisibility(View.GONE);
		}
	}

	public void hide() {
		this.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean wasHandled = false;
		int action = event.getAction();
		// Left with the caret at position 0 is consumed, so focus does not leave the name field.
		if (action == KeyEvent.ACTION_DOWN && v == mFolderNameView
				&& keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				&& ((TextView) v).getSelectionStart() == 0) {
			wasHandled = true;
		}
		if (action == KeyEvent.ACTION_DOWN && v == mFolderNameView
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			// Back from the name field closes the folder page.
			mFolderPagedView.hide(false);
			wasHandled = true;
		}

		if (action == KeyEvent.ACTION_DOWN && v == mFolderNameView
				&& keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			// If the name at focus time contains the default create-folder text, OK clears the
			// field so a new name can be typed.
			if (mTempText.contains(getResources().getString(
					R.string.app_create_folder))) {
				mFolderNameView.setText("");
			}
			wasHandled = true;
		}
		return wasHandled;
	}

	public void setFolderNameFocusable(boolean b) {
		mFolderNameView.setFocusable(b);
	}

	public void setFolderName(String title, int resid) {
		if (title != null) {
			mFolderNameView.setText(title);
		}
		mFolderNameView.setBackgroundResource(resid);
	}

	public void setRecomendFolderName(int textColor, boolean focusable) {
		mFolderNameView.setTextColor(textColor);
		mFolderNameView.setFocusable(focusable);
	}

	public void showBackToHomeTips() {
		mFolderNameView.setText(R.string.backto_home);
		mFolderNameView.setBackgroundResource(R.drawable.dialog_multi_icon);
		mTipsLeft.setText(R.string.app_tips_merge);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String folderName = mFolderNameView.getText().toString();
		if (hasFocus) {
			mTempText = folderName;
			mFocusView.showFolderNameFocus();
			mFocusView.setAnthorView(mFolderNameView);
		} else {
			// A blank name is reverted to the remembered one. A duplicate name stays in the field
			// and only raises a toast, and the folder page is not told about it.
			if (folderName.trim().isEmpty()) {
				mFolderNameView.setText(mTempText);
				QSPToast.makeText(getContext(), R.string.input_rule,
						Toast.LENGTH_LONG)
						.show();
			} else if (isFolderNameExist(folderName)) {
				QSPToast.makeText(
						getContext(),
						getResources().getString(R.string.folder_name_exist,
								folderName), Toast.LENGTH_LONG).show();
			} else {
				if (!mTempText.equals(folderName)) {
					mFolderPagedView.handleFolderNameChange(folderName);
				} else {
					mFolderNameView.setText(mTempText);
				}
			}
		}
	}

	private boolean isFolderNameExist(String name) {
		List<AppInfo> infos = mAppPagedView.getAppsList();
		for (AppInfo appInfo : infos) {
			// Only entries with itemType 2 are compared, and a name equal to the remembered one
			// never counts, so a folder can keep its own title.
			if (appInfo.itemType == 2
					&& name.equals(appInfo.title)
					&& !name.equals(mTempText)) {
				return true;
			}
		}
		return false;
	}

	class FolderNameFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// 只限制插入，替换已有文字时不检查长度
			boolean isReplace = dend != dstart;
			if (isReplace) {
				return source;
			}

			// Example: with 10 characters present, inserting 3 gives 13 > 12, so the whole
			// insertion is dropped and a toast is shown; inserting 2 gives 12 and passes.
			if (source.length() + dest.toString().length() > 12) {
				// A duration of 0 is the value of Toast.LENGTH_SHORT.
				QSPToast.makeText(getContext(), R.string.folder_name_rule, 0)
						.show();
				return "";
			} else {
				return source;
			}
		}
	}

	/**
	 * Null leaves the current hint unchanged.
	 */
	public void setLeftTipsText(CharSequence name) {
		if (name != null) {
			mTipsLeft.setText(name);
		}
	}

}
