/*
 * Text view that paints its text through a vertical white gradient, which setDirection builds and
 * onDraw applies to the paint.
 */
package com.renmetor.superlauncher.weather.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class ShaderTextView extends TextView {

	private Shader shader;
	
	public ShaderTextView(Context context) {
		this(context, null);
	}
	
	public ShaderTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShaderTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Reads the measured height, so call it after layout: before measuring, the height is 0 and
	 * the gradient collapses. Direction 0 fades from transparent at the top to opaque at the
	 * bottom, and any other value reverses this. The stops are evenly spaced.
	 */
	public void setDirection(int direction){
		int height = this.getMeasuredHeight();
		Log.d("ShaderTextView", "==setDirection======height===="+height);
		if (direction == 0) {
			shader = new LinearGradient(0, 0, 0, height, new int[]{0x00FFFFFF,0x55ffffff,0xE6ffffff,0xffffffff}, null, Shader.TileMode.CLAMP);
		} else {
			shader = new LinearGradient(0, 0, 0, height, new int[]{0xFFFFFFFF,0xC0FFFFFF,0x11FFFFFF,0x00FFFFFF}, null, Shader.TileMode.CLAMP);
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shader != null) {
			getPaint().setShader(shader);
		}
		super.onDraw(canvas);
	}

}
