/*
 * Renders an activity's whole window off screen and saves it as a PNG. The decor view is measured
 * and laid out at exactly 1280 by 720 pixels, drawn onto an ARGB_8888 bitmap of the same size, and
 * written under target/screens. The folder is created if needed, and the file is returned.
 */
package com.renmetor.test;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Draws an activity's window at 1280x720 into target/screens/NAME.png (needs native graphics).
 */
public final class Screens {

    private Screens() {
    }

    public static File save(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // Measure and layout must come before draw. Without them the view would paint at whatever
        // size its last layout gave it, which may be zero.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
