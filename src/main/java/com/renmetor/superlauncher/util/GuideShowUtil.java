package com.renmetor.superlauncher.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which first-run guides, by number, have been shown.
 */
public class GuideShowUtil {

    private final SharedPreferences mPrefs;

    private GuideShowUtil(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("guide_show", Context.MODE_PRIVATE);
    }

    public static GuideShowUtil getInstance(Context context) {
        return new GuideShowUtil(context);
    }

    /**
     * True until setHasShowGuide is called for this guide.
     */
    public boolean shouldShowGuide(int id) {
        return !mPrefs.getBoolean("guide_" + id, false);
    }

    public void setHasShowGuide(int id) {
        mPrefs.edit().putBoolean("guide_" + id, true).commit();
    }
}
