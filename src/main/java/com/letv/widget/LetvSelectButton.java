/*
 * A focusable row that inflates a layout containing a title, a LetvSelectView filled from the
 * selectButtonEntries attribute, and left and right arrow images. Selection calls are forwarded to
 * the LetvSelectView. A click or a DPAD left/right key release becomes mSelView.onClick, with a
 * slide animation chosen by direction. The title color follows focus and enabled state, and mColor
 * remembers the focus color so that re-enabling can restore it. onFinishInflate must have run
 * before any method that touches mtitle, mSelView or the arrows.
 */
package com.letv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.R;

public class LetvSelectButton extends LinearLayout implements View.OnClickListener {
	
	private static String TAG = "LetvSelectButton";
	private int mContentId = 0;
	private LetvSelectView mSelView = null;

	private TextView mtitle = null;
	private int mColor = 0;

	private String mTitle;
	private CharSequence[] mContentArray;

	private int sHighLightColor;
	private int sNormalColor;
	private int sDisableColor;
	
	private Context mContext;

	public LetvSelectButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;

		// The title and entries are read here and applied to the child views only in
		// onFinishInflate, once they exist.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.LetvSelectButton);
		mTitle = mTypedArray.getString(R.styleable.LetvSelectButton_selectButtonTitle);
		mContentArray = mTypedArray.getTextArray(R.styleable.LetvSelectButton_selectButtonEntries);

		mTypedArray.recycle();

		LayoutInflater Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Inflater.inflate(R.layout.letv_selectbutton, this, true);
		setFocusable(true);

		sHighLightColor = mContext.getResources().getColor(R.color.primary_holo_letv_focused);
		sNormalColor = mContext.getResources().getColor(R.color.primary_holo_letv_normal);
		sDisableColor = mContext.getResources().getColor(R.color.primary_holo_letv_disable);

	}

	/**
	 * This is a separate interface from View.OnFocusChangeListener, so setOnFocusChangeListener
	 * below is an overload, not an override. It is called only while the row is enabled.
	 */
	public interface OnFocusChangeListener {
		void onFocusChange(boolean flag);
	}

	private OnFocusChangeListener mListener;

	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		mListener = listener;
	}

	private ImageView mLeft;
	private ImageView mRight;

	protected void onFinishInflate() {
		super.onFinishInflate();

		mtitle = (TextView) findViewById(R.id.textView_title);
		mtitle.setText(mTitle);

		mtitle.setTextColor(sNormalColor);
		mColor = sNormalColor;

		mSelView = (LetvSelectView) findViewById(R.id.selectView);
		// The selector starts at index 0.
		mSelView.setContentArray(mContentArray, mContentId);

		mLeft = (ImageView) findViewById(R.id.leftarrow);
		// Both arrows start dim. A key press lights the pressed direction's arrow, and the key
		// release dims both again.
		mLeft.setImageResource(R.drawable.ic_list_sift_arrow_left_disable);
		mRight = (ImageView) findViewById(R.id.rightarrow);
		mRight.setImageResource(R.drawable.ic_list_sift_arrow_right_disable);
		this.setOnClickListener(this);

	}

	public void setTitle(String title) {
		mTitle = title;
		if (mtitle != null) {
			mtitle.setText(mTitle);
		}
	}
	
	public void setSelectedPosition(int position){
		mSelView.setSelectedPosition(position);
	}
	
	/**
	 * Re-enabling restores mColor, which holds the focus-based color, so a focused row comes back
	 * highlighted. The flag is also passed to the selector.
	 */
	public void setEnable(boolean enabled) {
		
		this.setEnabled(enabled);
		if (enabled) {
			mtitle.setTextColor(mColor);
		} else {
			mtitle.setTextColor(sDisableColor);
		}
		
		mSelView.getEnable(enabled);
	}
	
	public void setSelectedPositionNoAnimation(int position){
		mSelView.setSelectedPositionNoAnimation(position);
	}
	
	public void setSelectedPositionNotValidate(int position) {
		mSelView.setSelectedPositionNotValidate(position);
	}

	public int getSelectPosition(){
		return mSelView.getSelectPosition();
	}

	public void setOnViewSelectListener(LetvSelectView.OnSelectListener l) {
		mSelView.setOnSelectListener(l);
	}

	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) { 
		Log.d(TAG, "onFocusChanged " + gainFocus);

		// mColor is updated even while disabled, so a later setEnable(true) shows the right focus
		// color.
		mSelView.focusChanged(gainFocus);

		if (gainFocus) {
			if (this.isEnabled()) {
				mtitle.setTextColor(sHighLightColor);
			}
			mColor = sHighLightColor;
			

		} else {
			if (this.isEnabled()) {
				mtitle.setTextColor(sNormalColor);
			}
			mColor = sNormalColor;
		}

		if ((this.isEnabled()) && (mListener != null)) {
			mListener.onFocusChange(gainFocus);
		}
		
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

	}

	public void onClick(View v) {
		Log.d(TAG, "onClick " + v);
		// A click uses the same slide direction as DPAD right.
		mSelView.setAnimationType(R.anim.slide_in_left, R.anim.slide_out_right);
		mSelView.onClick(v);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (this.isEnabled())) {
			mLeft.setImageResource(R.drawable.ic_list_sift_arrow_left_disable);
			mRight.setImageResource(R.drawable.ic_list_sift_arrow_right_disable);
			
			mSelView.setAnimationType(R.anim.slide_in_left, R.anim.slide_out_right);
			// Right release slides in from the left and left release slides in from the right.
			// Both then trigger the selector with a null view, and the superclass result is
			// returned, so the key is not consumed here.
			mSelView.onClick(null);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && (this.isEnabled())) {
			mLeft.setImageResource(R.drawable.ic_list_sift_arrow_left_disable);
			mRight.setImageResource(R.drawable.ic_list_sift_arrow_right_disable);
			
			mSelView.setAnimationType(R.anim.slide_in_right, R.anim.slide_out_left);
			mSelView.onClick(null);
		}
		return super.onKeyUp(keyCode, event);
	}

	// highlight the arrow of the pressed direction while the key is held
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && (this.isEnabled())) {
			mLeft.setImageResource(R.drawable.ic_list_sift_arrow_left_disable);
			mRight.setImageResource(R.drawable.ic_list_sift_arrow_right);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && (this.isEnabled())) {
			mLeft.setImageResource(R.drawable.ic_list_sift_arrow_left);
			mRight.setImageResource(R.drawable.ic_list_sift_arrow_right_disable);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A type of 0 sets the title to the normal color and 1 to the highlight color. Other values
	 * only reach the selector. mColor is not changed here.
	 */
	public void setTextColor(int type) {
		mSelView.setTextColor(type);
		
		switch (type) {
			case 0:
				mtitle.setTextColor(sNormalColor);
				break;
			
			case 1:
				mtitle.setTextColor(sHighLightColor);
				break;
			
			default:
				break;
		}
	}
	
}
