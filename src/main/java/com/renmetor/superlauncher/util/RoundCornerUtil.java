package com.renmetor.superlauncher.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Posters of the detail screens: scaled to one width and given round corners.
 */
public class RoundCornerUtil {

    /**
     * Width in pixels of a poster on the detail screens.
     */
    private static final int POSTER_WIDTH = 240;

    /**
     * The bitmap scaled to the poster width, keeping its aspect; null stays null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * POSTER_WIDTH / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, POSTER_WIDTH, height, true);
    }

    /**
     * A copy of the bitmap with its corners cut to the given radius in pixels; null stays null.
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
