/*
 * Renders the home screen with native graphics after mounting two temporary folders as USB disks,
 * and checks that Screens.save wrote a non-empty image.
 */
package com.renmetor.filemanager;

import static org.junit.Assert.assertTrue;

import com.renmetor.test.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the file manager with its own Application and two seeded disks, and writes
 * target/screens/filemanager.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FileManagerHost.class, qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileManagerStart {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void start() throws Exception {
        // Seeded before the home screen is built, so the storage manager already reports both
        // disks when it starts.
        FileManagerHost.seedDisks(tmp.newFolder("usb1"), tmp.newFolder("usb2"));
        assertTrue(Screens.save(FileManagerHomeTest.start(), "filemanager").length() > 0);
    }
}
