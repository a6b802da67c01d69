/*
 * Draws a square ring chart whose side is the layout_width. The ring holds stacked progress
 * segments, each shaded by its own radial gradient, and the rest of the ring uses a separate
 * normal gradient. A whole-number percentage sits in the center, with up to two caption lines
 * below it. setProgress turns segment sizes into running totals in mProgressList and their sum in
 * mProgress, then starts a Handler loop. That loop raises mCurrent toward the sum and invalidates
 * the view, and onDraw reads mCurrent to decide how much of the ring to fill.
 */
package com.letv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class LetvPercentView extends View {

	private Paint mPaint;

	private int mWidth;
	private int mStrokeWidth;
	private int mTextSize;

	private String mTextUsed;
	private int mTextUsedSize;

	private String mTextType;
	private int mTextTypeSize;

	private final int REFRESH = 1;
	private int mMax = 100;
	private float mCurrent = 0f;

	private float mProgress;

	private RectF mOval = new RectF();

	private ArrayList<RadialGradient> mProgressGradientList = new ArrayList<RadialGradient>();
	private String[] mNormalColor = { "#474f64", "#1E2128" };
	private RadialGradient mNormalGradient;

    public LetvPercentView(Context context){
        this(context, null);
    }

	public LetvPercentView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mTextSize = 60;

		// 获取宽度
		int[] attrsArray = new int[] { android.R.attr.layout_width };
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				attrsArray);
		// layout_width must be an explicit positive dimension; when the attribute is absent the
		// default 0 reaches the check below and throws.
		mWidth = typeArray.getDimensionPixelSize(0, 0);
		typeArray.recycle();

		// 检查输入
		if (mWidth <= 0) {
			throw new IllegalArgumentException(
					"the value of layout_width must > 0");
		}

		// All sizes scale from the width. For example, a width of 190 gives a stroke of 30, a
		// number size of 47, a middle caption of 15 and a bottom caption of 23.
		mStrokeWidth = (int) (mWidth * 0.3 / 1.9);
		mTextSize = mWidth / 4;
		mTextUsedSize = mTextSize / 3;
		mTextTypeSize = mTextSize / 2;

		// 画笔
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		String[] color = { "#51B207", "#3B7B0C"};
		int color0 = Color.parseColor(color[0]);
		int r = mWidth / 2;
		// The gradient is centered on the view and its radius is half the width. Repeating color0
		// puts the default even stops at 0, 0.5 and 1, so the inner half is solid and fades to the
		// second color at the edge.
		RadialGradient gradientRadial = new RadialGradient(r, r, r, new int[] {
				color0, color0, Color.parseColor(color[1]) }, null,
				Shader.TileMode.MIRROR);
		mProgressGradientList.add(gradientRadial);
		int freeColor0 = Color.parseColor(this.mNormalColor[0]);
		mNormalGradient = new RadialGradient(r, r, r, new int[] {
				freeColor0, freeColor0, Color.parseColor(this.mNormalColor[1]) },
				null, Shader.TileMode.MIRROR);
	}

	public void setTextMiddle(String textUsed) {
		mTextUsed = textUsed;
	}

	public void setTextMiddleSize(int textMiddleSize) {
		mTextUsedSize = textMiddleSize;
	}

	private int mTextMiddleColor = 0xffffffff;

	public void setTextMiddleColor(int color) {
		mTextMiddleColor = color;
	}

	public void setTextBottom(String textType) {
		mTextType = textType;
	}

	public void setTextBottomSize(int textTypeSize) {
		mTextTypeSize = textTypeSize;
	}

	private int mTextBottomColor = 0xffffffff;

	public void setTextBottomColor(int color) {
		mTextBottomColor = color;
	}

	/**
	 * Each argument is a pair of color strings: [0] is the inner color and [1] the outer. Pair i
	 * shades segment i. A null argument keeps the current list, while an empty call clears it, so
	 * no progress is drawn.
	 */
	public void setProgressColors(String[]... args) {
		if (args == null) {
			return;
		} else {
			mProgressGradientList.clear();
			RadialGradient gradient;
			int j = args.length;
			for (int i = 0; i < j; i++) {
				int color = Color.parseColor(args[i][0]);
				int r = mWidth / 2;
				gradient = new RadialGradient(r, r, r, new int[] { color,
						color, Color.parseColor(args[i][1]) }, null,
						Shader.TileMode.MIRROR);
				mProgressGradientList.add(gradient);
			}
		}
	}

	/**
	 * The array needs at least two entries and is kept by reference. The gradient uses the width
	 * read at construction.
	 */
	public void setNormalColors(String[] args) {
		this.mNormalColor = args;
		int freeColor0 = Color.parseColor(this.mNormalColor[0]);
		int r = this.mWidth / 2;
		this.mNormalGradient = new RadialGradient(r, r, r, new int[] {
				freeColor0, freeColor0, Color.parseColor(this.mNormalColor[1]) },
				null, Shader.TileMode.MIRROR);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setAlpha(255);

		// The inset is about half the stroke, so the stroke, which is centered on the oval, stays
		// inside the view. A stroke of 30 gives an inset of 15.
		int mStrokePadding = (int) (mStrokeWidth / 1.9);
		// 背景透明
		canvas.drawColor(Color.TRANSPARENT);
		// 线条宽度
		mPaint.setStrokeWidth(mStrokeWidth);
		// 图片大小
		mPaint.setStyle(Paint.Style.STROKE);
		mOval.left = mStrokePadding;
		mOval.top = mStrokePadding;
		mOval.right = mWidth - mStrokePadding;
		mOval.bottom = mWidth - mStrokePadding;

		// 绘制进度条
		float oldAngle = 0;
		float newAngle = 0;
		int j = Math.min(mProgressGradientList.size(), mProgressList.size());
		// Segment i is painted with gradient i up to cumulative total i, or up to mCurrent if that
		// comes first. Gradients without a matching mProgressList entry are not drawn.
		// Angles start at -90 so the ring begins at 12 o'clock. With totals 30 and 50 and mCurrent
		// 40 on max 100, segment 1 covers 0–108° and segment 2 covers 108–144°.
		for (int i = 0; i < j; i++) {
			mPaint.setShader(mProgressGradientList.get(i));
			if (mCurrent > mProgressList.get(i)) {
				newAngle = mProgressList.get(i) / mMax * 360;
				canvas.drawArc(mOval, oldAngle - 90, newAngle - oldAngle,
						false, mPaint);
				oldAngle = newAngle;
			}
			if (mCurrent <= mProgressList.get(i)) {
				newAngle = mCurrent / mMax * 360;
				canvas.drawArc(mOval, oldAngle - 90, newAngle - oldAngle,
						false, mPaint);
				oldAngle = newAngle;
			}
		}

		// 剩余部分背景
		Shader shader = mNormalGradient;
		mPaint.setShader(shader);
		// The normal gradient fills from the last computed angle to 360 degrees. With no segments,
		// newAngle stays 0 and the whole ring is drawn in the normal gradient.
		canvas.drawArc(mOval, newAngle - 90, 360 - newAngle, false, mPaint);

		mPaint.setShader(null);

		// 进度文字
		mPaint.setColor(mTextProgressColor);
		mPaint.setStrokeWidth(1);
		// The truncated mCurrent is shown as a percent; it matches the ring's share only because
		// mMax is 100.
		String text = String.valueOf((int) mCurrent);
		int gap = mWidth / 5;
		mPaint.setTextSize(mTextSize);
		int len = (int) mPaint.measureText(text, 0, text.length());
		mPaint.setTextSize(mTextSize / 2);
		int len2 = (int) mPaint.measureText("%", 0, 1);
		mPaint.setTextSize(mTextSize);
		// The x position centers the number together with the half-size "%" that follows it.
		int x = mWidth / 2 - (len + len2) / 2;
		int y;
		// 0: 无附加文字, 1: 两行文字, 2: 仅一行文字
		int mod = 0;
		if ((mTextType == null) && (mTextUsed == null)) {
			// These are text baselines. With a width of 190 and a gap of 38, no captions gives
			// 114, two captions gives 83 and one caption gives 95.
			y = mWidth / 2 + gap / 2;
		} else if ((mTextType != null) && (mTextUsed != null)) {
			mod = 1;
			y = mWidth / 2 - gap / 3;
		} else {
			mod = 2;
			y = mWidth / 2;
		}

		canvas.drawText(text, x, y, mPaint);

		mPaint.setTextSize(mTextSize / 2);
		mPaint.setStyle(Paint.Style.FILL);
		// The "%" is drawn at half size right after the number, and its baseline is raised by its
		// own width so it sits high.
		canvas.drawText("%", x + len, y - len2, mPaint);

		if (mod != 0) {
			mPaint.setColor(Color.WHITE);
			mPaint.setAlpha(0x0c);
			// A faint, short divider sits gap/2.5 below the baseline and spans three strokes. The
			// caption baselines are offset from it by 2.5 and 4.2 times this step, or 3 times for
			// a lone bottom caption.
			int oldLineY = (int) (gap / 2.5);
			canvas.drawLine(mWidth / 2 - (int) (mStrokeWidth * 1.5), y + oldLineY,
					mWidth / 2 + (int) (mStrokeWidth * 1.5), y + oldLineY, mPaint);
			mPaint.setAlpha(255);
			if (mod == 1) {
				// 已使用
				mPaint.setColor(mTextMiddleColor);
				mPaint.setTextSize(mTextUsedSize);
				int len_used = (int) mPaint.measureText(mTextUsed, 0, mTextUsed
						.length());
				int x_used = mWidth / 2 - len_used / 2;
				int y_used = y + (int) (oldLineY * 2.5);
				canvas.drawText(mTextUsed, x_used, y_used, mPaint);

				// 可用文字
				mPaint.setColor(mTextBottomColor);
				mPaint.setTextSize(mTextTypeSize);
				int len_total = (int) mPaint.measureText(mTextType, 0,
						mTextType.length());
				int x_total = mWidth / 2 - len_total / 2;
				int y_total = y + (int) (oldLineY * 4.2);
				canvas.drawText(mTextType, x_total, y_total, mPaint);
			} else if (mod == 2) {
				if (mTextType != null) {
					mPaint.setColor(mTextBottomColor);
					mPaint.setTextSize(mTextTypeSize);
					int len_total = (int) mPaint.measureText(mTextType, 0,
							mTextType.length());
					int x_total = mWidth / 2 - len_total / 2;
					int y_total = y + oldLineY * 3;
					canvas.drawText(mTextType, x_total, y_total, mPaint);
				} else if (mTextUsed != null) {
					mPaint.setColor(mTextMiddleColor);
					mPaint.setTextSize(mTextUsedSize);
					int len_used = (int) mPaint.measureText(mTextUsed, 0,
							mTextUsed.length());
					int x_used = mWidth / 2 - len_used / 2;
					int y_used = y + (int) (oldLineY * 2.5);
					canvas.drawText(mTextUsed, x_used, y_used, mPaint);
				}
			}
		}

		super.onDraw(canvas);
	}

	public int getMax() {
		return mMax;
	}

	private ArrayList<Float> mProgressList = new ArrayList<Float>();

	/**
	 * The values are segment sizes, not totals. For example, 30 and 20 become totals of 30 and 50,
	 * with mProgress 50. A null call leaves an empty list with mProgress 0 and starts no
	 * animation.
	 */
	public void setProgress(float... values) {
		mProgress = 0;
		// A reused view starts a new ring, not one on top of the last disk's.
		mProgressList.clear();
		if (values == null) {
			return;
		}
		int j = values.length;
		for (int i = 0; i < j; i++) {
			mProgress += values[i];
			mProgressList.add(mProgress);
		}
		mCurrent = 0;
		// Dropping any pending tick keeps one animation loop running.
		mHandler.removeMessages(REFRESH);
		mHandler.sendEmptyMessageDelayed(REFRESH, 100);
	}

	private int mTextProgressColor = 0xffffffff;

	public void setTextProgressSize(int textSize) {
		// The "%" sign is drawn at half this size. The caption sizes set at construction are not
		// recomputed.
		mTextSize = textSize;
	}

	public void setTextProgressColor(int color) {
		mTextProgressColor = color;
	}

	// 动画: 逐步增加当前进度直至目标值
	private Handler mHandler = new Handler() {

		private int mSub = 15;

		@Override
		public void handleMessage(Message msg) {
			// Each tick adds a fifteenth of the target. With a target of 50 that is about 3.33
			// every 50 ms. The clamp keeps float rounding from overshooting, and a target of 0
			// finishes on the first tick.
			mCurrent += mProgress / mSub;
			if (mCurrent >= mProgress) {
				mCurrent = mProgress;
			}
			invalidate();
			if (mCurrent == mProgress) {
				// When the target is reached, the loop stops and the view's tag is set to false.
				setTag(false);
			} else {
				removeMessages(REFRESH);
				sendEmptyMessageDelayed(REFRESH, 50);
			}
		}

	};

	/**
	 * Replays the fill from 0 toward the current mProgress without changing the segments.
	 */
	public void refreshView() {
		mCurrent = 0;
		mHandler.removeMessages(REFRESH);
		mHandler.sendEmptyMessageDelayed(REFRESH, 100);
	}

}
