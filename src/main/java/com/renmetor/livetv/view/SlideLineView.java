/*
 * Draws a translucent white vertical line down the view's left edge, split around a gap that
 * callers place with setLineGapTop. The gap's top is kept in mGapTop and its height is the fixed
 * GAP_HEIGHT, while the line's length comes from a dimension resource rather than the measured
 * height; passing (0, 0) drops the gap and the line is drawn whole.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.renmetor.superlauncher.R;

public class SlideLineView extends View {
	/**
	 * Line length in pixels, read from the line_gap_height dimension, not from layout.
	 */
	private int mHeight; //view高度
	private boolean hasGap; //是否需要获取GapTop
	private int mGapTop;
	private int mTop;
	private Paint mPaint;
	/**
	 * Gap length in raw pixels; the 13 in setLineGapTop is half of it.
	 */
	private final int GAP_HEIGHT = 26;

	public SlideLineView(Context context) {
		this(context, null);
	}
	public SlideLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlideLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mGapTop = getResources().getDimensionPixelSize(R.dimen.line_gap_top);
		mHeight = getResources().getDimensionPixelSize(R.dimen.line_gap_height);
		mTop = 0;
		hasGap = true;

		mPaint = new Paint();
	}
	
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasGap) {
			int gapBottom = mGapTop + GAP_HEIGHT;
			// setAlpha must come after setColor, because setColor replaces the alpha with the
			// color's own (opaque for white).
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(5.0f);
			mPaint.setAlpha(50);
			// Example: mGapTop 287 draws 0..287, leaves 287..313 blank, then draws 313..mHeight.
			canvas.drawLine(0, 0, 0, mGapTop, mPaint);
			canvas.drawLine(0, gapBottom, 0, mHeight, mPaint);
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(5.0f);
			mPaint.setAlpha(50);
			canvas.drawLine(0, 0, 0, mHeight/2, mPaint);
			canvas.drawLine(0, mHeight/2, 0, mHeight, mPaint);
		}
	}
	
	public void setLineGapTop(int top, int height) {
		// Only both zero removes the gap; a zero top with a non-zero height still keeps one.
		if (0 == top && 0 == height) {
			hasGap = false;
		} else {
			hasGap = true;
			// center the gap (half of GAP_HEIGHT) on the middle of the given area
			mGapTop = top + height/2 - 13;
		}
		// Redraw so the new gap position shows.
		invalidate();
	}	
}
