/*
 * Exercises the live TV desktop through remote keys and broadcasts against the server's two
 * channels, cctv1 and hunan. setUp loads the channel list through UpdateService and waits for both
 * guides. It then opens the home screen on desktop index 2, fires the video surface's callbacks
 * and waits for cctv1 to play. The MediaPlayer create listener stores each new player in a field;
 * source() and playing() read its data source to tell which stream is on. press() idles the main
 * looper for one second after each key, so most single-step checks follow without polling.
 */
package com.renmetor.superlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.melrodor.ott.db.DBHelper;
import com.melrodor.ott.domain.OttData;
import com.renmetor.livetv.view.ChannelManager;
import com.renmetor.stub.StubServer;
import com.renmetor.superlauncher.db.Channel;
import com.renmetor.superlauncher.service.UpdateService;
import com.renmetor.test.Remote;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The live TV desktop (desktop 2 of the home screen) on the replacement server's two channels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherHost.App.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveTvTest {

    /**
     * Started in setUp and stopped in tearDown; its reports() list is read by the reporting test.
     */
    private StubServer server;
    private Application app;
    private T2LauncherActivity home;
    /**
     * Set by the create listener to the most recently created MediaPlayer, so a channel change
     * that builds a new player replaces it.
     */
    private MediaPlayer player;

    @Before
    public void setUp() throws Exception {
        server = LauncherHost.server();
        app = RuntimeEnvironment.getApplication();
        // The streams play for an hour on Robolectric's stand-in decoder.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
        // With the system guide setting at 0, the first-run guides do not cover the desktop.
        Settings.System.putInt(app.getContentResolver(), "letv_system_guide", 0);

        // The guides must exist before the home screen starts, or the desktop would begin with no
        // channels to play.
        Intent list = new Intent("com.renmetor.superlauncher.action.livetv.channellist");
        Robolectric.buildService(UpdateService.class, list).create().startCommand(0, 1);
        ChannelManager channels = ChannelManager.getInstance(app);
        LauncherHost.waitFor(() -> channels.getProgramInfosMap() != null
                && channels.getProgramInfosMap().size() == 2);

        // toDesktopIndex 2 opens the live TV desktop directly.
        home = LauncherHost.home(new Intent(Intent.ACTION_MAIN).putExtra("toDesktopIndex", 2));
        SurfaceView video = home.findViewById(R.id.live_video_player);
        // The fake holder creates no surface by itself; calling surfaceCreated on every registered
        // callback is what lets playback start.
        for (SurfaceHolder.Callback cb : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(video.getHolder());
        }
        // The first play opens the channel list; BACK closes it.
        try { LauncherHost.waitFor(() -> playing("cctv1")); } catch (AssertionError e) {
                throw e; }
        // isShown is true only when the container and all its parents are visible, so BACK is
        // pressed only when the list is actually open.
        if (home.findViewById(R.id.channel_list_container).isShown()) {
            press(KeyEvent.KEYCODE_BACK);
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The address the player was given (Robolectric keeps it in its data source). */
    private String source() {
        // DataSource keeps the address in a private field, which is read by reflection;
        // String.valueOf turns a null into "null".
        try {
            java.lang.reflect.Field f = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return String.valueOf(f.get(shadowOf(player).getDataSource()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The null checks come first because source() needs a player with a data source set.
     */
    private boolean playing(String channel) {
        return player != null && shadowOf(player).getDataSource() != null
                && source().contains("/live/" + channel) && player.isPlaying();
    }

    private void press(int keyCode) {
        Remote.press(home, keyCode);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The names on the rows of a list that a user sees. */
    private static java.util.List<String> shownRows(android.widget.ListView list, int nameId) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // getChildCount counts only rows that are laid out, and onScreen drops those lying outside
        // the visible area.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(nameId);
            if (Remote.onScreen(list.getChildAt(i))) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /**
     * Visits every category from the top and records which channel rows are visible beside each
     * one. It expects eight categories, with cctv1 under the CCTV category, an empty satellite
     * category and hunan under the letv category.
     */
    @Test
    public void okOpensTheChannelMenuWhereDownWalksEveryCategoryBesideItsChannels() {
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        android.widget.ListView categories = home.findViewById(R.id.categroy_list_view);
        android.widget.ListView channels = home.findViewById(R.id.channel_list);
        // The menu opens on the playing channel; LEFT goes to the categories.
        assertTrue(channels.hasFocus());
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(categories.hasFocus());
        // UP until position 0, so the walk below starts at the first category.
        while (categories.getSelectedItemPosition() > 0) {
            press(KeyEvent.KEYCODE_DPAD_UP);
        }
        java.util.Map<String, String> seen = new java.util.LinkedHashMap<>();
        for (int i = 0; i < categories.getCount(); i++) {
            if (i > 0) {
                press(KeyEvent.KEYCODE_DPAD_DOWN);
            }
            // Each DOWN must move the selection by exactly one row.
            assertEquals(i, categories.getSelectedItemPosition());
            TextView name = categories.getSelectedView().findViewById(R.id.channel_menu_name);
            assertTrue(Remote.onScreen(name));
            // A LinkedHashMap keeps visiting order for the failure message; a repeated category
            // name would overwrite its entry and fail the size check.
            seen.put(name.getText().toString(), shownRows(channels, R.id.channel_name).toString());
        }
        assertEquals(seen.toString(), 8, seen.size());
        assertEquals(seen.toString(), "[CCTV-1]", seen.get(home.getString(R.string.category_cctv_channel_name)));
        // The sort file lists no satellite channel here; online sources (5, 7) have their own category.
        assertEquals("[]", seen.get(home.getString(R.string.category_sltv_channel_name)));
        assertEquals("[Hunan TV]", seen.get(home.getString(R.string.category_letv_channel_name)));
    }

    @Test
    public void channelKeysAndDigitsChangeTheChannel() throws Exception {
        // With two channels, CHANNEL_UP goes from cctv1 to hunan and then wraps back to cctv1.
        press(KeyEvent.KEYCODE_CHANNEL_UP);
        LauncherHost.waitFor(() -> playing("hunan"));
        press(KeyEvent.KEYCODE_CHANNEL_UP);
        LauncherHost.waitFor(() -> playing("cctv1"));

        // The host tells the desktop of the network (its sticky broadcast); digits need it.
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        press(KeyEvent.KEYCODE_2);
        // Two more seconds on the main looper come before the playback wait.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LauncherHost.waitFor(() -> playing("hunan"));
        // The index is read from the "channel" preferences, which give 0 if it was never written.
        assertEquals(2, app.getSharedPreferences("channel", 0).getInt("pref_key_current_channel_index", 0));
    }

    @Test
    public void infoShowsTheProgrammeAndItsTimesForFiveSeconds() {
        // INFO opens the banner. The regex needs two-digit "HH:MM -- HH:MM" times alongside the
        // title of the current programme.
        press(KeyEvent.KEYCODE_INFO);
        assertTrue(home.findViewById(R.id.channel_info_container).isShown());
        String title = ChannelManager.getInstance(app).getCurrentProgramInfo().getTitle();
        String shown = ((TextView) home.findViewById(R.id.current_program)).getText().toString();
        assertTrue(shown, shown.contains(title) && shown.matches(".*\\d\\d:\\d\\d -- \\d\\d:\\d\\d.*"));
        assertTrue(com.renmetor.test.Remote.onScreen(home.findViewById(R.id.current_program)));
        // The banner hides itself after five seconds.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(home.findViewById(R.id.current_program).isShown());
    }

    @Test
    public void aPlayerErrorMovesToTheNextChannel() throws Exception {
        // An unknown error with extra 0 first puts prompt_error1 on the speed label; after two
        // more seconds the next channel, hunan, plays.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(home.getString(R.string.prompt_error1),
                ((TextView) home.findViewById(R.id.tv_download_speed)).getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        LauncherHost.waitFor(() -> playing("hunan"));
    }

    @Test
    public void aFavouriteAndThreeSecondsOfPlayAreListed() throws Exception {
        // Four seconds of play on cctv1 exceed the three that the test name needs before it
        // appears in list "1".
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        ChannelManager channels = ChannelManager.getInstance(app);
        LauncherHost.waitFor(() -> channels.getChannelList("1").size() == 1);
        assertEquals("cctv1", channels.getChannelList("1").get(0).channel_ename);

        press(KeyEvent.KEYCODE_CHANNEL_UP);
        LauncherHost.waitFor(() -> playing("hunan"));
        // MENU opens the menu, the favourite button is focused and OK presses it; hunan then
        // appears in list "2".
        press(KeyEvent.KEYCODE_MENU);
        View favourite = home.findViewById(R.id.collection_exist);
        favourite.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        LauncherHost.waitFor(() -> channels.getChannelList("2").size() == 1);
        assertEquals("hunan", channels.getChannelList("2").get(0).channel_ename);
    }

    @Test
    public void aStallOffersALowerRateAndOkTakesIt() throws Exception {
        // Buffering starts and never ends. After fifteen seconds the rate tip dialog must be
        // showing.
        shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        LauncherHost.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog()
                instanceof com.renmetor.livetv.view.RateTipDialog);
        android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.rate_dialog_ok).performClick();
        // Accepting the tip replays cctv1 with rate=1000 in its address and stores "1000" as the
        // stream rate preference.
        LauncherHost.waitFor(() -> source().contains("/live/cctv1?rate=1000") && player.isPlaying());
        assertEquals("1000", app.getSharedPreferences("channel", 0).getString("pref_key_stream_rate", null));
    }

    @Test
    public void theTimeReportShowsTheTime() {
        // After the broadcast, the report view must be visible and hold only a two-digit hour and
        // minute.
        app.sendBroadcast(new Intent("com.renmetor.superlauncher.TIME_REPORT"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView report = home.findViewById(R.id.program_time_report);
        assertEquals(View.VISIBLE, report.getVisibility());
        assertTrue(report.getText().toString(), report.getText().toString().matches("\\d\\d:\\d\\d"));
    }

    private boolean playReported() {
        // Checks for a play report by looking for its request path prefix among the server's
        // recorded requests.
        return server.reports().stream().anyMatch(r -> r.startsWith("/api/log/vendor/play?"));
    }

    @Test
    public void aChannelPlayedOnlineIsReportedAndCountedButNotOffline() throws Exception {
        // EXTRA_NO_CONNECTIVITY true marks the network as down, so the channel change below must
        // make neither a play report nor an OTT row.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        press(KeyEvent.KEYCODE_CHANNEL_UP);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(playReported());
        assertEquals(0, DBHelper.getInstance().getOTTData().size());

        // The same broadcast without the extra reports the network as back.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        press(KeyEvent.KEYCODE_CHANNEL_UP);
        LauncherHost.waitFor(this::playReported);
        // The row of the channel played last. Another play may be counted before it while the
        // reconnect's work (a replay and a new channel list) runs, as the threads fall.
        List<OttData> rows = DBHelper.getInstance().getOTTData();
        String channel = ChannelManager.getInstance(app).getCurrentChannel().channelName;
        // Only the last row is compared, because earlier rows may come from the reconnect's own
        // plays.
        assertEquals(channel, new JSONObject(rows.get(rows.size() - 1).getmData()).getString("ChannelName"));

        // The 5-minute upload goes to the monitor's hidden address, which can't be reached here.
        int counted = rows.size();
        // Five minutes on the main looper let the upload timer fire, and the sleep gives its
        // thread time to run; the rows must still all be there.
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        Thread.sleep(500);
        assertEquals(counted, DBHelper.getInstance().getOTTData().size());
    }
}
