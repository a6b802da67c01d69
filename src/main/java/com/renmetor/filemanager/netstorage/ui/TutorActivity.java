/*
 * Shows a three-page help screen for the SMB, FTP and DLNA connection types, with one full-screen
 * image per page in a ViewFlipper and a RadioGroup as tabs. onCreate picks the image set from the
 * default locale. The pages and tab ids are built after the group is attached, and each page's
 * bitmap is decoded only the first time its tab is checked. The left and right D-pad keys move
 * between pages with sliding animations and then re-check the matching tab, so the checked tab and
 * the shown page stay in step through onCheckedChanged.
 */
package com.renmetor.filemanager.netstorage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.renmetor.filemanager.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class TutorActivity extends Activity implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup;
	/**
	 * One ImageView per entry of panel_bg, filled by generatePanles; index x is both the flipper
	 * child index and the id of the matching radio button.
	 */
	private View[] panels;
	private ViewFlipper vf;

	// panel layout anim
	Animation panel_left_in;
	Animation panel_left_out;
	Animation panel_right_in;
	Animation panel_right_out;

	/**
	 * Drawable ids for the three help images, in the same order as the tab titles in
	 * generatePanles: SMB, FTP, DLNA.
	 */
	private int[] panel_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netstorage_tutor);
		
		vf = (ViewFlipper) findViewById(R.id.viewFlipper);
		vf.setAutoStart(false);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		// panel_bg must be set before the posted generatePanles runs, because that method sizes
		// the panels from it.
		getImages();
		// 初始化按钮
		radioGroup.post(new Runnable() {
			@Override
			public void run() {
				// Runs from the message queue once the group is attached, so the radio buttons
				// inflated from the layout exist as its children.
				generatePanles();
			}
		});
		// layout动画
		inin();
	}
	
	private void getImages(){
		// Any value other than HK or CN falls back to the English images.
		String language=getLanguageInfo();
		if("HK".equals(language)){
			panel_bg = new int[] { R.drawable.ic_filemanager_remote_smb_help_hk,
					R.drawable.ic_filemanager_remote_ftp_help_hk,
					R.drawable.ic_filemanager_remote_dlna_help_hk };
		}else if("CN".equals(language)){
			panel_bg = new int[] { R.drawable.ic_filemanager_remote_smb_help_cn,
					R.drawable.ic_filemanager_remote_ftp_help_cn,
					R.drawable.ic_filemanager_remote_dlna_help_cn };
		}else{
			panel_bg = new int[] { R.drawable.ic_filemanager_remote_smb_help_en,
					R.drawable.ic_filemanager_remote_ftp_help_en,
					R.drawable.ic_filemanager_remote_dlna_help_en };
		}
	}

	private String getLanguageInfo(){
		// Defaults to EN and changes only for Chinese with a known region: zh-TW gives HK, zh-CN
		// gives CN, while zh-SG, fr-FR and a locale with an empty country all stay EN.
		String country = "EN";
		String currentCountry = Locale.getDefault().getCountry();
		String currentLanguage = Locale.getDefault().getLanguage();
		if (!TextUtils.isEmpty(currentLanguage)&& !TextUtils.isEmpty(currentCountry)) {
			if ("en".equals(currentLanguage)){
				country="EN";
			}else if ("zh".equals(currentLanguage)) {
				if ("HK".equals(currentCountry) || "TW".equals(currentCountry)) {
					country = "HK";
				} else if ("CN".equals(currentCountry)) {
					country = "CN";
				}
			}
		}
		
		return country;
	}
	
	/**
	 * 读取资源
	 */
	private void generatePanles() {
		// Requires the RadioGroup to have at least as many child buttons as panel_bg has entries,
		// matched by index to the three titles below.
		panels = new View[panel_bg.length];
		String[] ptitles = { 
				this.getString(R.string.build_connect_tutor_btn_smb),
				this.getString(R.string.build_connect_tutor_btn_ftp),
				this.getString(R.string.build_connect_tutor_btn_dlna)
		};
		ImageView tempview = null;
		RadioButton rb = null;
		for (int x = 0; x < panel_bg.length; x++) {
			tempview = new ImageView(this);
			panels[x] = tempview;
			rb = (RadioButton)radioGroup.getChildAt(x);
			// Setting the id to the index lets onCheckedChanged use checkedId directly as the
			// flipper child index.
			rb.setId(x);
			rb.setText(ptitles[x]);
			// -1, -1 are MATCH_PARENT for width and height; the image stays empty until its tab is
			// first checked.
			vf.addView(tempview, -1, -1);

		}
		
		// Checking the tab of the shown child (0 at start) fires onCheckedChanged, which decodes
		// the first image.
		radioGroup.check(vf.getDisplayedChild());
	}
	
	
	public static Bitmap readBitMap(Context context, int resId){
		// The purgeable and input-shareable options ask the decoder for a bitmap whose pixels the
		// system may drop and later decode again from the shared input.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is,null,opt);
		} finally {
			try {
				// The stream is closed even when decoding throws; a failure to close is ignored,
				// so the caller only ever sees decode errors.
				is.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ids outside the panel range, such as -1 when the group is cleared, are ignored.
		if (checkedId >= 0 && checkedId < panels.length) {
			vf.setDisplayedChild(checkedId);
			ImageView iv = (ImageView) vf.getCurrentView();
			// A page that already has a drawable is not decoded again, so each image is read at
			// most once per activity instance.
			if (iv.getDrawable()==null) {
				Bitmap bitmap = readBitMap(this ,panel_bg[vf.getDisplayedChild()]);
				WeakReference<Bitmap> bitmapRef = new WeakReference<Bitmap>(bitmap);
				((ImageView) vf.getCurrentView()).setImageBitmap(bitmapRef.get());
			}
		}
	}

	/**
	 * 动画
	 */
	private void inin() {
		// These are loaded once and compared by identity in onKeyDown, so the flipper's animations
		// are set only when the direction changes.
		panel_left_in = AnimationUtils.loadAnimation(this, R.anim.panel_left_in);
		panel_left_out = AnimationUtils.loadAnimation(this,
				R.anim.panel_left_out);
		panel_right_in = AnimationUtils.loadAnimation(this,
				R.anim.panel_right_in);
		panel_right_out = AnimationUtils.loadAnimation(this,
				R.anim.panel_right_out);

	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		View currentView = vf.getCurrentView();
		boolean rst = true;
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// On the first page the left key goes to default handling; on other pages the move is
			// posted and the key is reported as consumed.
			if (currentView == panels[0])
				rst = super.onKeyDown(keyCode, event);
			else
				vf.post(new Runnable() {
					@Override
					public void run() {
						if (vf.getInAnimation() != panel_left_in
								|| vf.getOutAnimation() != panel_left_out) {
							vf.setInAnimation(panel_left_in);
							vf.setOutAnimation(panel_left_out);
						}
						// Moving the flipper first and then checking the radio button for the new
						// index makes onCheckedChanged load the new page's image; its
						// setDisplayedChild call lands on the child already shown.
						vf.showPrevious();
						((RadioButton) radioGroup.getChildAt(vf
								.getDisplayedChild())).setChecked(true);
					}
				});
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			// Mirror of the left case: the last page passes the key on, and other pages slide
			// right to the next page.
			if (currentView == panels[panels.length - 1]) {
				rst = super.onKeyDown(keyCode, event);
			} else
				vf.post(new Runnable() {
					@Override
					public void run() {
						if (vf.getInAnimation() != panel_right_in
								|| vf.getOutAnimation() != panel_right_out) {
							vf.setInAnimation(panel_right_in);
							vf.setOutAnimation(panel_right_out);
						}
						vf.showNext();
						((RadioButton) radioGroup.getChildAt(vf
								.getDisplayedChild())).setChecked(true);
					}
				});
		} else {
			rst = super.onKeyDown(keyCode, event);
		}
		return rst;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Returning false drops the D-pad center key before it reaches any view or onKeyDown, so
		// it never activates the focused tab.
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
