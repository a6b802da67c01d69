/*
 * Checks StringManager in the test setup: isTv is true, and getText looks up a string by its
 * resource name, returning the same text as the generated R.string id, which here is English.
 */
package com.renmetor.superlauncher.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringManagerTest {

    @Test
    public void tvTextComesFromThePackagedStringNamedInTheManifest() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(true, StringManager.isTv(context));
        assertEquals(context.getString(com.renmetor.superlauncher.R.string.back_desktop),
                StringManager.getText(context, "back_desktop"));
        assertEquals("Back key returns to the desktop", StringManager.getText(context, "back_desktop"));
    }
}
