/*
 * Opens the example host activity against a StubServer serving stubs/server/data, waits until the
 * rank-list pager holds three pages, then saves a screenshot named ranklist and checks that the
 * result is not empty. The store API property is overridden before the activity is built, so the
 * load that starts during setup goes to this server. The server is stopped in finally, so it is
 * released even when the wait or the assertion fails.
 */
package com.letv.tvos.appstore.ranklistsdk;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.letv.tvos.appstore.ranklistsdk.example.RankListHostActivity;
import com.renmetor.stub.StubServer;
import com.renmetor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

/**
 * Starts the rank-list library's example host on the replacement store API, and writes
 * target/screens/ranklist.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RankListStart {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(new File("stubs/server/data"));
        ShadowSystemProperties.override("persist.letv.storeApiUrl", server.host());
        try {
            RankListHostActivity host = Robolectric.buildActivity(RankListHostActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), RankListHostActivity.class)).setup().get();
            ViewPager pager = host.findViewById(R.id.vp_rank_list);
            // RankListTest.waitFor pumps the main looper up to 200 times and fails the test if the
            // three pages never appear.
            RankListTest.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
            assertTrue(Screens.save(host, "ranklist").length() > 0);
        } finally {
            server.stop();
        }
    }
}
