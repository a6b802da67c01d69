package com.renmetor.superlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.renmetor.stub.StubServer;
import com.renmetor.superlauncher.model.RankingSearchList;
import com.renmetor.superlauncher.model.SearchResult;
import com.renmetor.superlauncher.search.SearchManager;
import com.renmetor.superlauncher.service.UpdateService;
import com.renmetor.superlauncher.videoplayer.VideoPlayer;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The search desktop (desktop 1 of the home screen) against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherHost.App.class, qualifiers = "w1280dp-h720dp-land-mdpi")
public class SearchDesktopTest {

    private StubServer server;
    private Application app;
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

    private void search(String key) {
        EditText box = home.findViewById(R.id.et_search_bar);
        box.setText(key);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private List<String> results() {
        AbsListView grid = home.findViewById(R.id.searchResultGrid);
        List<String> names = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((SearchResult.Data) grid.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private String status() {
        return ((TextView) home.findViewById(R.id.searchEmptyText)).getText().toString();
    }

    @Test
    public void aKeyShowsTheVideosThatMatchItAndNoneOrOfflineSaySo() throws Exception {
        home = LauncherHost.home(new Intent(Intent.ACTION_MAIN).putExtra("toDesktopIndex", 1));
        search("moon");
        LauncherHost.waitFor(() -> results().size() == 2);
        assertEquals("[Moon River, Moon Landing]", results().toString());

        search("zzz");
        LauncherHost.waitFor(() -> home.getString(R.string.search_status_empty).equals(status()));

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        search("moon");
        assertEquals(home.getString(R.string.search_status_network_disabled), status());
    }

    @Test
    public void theMovieTabShowsTheServersMovieRanking() throws Exception {
        Robolectric.buildService(UpdateService.class,
                new Intent("com.renmetor.superlauncher.action.autoupdate.movieranking")).create().startCommand(0, 1);
        LauncherHost.waitFor(() -> new File(app.getFilesDir(), "rankinglist/movie/movie.txt").length() > 0);
        home = LauncherHost.home(new Intent(Intent.ACTION_MAIN).putExtra("toDesktopIndex", 1));
        home.findViewById(R.id.txtMovie).requestFocus();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AbsListView list = home.findViewById(R.id.search_rank_list_grid);
        LauncherHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((RankingSearchList.RankingSearchInfo) list.getAdapter().getItem(i)).name);
        }
        assertEquals("[The Long Road, Night Harbour, Paper Moon]", names.toString());
    }

    /** Searches "moon", clicks Moon Landing and waits for its detail and three episodes. */
    private android.view.ViewGroup openMoonLanding() throws Exception {
        Robolectric.buildService(UpdateService.class,
                new Intent("com.renmetor.superlauncher.action.autoupdate.start")).create().startCommand(0, 1);
        home = LauncherHost.home(new Intent(Intent.ACTION_MAIN).putExtra("toDesktopIndex", 1));
        search("moon");
        LauncherHost.waitFor(() -> results().size() == 2
                && SearchManager.getInstance().parseUrl("http://www.letv.com/ptv/vplay/1.html"));
        AbsListView grid = home.findViewById(R.id.searchResultGrid);
        grid.performItemClick(null, 1, 1);
        android.view.ViewGroup detail = (android.view.ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        android.view.ViewGroup episodes = detail.findViewById(R.id.episode_1);
        LauncherHost.waitFor(() -> episodes.getChildCount() == 3);
        assertEquals("Moon Landing", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the launcher's own start
        }
        return episodes;
    }

    private Intent clickEpisode(android.view.ViewGroup episodes, int index) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        episodes.getChildAt(index).findViewById(R.id.title).performClick();
        LauncherHost.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null
                || ShadowToast.shownToastCount() > toasts);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void anEpisodeOnTheWhitelistPlaysInTheVideoPlayer() throws Exception {
        Intent play = clickEpisode(openMoonLanding(), 0);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        String url = server.url() + "/video/70021-1.mp4";
        assertEquals(url, play.getStringArrayExtra("videoList")[0]);

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2700000, 0));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        VideoPlayer video = player.findViewById(R.id.vv);
        video.surfaceCreated(video.getHolder());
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
        assertEquals(null, clickEpisode(episodes, 1));
        assertEquals(home.getString(R.string.tips_pay_can_not_paly), ShadowToast.getTextOfLatestToast());
    }
}
