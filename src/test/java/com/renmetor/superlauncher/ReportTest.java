/*
 * Checks that showing the home screen makes the launcher send its start report to the stub server,
 * and that the report's path and query carry fixed p1, p2 and p3 values and a uuid. The server is
 * created before each test and stopped after it.
 */
package com.renmetor.superlauncher;

import static org.junit.Assert.assertTrue;

import com.renmetor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/**
 * The launcher's usage reports, received by the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherHost.App.class)
public class ReportTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = LauncherHost.server();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theHomeScreensStartSendsTheStartReport() throws Exception {
        LauncherHost.home();
        // Reports arrive in the background, so the test polls until one with the env path has been
        // recorded.
        LauncherHost.waitFor(() -> server.reports().stream().anyMatch(r -> r.startsWith("/api/log/vendor/env?")));
        String env = server.reports().stream().filter(r -> r.startsWith("/api/log/vendor/env?")).findFirst().get();
        // The report is the assertion message, so a failure prints the whole query. contains
        // matches anywhere in the string, so the order of the parameters does not matter.
        assertTrue(env, env.contains("p1=3") && env.contains("p2=31") && env.contains("p3=311") && env.contains("uuid="));
    }
}
