package com.renmetor.superlauncher.util;

import android.graphics.Bitmap;

import com.letv.util.ReflectionUtils;

import java.lang.reflect.Method;

/**
 * Reaches hidden system functions through reflection.
 */
public class HideFuntionUtil {

    /**
     * A picture of the screen's layers minLayer to maxLayer at the given size, through the
     * system's hidden SurfaceControl.screenshot; null where the system does not offer it.
     */
    public static Bitmap screenshot(int width, int height, int minLayer, int maxLayer) {
        try {
            Method m = ReflectionUtils.findMethod(Class.forName("android.view.SurfaceControl"),
                    "screenshot", new Class[]{int.class, int.class, int.class, int.class});
            if (m != null) {
                return (Bitmap) m.invoke(null, width, height, minLayer, maxLayer);
            }
        } catch (Exception e) {
            LetvLog.e("HideFuntionUtil", "screenshot", e);
        }
        return null;
    }
}
