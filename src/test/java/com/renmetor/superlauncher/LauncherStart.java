package com.renmetor.superlauncher;

import static org.junit.Assert.assertTrue;

import com.renmetor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the launcher as the host does (the manifest's T2LauncherApplication, then the home
 * screen T2LauncherActivity) and writes target/screens/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart {

    @Test
    public void start() throws Exception {
        assertTrue(Screens.save(LauncherHost.home(), "launcher").length() > 0);
    }
}
