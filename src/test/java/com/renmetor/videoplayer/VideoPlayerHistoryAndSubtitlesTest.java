/*
 * Every test starts from the same setUp. It writes a 64 KiB movie.mp4 with a fixed byte pattern
 * and registers a 600-second duration for it with ShadowMediaPlayer. It makes each created player
 * report 1920x1080, and points the system property persist.letv.shooterUrl at a StubServer serving
 * stubs/server/data. Each test then starts the player through VideoPlayerMainActivityTest.start
 * and drives it with remote keys and clicks. Results are read back from the history provider,
 * VideoSession's subtitle tracks, SubtitleUtil and Preferences. tearDown stops the server.
 */
package com.renmetor.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renmetor.stub.StubServer;
import com.renmetor.videoplayer.bean.SubtitleTrackItem;
import com.renmetor.videoplayer.db.Preferences;
import com.renmetor.videoplayer.db.VideoProvider;
import com.renmetor.videoplayer.db.VideoSession;
import com.renmetor.videoplayer.utils.SubtitleUtil;

import com.renmetor.test.Remote;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Play history and resume, subtitles beside the video, the manual subtitle, the sync step and the
 * online search, each from the player's start.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerHistoryAndSubtitlesTest {

    /**
     * A fresh folder per test, so a subtitle written beside movie.mp4 in one test never reaches
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File dir;
    private File movie;
    /**
     * Set by the create listener to the latest MediaPlayer made, so after a second start it refers
     * to the new player.
     */
    private MediaPlayer player;
    private VideoPlayerMainActivity activity;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder("movies");
        movie = new File(dir, "movie.mp4");
        // The bytes that the replacement server's subtitle folder is named after (by their hash).
        byte[] content = new byte[65536];
        // The pattern is fixed, so the file's bytes, and any hash taken of them, are the same on
        // every run. For example, i = 300 gives (9300 + 1) % 256 = 85.
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) ((i * 31 + i / 256) % 256);
        }
        Files.write(movie.toPath(), content);
        // MediaInfo(600000, 0) gives a duration of 600000 ms (ten minutes) and a preparation delay
        // of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        // A decoder that reports a picture, so the item is a video and not a song.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> {
            player = p;
            // The shadow handed to the listener is the ShadowMediaPlayer, so its private size
            // fields are set by reflection.
            setField(shadow, "videoWidth", 1920);
            setField(shadow, "videoHeight", 1080);
        });
        server = new StubServer(new File("stubs/server/data"));
        // Sends the player's online subtitle search to the local stub server instead of its
        // configured address.
        ShadowSystemProperties.override("persist.letv.shooterUrl", server.url());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The field is looked up on ShadowMediaPlayer itself. A missing or inaccessible field becomes
     * an AssertionError, so the test fails at once.
     */
    private static void setField(Object target, String name, int value) {
        try {
            Field f = ShadowMediaPlayer.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Overwrites the file with the UTF-8 bytes and returns the same file, so the call can be
     * nested in another expression.
     */
    private static File write(File file, String text) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /**
     * Two cues: the line from 1000 to 5000 ms, then the line plus " again" from 5000 to 60000 ms.
     * A lookup at 5100 ms therefore normally gives the second cue.
     */
    private static String srt(String line) {
        return "1\n00:00:01,000 --> 00:00:05,000\n" + line + "\n\n2\n00:00:05,000 --> 00:01:00,000\n" + line + " again\n";
    }

    /** Idles the main looper until the condition holds, letting the player's threads run. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms sleep plus 20 ms of looper time. That is about 5 s of each
        // before the final assert fails.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // Checks the condition once more, so a condition that never held fails here rather than
        // returning silently.
        assertTrue(condition.getAsBoolean());
    }

    private String subtitleText() {
        return ((TextView) activity.findViewById(R.id.subtitle_sv)).getText().toString();
    }

    private void key(int keyCode) {
        Remote.press(activity, keyCode);
    }

    /**
     * A negative current index means no track is chosen, and null is returned instead of indexing
     * the list.
     */
    private SubtitleTrackItem currentTrack() {
        VideoSession session = VideoSession.getInstance();
        return session.getCurrentSTrackIndex() < 0 ? null
                : session.getSTracks().get(session.getCurrentSTrackIndex());
    }

    @Test
    public void aVideoStoppedAt30sResumesThereAndSaysSo() {
        activity = VideoPlayerMainActivityTest.start(movie);
        // Advances the main looper's clock by 30 s, which moves the playing shadow player's
        // position to at least 30000 ms before the stop key.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        key(KeyEvent.KEYCODE_MEDIA_STOP);

        try (Cursor c = activity.getContentResolver().query(VideoProvider.HISTORY_CONTENT_URI,
                null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(movie.getAbsolutePath(), c.getString(c.getColumnIndexOrThrow("path")));
            assertTrue(c.getInt(c.getColumnIndexOrThrow("position")) >= 30000);
        }

        // The second start creates a new MediaPlayer, which the create listener stores in player,
        // so the position checked is the resumed one.
        activity = VideoPlayerMainActivityTest.start(movie);
        assertTrue(player.getCurrentPosition() >= 30000);
        TextView tip = activity.findViewById(R.id.tip_tv);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(activity.getString(R.string.msg_i_resume_tip), tip.getText().toString());
    }

    @Test
    public void aSubtitleBesideTheVideoShowsItsLinesAtTheirTimes() throws Exception {
        write(new File(dir, "movie.srt"), srt("Hello there"));
        activity = VideoPlayerMainActivityTest.start(movie);
        // Subtitle loading runs off the main thread, so the text is polled rather than checked
        // once.
        waitFor(() -> subtitleText().startsWith("Hello there"));
        assertTrue(currentTrack().path.endsWith("movie.srt"));
    }

    @Test
    public void anAssSubtitleCountsItsFractionInHundredths() throws Exception {
        write(new File(dir, "movie.ass"), "[Script Info]\nTitle: t\n\n[Events]\n"
                + "Format: Layer, Start, End, Style, Name, MarginL, MarginR, MarginV, Effect, Text\n"
                + "Dialogue: 0,0:00:01.50,0:00:03.00,Default,,0,0,0,,Half past one\n");
        activity = VideoPlayerMainActivityTest.start(movie);
        // The ASS start 0:00:01.50 counts .50 as hundredths of a second, so the cue starts at 1500
        // ms. A lookup at 1600 ms finds it; one at 1400 ms is before it and gives null.
        waitFor(() -> "Half past one".equals(SubtitleUtil.getSubtitle(1600)));
        assertEquals(null, SubtitleUtil.getSubtitle(1400));
    }

    @Test
    public void theChosenSubtitleFileArrivesThroughAttachSubtitle() throws Exception {
        File chosen = write(new File(tmp.newFolder("subs"), "chosen.srt"), srt("Chosen line"));
        // The controller is built directly, not through start, because the test later needs
        // controller.newIntent to deliver the answer.
        ActivityController<VideoPlayerMainActivity> controller = Robolectric.buildActivity(
                VideoPlayerMainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(movie)));
        activity = controller.get();
        VideoPlayerMainActivityTest.surface(controller.setup().get());

        // The player asks the file manager's chooser for a subtitle.
        key(KeyEvent.KEYCODE_MENU);
        activity.findViewById(R.id.setting_subtitle_selection_rl).performClick();
        activity.findViewById(R.id.subtitle_manual_select).performClick();
        // No chooser runs here; the test reads the intent the player started and then sends the
        // reply itself.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.renmetor.filemanager.CHOOSE_SUBTITLE", ask.getAction());

        Intent answer = new Intent("com.renmetor.videoplayer.action.ATTACH_SUBTITLE");
        answer.putExtra("com.renmetor.filemanager.EXTRA_TARGET", chosen.getAbsolutePath());
        // Delivers the ATTACH_SUBTITLE intent to the already running activity, as the file
        // manager's reply would arrive.
        controller.newIntent(answer);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(chosen.getAbsolutePath(), currentTrack().path);
        waitFor(() -> subtitleText().startsWith("Chosen line"));
    }

    @Test
    public void theSettingsPanelStepsTheSyncBy200msAndKeepsThePlayMode() throws Exception {
        write(new File(dir, "movie.srt"), srt("Hello there"));
        activity = VideoPlayerMainActivityTest.start(movie);
        waitFor(() -> subtitleText().startsWith("Hello there"));
        assertEquals("Hello there again", SubtitleUtil.getSubtitle(5100));

        key(KeyEvent.KEYCODE_MENU);
        activity.findViewById(R.id.setting_subtitle_setting_rl).performClick();
        activity.findViewById(R.id.setting_subtitle_sync_rl).performClick();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);

        // One right step sets the track delay to -200. The lookup at 5100 ms then returns the
        // first cue, which on its own times ended at 5000 ms.
        assertEquals(-200, currentTrack().delay);
        assertEquals("Hello there", SubtitleUtil.getSubtitle(5100));
        // OK confirms the step and closes the panel.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.GONE, activity.findViewById(R.id.subtitle_sync).getVisibility());

        // The same panel keeps the play mode in the player's preferences.
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_MENU);
        activity.findViewById(R.id.setting_play_modes_rl).performClick();
        // Gives the options list time to fill before its rows are clicked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ListView options = activity.findViewById(R.id.setting_options_list);
        // getChildAt counts only rows the list has laid out; index 3 is the fourth, and the test
        // expects play mode 3 afterwards.
        options.getChildAt(3).performClick();
        assertEquals(3, Preferences.getInstance(activity).getPlayMode());
    }

    @Test
    public void theOnlineSearchListsTheTrackTheServerHoldsForThisFile() throws Exception {
        activity = VideoPlayerMainActivityTest.start(movie);
        // No subtitle lies beside the video in this test, so the track it waits for comes from the
        // stub server's search, marked as source WAN.
        waitFor(() -> currentTrack() != null);
        SubtitleTrackItem track = currentTrack();
        assertEquals(SubtitleTrackItem.Source.WAN, track.source);
        assertNotNull(track.path);
        assertTrue(new String(Files.readAllBytes(new File(track.path).toPath()), StandardCharsets.UTF_8)
                .contains("Found online"));
        waitFor(() -> subtitleText().startsWith("Found online"));
    }

    @Test
    public void theStylePanelChangesTheSizeWithDown() throws Exception {
        write(new File(dir, "movie.srt"), srt("Hello there"));
        activity = VideoPlayerMainActivityTest.start(movie);
        waitFor(() -> subtitleText().startsWith("Hello there"));
        Preferences prefs = Preferences.getInstance(activity);
        int size = prefs.getSubtitleFontSize();

        key(KeyEvent.KEYCODE_MENU);
        activity.findViewById(R.id.setting_subtitle_setting_rl).performClick();
        activity.findViewById(R.id.setting_subtitle_style_rl).performClick();
        // The style panel focuses the current size button, and one DOWN press raises the stored
        // font size by exactly one.
        assertTrue(activity.findViewById(R.id.current_size_btn).isFocused());
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(size + 1, prefs.getSubtitleFontSize());
    }

    @Test
    public void theDisplayModeSizesTheSurface() {
        activity = VideoPlayerMainActivityTest.start(movie);
        View surface = activity.findViewById(R.id.surface);
        // Before any display mode is chosen, the surface fills its parent's width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().width);

        // Original keeps the 16:9 picture's shape on the screen.
        key(KeyEvent.KEYCODE_MENU);
        // A local file may be played faster: the speed row is enabled.
        assertTrue(activity.findViewById(R.id.setting_speed_play_rl).isEnabled());
        activity.findViewById(R.id.setting_display_modes_rl).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ((ListView) activity.findViewById(R.id.setting_options_list)).getChildAt(0).performClick();
        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        // Integer check of a 16:9 shape. For example, 1280x720 gives 11520 on both sides. The
        // width > 0 check is needed because a 0 by 0 size would also pass the ratio test.
        assertEquals(lp.width * 9, lp.height * 16);
        assertTrue(lp.width > 0);
    }
}
