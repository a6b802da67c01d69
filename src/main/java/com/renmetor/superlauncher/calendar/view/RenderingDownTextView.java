/*
 * Draws the text through a vertical gradient shader, so glyphs fade from a strong white at the top
 * to fully transparent at the bottom.
 */
package com.renmetor.superlauncher.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class RenderingDownTextView extends TextView {

	public RenderingDownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int colors[] = new int[3];
		colors[0] = 0xf0ffffff;
		colors[1] = 0x60ffffff;
		colors[2] = 0;

		// With null positions the three colours are spaced evenly from y=0 to the view height, and
		// CLAMP holds the end colours beyond it. The shader is rebuilt on every draw, so it
		// follows height changes.
		Shader mShader = new LinearGradient(0, 0, 0, getHeight(), colors,
				null, Shader.TileMode.CLAMP);
		getPaint().setShader(mShader);
		super.onDraw(canvas);
	}

}
