/*
 * Shows a focus marker icon and a slide line beside it, placed against whichever view is handed to
 * setSplitView. setSplitView measures that view's on-screen rect, centers the icon vertically on
 * it through the icon's top margin, and passes the same top and the icon height to the
 * SlideLineView so the line's gap lines up with the icon. show and hide toggle the whole overlay.
 */
package com.renmetor.livetv.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renmetor.superlauncher.R;

public class SplitFocusTipView extends FrameLayout {
	private ObjectAnimator mObjectAnimator;
	private ImageView mFocusTip;
	private SlideLineView mSlideLineView;
	private boolean mMoving = false;
	private int mFoucsTipHeight;
	/**
	 * Offset subtracted from screen coordinates, from the splitscreen_tip_top dimension.
	 */
	private int mTopValue;
	
	public SplitFocusTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.splitscreen_focustip_layout, this);
		mFocusTip = (ImageView)findViewById(R.id.iv_splitscreen_focus_image);
		mTopValue = (int) getResources().getDimension(R.dimen.splitscreen_tip_top); 
		mFoucsTipHeight = (int)getResources().getDimension(R.dimen.splitscreen_tip_head);
		mSlideLineView = (SlideLineView)findViewById(R.id.slv_splitscreen_focus_lineview);//右侧滑动条
	}
	
	public SplitFocusTipView(Context context) {
		// The short constructors pass the application context on to the full one.
		this(context.getApplicationContext(), null, 0);
	}
	
	public SplitFocusTipView(Context context, AttributeSet attrs) {
		this(context.getApplicationContext(), attrs, 0);
	}

	private String mSplitViewTag = "SplitView";
	public void setSplitView(View anthorView) {
		if (anthorView == null)
			return;
		
		if (mObjectAnimator != null)
			mObjectAnimator.end();
		
		// findViewWithTag also matches the view itself, so a tagged root is measured as is.
		if (anthorView.findViewWithTag(mSplitViewTag) != null) {
			anthorView = anthorView.findViewWithTag(mSplitViewTag);
		}
		ViewGroup.MarginLayoutParams focusTipLayoutParams = (ViewGroup.MarginLayoutParams) mFocusTip.getLayoutParams();
		Rect rect = new Rect();
		anthorView.getGlobalVisibleRect(rect);
		// Example: rect top 300, height 200, icon 60, offset 100 gives move 70 and height 270; the
		// line then gets gap top 270 + 30 - 13 = 287.
		int move = (rect.height() - mFoucsTipHeight) / 2;
		int height = rect.top - mTopValue + move;
		focusTipLayoutParams.topMargin = height;
		mFocusTip.setY(focusTipLayoutParams.topMargin);
		// setY stores topMargin minus the current top as translation; resetting it to zero leaves
		// the final position to the new topMargin once laid out.
		mFocusTip.setTranslationY(0);
		mFocusTip.setLayoutParams(focusTipLayoutParams);
		mFocusTip.setVisibility(View.VISIBLE);//显示焦点提示图标
		mSlideLineView.setLineGapTop(height, mFoucsTipHeight);
	}

	public void showFocusTip() {
		mFocusTip.setVisibility(View.VISIBLE);
	}
	
	public void show() {
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
