package com.renmetor.superlauncher.weather;

import static org.junit.Assert.assertTrue;

import com.renmetor.stub.StubServer;
import com.renmetor.superlauncher.weather.service.WeatherHost;
import com.renmetor.test.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the weather program alone, with its WeatherApp and the replacement server holding the
 * weather, and writes target/screens/weather.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherApp.class, qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherStart {

    @Test
    public void start() throws Exception {
        StubServer server = WeatherHost.server();
        try {
            WeatherHost.place("北京", "北京", "");
            assertTrue(Screens.save(WeatherActivityTest.start(), "weather").length() > 0);
        } finally {
            server.stop();
        }
    }
}
