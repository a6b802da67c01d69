/*
 * Mirror of the downward variant: text is drawn with a vertical gradient that runs from fully
 * transparent at the top to a strong white at the bottom.
 */
package com.renmetor.superlauncher.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class RenderingUpTextView extends TextView {

	public RenderingUpTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int colors[] = new int[3];
		colors[0] = 0;
		colors[1] = 0x60ffffff;
		colors[2] = 0xf0ffffff;

		// Null positions spread the colours evenly over the height. Setting the shader before
		// super.onDraw is what makes TextView paint the glyphs with it.
		Shader mShader = new LinearGradient(0, 0, 0, getHeight(), colors,
				null, Shader.TileMode.CLAMP);
		getPaint().setShader(mShader);
		super.onDraw(canvas);
	}

}
