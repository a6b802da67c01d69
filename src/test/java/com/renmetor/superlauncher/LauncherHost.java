package com.renmetor.superlauncher;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * What the host does for the launcher in a test: starts its home screen and lets it settle.
 */
public final class LauncherHost {

    private LauncherHost() {
    }

    public static T2LauncherActivity home() {
        return home(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
    }

    public static T2LauncherActivity home(Intent intent) {
        T2LauncherActivity activity = Robolectric.buildActivity(T2LauncherActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }
}
