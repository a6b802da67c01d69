/*
 * Drives the search desktop with remote key presses against a stub server. A typed key shows the
 * matching poster names, while an empty or offline search shows a status text. An intent can also
 * open the desktop with a search key, and once the update alarms have run, the ranking tabs show
 * their cards. An episode opens either the video player or the web player. Helpers move to the
 * desktop, read the visible names and status, clear the bar with BACK, open a show's detail popup
 * and pick an episode. The qualifier fixes a 1280 by 720 dp landscape mdpi screen, and the
 * on-screen checks are judged against it.
 */
package com.renmetor.superlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.filemanager.FileManagerHost;
import com.renmetor.stub.StubServer;
import com.renmetor.superlauncher.search.SearchManager;
import com.renmetor.superlauncher.service.UpdateService;
import com.renmetor.superlauncher.videoplayer.VideoPlayer;
import com.renmetor.test.Remote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The search desktop (desktop 1 of the home screen, LEFT from the live TV) against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherHost.App.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class SearchDesktopTest {

    private StubServer server;
    private Application app;
    /**
     * Set by toSearchDesktop or by a test itself; results, status and clear read views from it, so
     * they can only run after it is set.
     */
    private T2LauncherActivity home;

    @Before
    public void setUp() throws Exception {
        server = LauncherHost.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The home screen as a user finds it, then LEFT from the live TV to the search desktop. */
    private void toSearchDesktop() {
        home = LauncherHost.homeWithoutGuides();
        Remote.press(home, KeyEvent.KEYCODE_DPAD_LEFT);
        // Both checks must pass before any typing, so that Remote.type sends its keys into the
        // search bar and not into another view.
        assertTrue(Remote.onScreen(home.findViewById(R.id.search_desktop)));
        assertTrue(home.findViewById(R.id.et_search_bar).hasFocus());
    }

    /** The names on the poster cells of the grid that a user sees. */
    private static List<String> shown(AbsListView grid) {
        // Only cells whose name view is on screen are counted, in child order, giving for example
        // "[Moon River, Moon Landing]".
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.poster_name);
            if (Remote.onScreen(name)) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private List<String> results() {
        return shown(home.findViewById(R.id.searchResultGrid));
    }

    private String status() {
        TextView status = home.findViewById(R.id.searchEmptyText);
        // Returns null while the status text is hidden, so old text in a hidden view never matches
        // an expected message.
        return Remote.onScreen(status) ? status.getText().toString() : null;
    }

    private void clear() {
        // BACK must empty the bar, or the assertion fails, so each later Remote.type starts from
        // an empty search.
        Remote.press(home, KeyEvent.KEYCODE_BACK);
        assertEquals("", ((TextView) home.findViewById(R.id.et_search_bar)).getText().toString());
    }

    @Test
    public void typedKeysShowTheVideosThatMatchAndNoneOrOfflineSaySo() throws Exception {
        toSearchDesktop();
        Remote.type(home, "moon");
        // The stub's reply comes back in the background, so the test waits for exactly two results
        // before comparing names.
        LauncherHost.waitFor(() -> results().size() == 2);
        assertEquals("[Moon River, Moon Landing]", results().toString());

        clear();
        Remote.type(home, "zzz");
        // The test waits on the empty-status text rather than on an empty grid, because the grid
        // is also empty before the reply arrives.
        LauncherHost.waitFor(() -> home.getString(R.string.search_status_empty).equals(status()));
        assertEquals("[]", results().toString());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network makes the connectivity manager report that the device is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        clear();
        Remote.type(home, "moon");
        // Checked at once, without waiting: the offline message is expected as soon as the key is
        // typed.
        assertEquals(home.getString(R.string.search_status_network_disabled), status());
    }

    @Test
    public void theIntentsSearchKeyOpensTheDesktopWithItsResults() throws Exception {
        // Index 1 is the search desktop. The searchKey extra "landing" should match only Moon
        // Landing.
        home = LauncherHost.home(new Intent(Intent.ACTION_MAIN).putExtra("toDesktopIndex", 1)
                .putExtra("searchKey", "landing"));
        LauncherHost.waitFor(() -> results().size() == 1);
        assertEquals("[Moon Landing]", results().toString());
        assertEquals(1, com.renmetor.superlauncher.letv.desktop.DesktopManager.get(home).getCurrentDesktopIndex());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the posters are read from their files by BitmapFactory, as on a box
    public void onceTheUpdateAlarmsFallDueDownAndRightShowEachRankingTabsCards() throws Exception {
        FileManagerHost.runStarted(UpdateService.class); // the process start's autoupdate.start sets the alarms
        // The alarms are set by the update service run on the line above, so that service must run
        // first for there to be alarms that fall due.
        LauncherHost.alarmsFallDue();
        LauncherHost.waitFor(LauncherHost::rankingListsSaved);
        toSearchDesktop();
        TextView hot = home.findViewById(R.id.txtHotSearch);
        TextView movie = home.findViewById(R.id.txtMovie);
        assertTrue(Remote.onScreen(hot) && Remote.onScreen(movie));
        assertEquals(home.getString(R.string.search_ranking_movie), movie.getText().toString());

        // DOWN lifts the ranking lists to the top of the screen and focuses the first tab.
        Remote.press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        android.view.View lists = home.findViewById(R.id.search_reslut);
        // The lift is animated, so the test waits until both the focus and the final top of 0 are
        // reached.
        LauncherHost.waitFor(() -> hot.hasFocus() && lists.getTop() == 0);
        AbsListView cards = home.findViewById(R.id.search_rank_list_grid);
        // The ids and the expected cards pair up by index: ids[1], the movie tab, expects "[The
        // Long Road, Night Harbour, Paper Moon]".
        int[] ids = {R.id.txtHotSearch, R.id.txtMovie, R.id.txtSoapOpera, R.id.txtAnime, R.id.txtVariety, R.id.txtYouLike};
        String[] shownCards = {"[Hot Pick One, Hot Pick Two, Hot Pick Three]", "[The Long Road, Night Harbour, Paper Moon]",
                "[Family Ties, City Lights]", "[Robot Friends, Star Cat]", "[Sing Along, Quiz Night]",
                "[For You One, For You Two]"};
        for (int i = 0; i < ids.length; i++) {
            // The first tab already has focus after DOWN, so RIGHT is pressed only from the second
            // tab on.
            if (i > 0) {
                Remote.press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
            }
            assertTrue(home.findViewById(ids[i]).hasFocus());
            // Copied into an effectively final local so the lambda can use it, since i changes.
            String expected = shownCards[i];
            // Names and pictures are checked together, because the names can show before the
            // poster files are decoded.
            LauncherHost.waitFor(() -> expected.equals(shown(cards).toString()) && postersShown(cards));
        }
    }

    /** Whether each card of the grid shows its poster's picture; setImageBitmap(null) leaves a drawable without one. */
    private static boolean postersShown(AbsListView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView poster = grid.getChildAt(i).findViewById(R.id.poster_image);
            // One hidden card, a drawable of another type or a BitmapDrawable without a bitmap
            // makes the result false. A grid with no children returns true, but the name check in
            // the same condition rejects that case.
            if (!Remote.onScreen(poster) || !(poster.getDrawable() instanceof BitmapDrawable)
                    || ((BitmapDrawable) poster.getDrawable()).getBitmap() == null) {
                return false;
            }
        }
        return true;
    }

    /** Searches "moon", moves DOWN and RIGHT to Moon Landing, presses OK and waits for its three episodes. */
    private android.view.ViewGroup openMoonLanding() throws Exception {
        FileManagerHost.runStarted(UpdateService.class);
        toSearchDesktop();
        Remote.type(home, "moon");
        // Both conditions are checked together on each poll, and parseUrl is called again each
        // time until it returns true.
        LauncherHost.waitFor(() -> results().size() == 2
                && SearchManager.getInstance().parseUrl("http://www.letv.com/ptv/vplay/1.html"));
        // DOWN moves from the search bar into the results, RIGHT moves from Moon River to the
        // second result, Moon Landing, and OK opens its detail.
        Remote.press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        Remote.press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        Remote.press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        // The detail opens as a popup window, not as an activity, so its views come from the
        // latest popup's content view.
        android.view.ViewGroup detail = (android.view.ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        android.view.ViewGroup episodes = detail.findViewById(R.id.episode_1);
        // The episode buttons are added after the detail loads, so the test waits for all three.
        LauncherHost.waitFor(() -> episodes.getChildCount() == 3);
        TextView title = detail.findViewById(R.id.title);
        assertTrue(Remote.onScreen(title) && Remote.onScreen(episodes.getChildAt(0)));
        assertEquals("Moon Landing", title.getText().toString());
        TextView update = detail.findViewById(R.id.update);
        assertTrue(Remote.onScreen(update));
        assertEquals("Updated to 3 episodes/3 episodes", update.getText().toString());
        // Empties the queue of started activities, so clickEpisode's getNextStartedActivity can
        // only return what the episode click starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the launcher's own start
        }
        return episodes;
    }

    /** From the poster RIGHT to the episodes button and DOWN into their row, along it to the episode, OK. */
    private Intent clickEpisode(android.view.ViewGroup episodes, int index) throws Exception {
        // The toast count is taken before the click, so a toast shown by this click can be told
        // apart from earlier ones.
        int toasts = ShadowToast.shownToastCount();
        // Focus is moved into the row only on the first call; on later calls focus is already
        // inside, and RIGHT and DOWN would move it away.
        if (!episodes.hasFocus()) {
            Remote.press(episodes, KeyEvent.KEYCODE_DPAD_RIGHT);
            Remote.press(episodes, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        // Each focused episode's tag must be an Integer. For example, focus on tag 0 with index 2
        // gives two RIGHT presses, and three presses at most end the walk.
        for (int i = 0; i < 3 && !episodes.getChildAt(index).hasFocus(); i++) {
            Object at = episodes.findFocus().getTag();
            Remote.press(episodes, (Integer) at < index ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
        }
        assertTrue(episodes.getChildAt(index).hasFocus());
        Remote.press(episodes, KeyEvent.KEYCODE_DPAD_CENTER);
        // peek leaves the intent queued, so the get below returns it, or returns null when the
        // click only showed a toast.
        LauncherHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                || ShadowToast.shownToastCount() > toasts);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void anEpisodeOnTheWhitelistPlaysInTheVideoPlayer() throws Exception {
        Intent play = clickEpisode(openMoonLanding(), 0);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        String url = server.url() + "/video/70021-1.mp4";
        // The first entry of the play list must be the episode file on the stub server, built from
        // the server's own URL.
        assertEquals(url, play.getStringArrayExtra("videoList")[0]);

        // Registers a duration of 2700000 ms, which is 45 minutes, with no preparation delay for
        // this URL; the duration gives the "00:45:00" checked below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2700000, 0));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        VideoPlayer video = player.findViewById(R.id.vv);
        // surfaceCreated is called by hand with the view's own holder, because no real surface is
        // created in this test environment.
        video.surfaceCreated(video.getHolder());
        // Advances the main looper by one second, so the player's prepare and start callbacks run
        // before isPlaying is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(video.isPlaying());
        assertEquals("Moon Landing 1", ((TextView) player.findViewById(R.id.video_name_tv)).getText().toString());
        assertEquals("00:45:00", ((TextView) player.findViewById(R.id.duration_tv)).getText().toString());
    }

    @Test
    public void anEpisodeOffTheWhitelistOpensTheWebPlayerAndARefusalToasts() throws Exception {
        android.view.ViewGroup episodes = openMoonLanding();
        Intent web = clickEpisode(episodes, 2);
        assertEquals(WebPlayerActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://video.example/moon-landing-3.html", web.getStringExtra("web_url"));

        Thread.sleep(2100); // one click each 2 s
        // Episode index 1 starts no activity, so clickEpisode returns null and the refusal shows
        // only as the latest toast.
        assertEquals(null, clickEpisode(episodes, 1));
        assertEquals(home.getString(R.string.tips_pay_can_not_paly), ShadowToast.getTextOfLatestToast());
    }
}
