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
import com.renmetor.superlauncher.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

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
}
