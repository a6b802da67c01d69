/*
 * Produces a new ARGB_8888 bitmap of exactly width by height with rounded corners. The source is
 * stretched to that size first, ignoring its aspect ratio, and then painted through a shader into
 * a round rectangle.
 */
package com.letv.tvos.appstore.ranklistsdk.application.parser;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * Scales a bitmap to width by height and rounds its corners.
 */
public class RoundCornerBitmapProcessor {

    private final int height;
    private final int width;
    private final int radius;

    /**
     * Argument order is height, then width, then radius.
     */
    public RoundCornerBitmapProcessor(int height, int width, int radius) {
        this.height = height;
        this.width = width;
        this.radius = radius;
    }

    public Bitmap process(Bitmap source) {
        // A 200x100 source with width 100 and height 100 is squeezed to 100x100.
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The scaled bitmap matches the output size, so the shader needs no matrix; CLAMP only
        // applies beyond its edges.
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Pixels outside the round rectangle stay transparent.
        new Canvas(out).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        return out;
    }
}
