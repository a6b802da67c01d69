/*
 * A single screenshot test. Robolectric runs with native graphics in a 1280x720 dp landscape mdpi
 * configuration, where 1 dp is 1 px, matching the fixed size Screens draws at. It registers 100 s
 * for an empty a.mp4, starts the player as the other tests do and passes when the saved PNG is not
 * empty.
 */
package com.renmetor.videoplayer;

import static org.junit.Assert.assertTrue;


import com.renmetor.test.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/**
 * Starts the video player as the host would, with ACTION_VIEW on a short video, and writes
 * target/screens/videoplayer.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoPlayerStart {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void start() throws Exception {
        File video = new File(tmp.newFolder("movies"), "a.mp4");
        video.createNewFile();
        // The file stays empty; the shadow player's length of 100000 ms comes only from this
        // entry.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(100000, 0));
        VideoPlayerMainActivity activity = VideoPlayerMainActivityTest.start(video);
        assertTrue(Screens.save(activity, "videoplayer").length() > 0);
    }
}
