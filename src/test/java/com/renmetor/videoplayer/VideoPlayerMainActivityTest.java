/*
 * Each test gets a temp folder with two empty videos and notes.txt. a.mp4 is registered with
 * ShadowMediaPlayer at 100 s and b.mp4 at 200 s. Each created MediaPlayer is recorded so tests can
 * read its shadow. Tests start the player by ACTION_VIEW, press remote keys through Remote.press
 * and check views, player state, toasts and finishing. The static start, surface and idle helpers
 * are shared with the other player tests.
 */
package com.renmetor.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.videoplayer.bean.VideoBean;
import com.renmetor.videoplayer.db.Preferences;

import com.renmetor.test.Remote;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * The video player started as the host starts it: ACTION_VIEW on a file in a folder of videos.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerMainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;
    private File a;
    private MediaPlayer player;
    private VideoPlayerMainActivity activity;

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder("movies");
        a = video("a.mp4", 100000);
        video("b.mp4", 200000);
        // Not a video, so the play list must leave it out; the list test expects exactly two
        // items.
        new File(dir, "notes.txt").createNewFile();
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
    }

    private File video(String name, int duration) throws Exception {
        File f = new File(dir, name);
        f.createNewFile();
        // The files are empty; the shadow player takes the duration only from this registration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        return f;
    }

    /** Starts the player on the file and lets it prepare and play. */
    static VideoPlayerMainActivity start(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "video/mp4");
        // setup() takes the activity through create, start and resume before the surface is
        // brought up.
        return surface(Robolectric.buildActivity(VideoPlayerMainActivity.class, intent).setup().get());
    }

    /** The video surface comes up, as the host's window does, and the player goes on. */
    static VideoPlayerMainActivity surface(VideoPlayerMainActivity activity) {
        SurfaceView surface = activity.findViewById(R.id.surface);
        // Robolectric never creates the surface on its own, so each callback registered on the
        // fake holder is given surfaceCreated here.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(surface.getHolder());
        }
        idle();
        return activity;
    }

    static void idle() {
        // Two rounds of one second, so work posted with a delay during the first round also runs.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void key(int keyCode) {
        Remote.press(activity, keyCode);
    }

    private static String name(ListView list, int position) {
        return ((VideoBean) list.getAdapter().getItem(position)).filename;
    }

    private boolean playing(String name) {
        // True when the data source given to the current shadow player equals the one for that
        // file in the folder.
        return DataSource.toDataSource(new File(dir, name).getAbsolutePath())
                .equals(shadowOf(player).getDataSource());
    }

    @Test
    public void playsTheFileFullScreenWithItsNameAndDuration() {
        activity = start(a);
        assertEquals("a.mp4", text(R.id.videoplayer_filename_tv));
        // 100000 ms is 100 s, which is 1 minute 40 seconds, shown as 00:01:40.
        assertEquals("00:01:40", text(R.id.duration_tv));
        assertFalse(text(R.id.system_clock_tv).isEmpty());
        assertTrue(player.isPlaying());
    }

    @Test
    public void remoteKeysPauseSeekOpenThePlayListAndStop() {
        activity = start(a);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(player.isPlaying());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.isPlaying());

        // The first step key may only bring up the hidden controller; the next one seeks.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        int before = player.getCurrentPosition();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        // One seek step forward moves the position by at least 10000 ms.
        assertTrue(player.getCurrentPosition() >= before + 10000);
        int after = player.getCurrentPosition();
        key(KeyEvent.KEYCODE_DPAD_LEFT);

        assertTrue(player.getCurrentPosition() < after);

        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playlist).getVisibility());

        key(KeyEvent.KEYCODE_MEDIA_STOP);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playListHoldsTheFolderVideosInOrderAndMovesOn() {
        activity = start(a);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        ListView list = activity.findViewById(R.id.playlist_lv);
        // Two items in name order; notes.txt is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("a.mp4", name(list, 0));
        assertEquals("b.mp4", name(list, 1));

        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("b.mp4", text(R.id.videoplayer_filename_tv));
        assertTrue(playing("b.mp4"));

        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertTrue(playing("a.mp4"));

        // Play mode 1 repeats the list: a's end plays b.
        Preferences.getInstance(activity).setPlayMode(1);
        // Acts as if a.mp4 played to its end, so the completion handling and play mode 1 take
        // over.
        shadowOf(player).invokeCompletionListener();
        idle();
        assertTrue(playing("b.mp4"));
    }

    @Test
    public void errorsShowTheirTextAndStop() {
        // gone.mp4 is never created, so the player must show the toast and finish.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(dir, "gone.mp4")));
        activity = Robolectric.buildActivity(VideoPlayerMainActivity.class, intent).setup().get();
        idle();
        assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = start(a);
        // what = 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN.
        shadowOf(player).invokeErrorListener(1, 0);
        idle();
        assertEquals("This file cannot be played", text(R.id.player_error_info_tv));
        assertFalse(player.isPlaying());

        activity = start(a);
        // Kept because the unmount is expected to release this player; its shadow must then be in
        // state END.
        MediaPlayer playing = player;
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(dir)));
        idle();
        assertEquals("The storage device was removed", text(R.id.player_error_info_tv));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
    }
}
