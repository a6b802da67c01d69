/*
 * Checks that the notification panel, opened with a background bitmap, shows today's Gregorian
 * date, a weekday, the city whose weather the update service saved, its icon and a whole-number
 * temperature, and that clicking the weather area starts the weather activity. Before each test,
 * setUp starts a stub server through WeatherHost and places the city; tearDown stops that server.
 * The weather update service is started and run to the end before the panel is built, so the saved
 * weather exists when the panel reads it.
 */
package com.renmetor.superlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.renmetor.stub.StubServer;
import com.renmetor.superlauncher.notification.NotificationActivity;
import com.renmetor.superlauncher.weather.service.WeatherHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/**
 * The information panel: today's date and weekday, and the weather saved for the chosen city.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LauncherHost.App.class)
public class NotificationTest {

    /**
     * Created anew in each setUp and kept so tearDown can stop it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = WeatherHost.server();
        WeatherHost.place("广东", "广州", ""); // 小雨 by day, 阵雨 by night
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePanelShowsTodayAndTheSavedWeatherWithItsIcon() throws Exception {
        // The weather program has fetched and kept the city's weather.
        RuntimeEnvironment.getApplication().startService(
                new Intent("com.letv.action.update_weather").setClass(RuntimeEnvironment.getApplication(),
                        com.renmetor.superlauncher.weather.service.UpdateService.class));
        // Runs the service queued by the startService call above; without it the intent stays
        // queued and no weather is saved before the panel is built.
        WeatherHost.runStartedServices();

        // The panel gets a small 16 by 9 ARGB bitmap under the "background" extra.
        Intent intent = new Intent().putExtra("background", Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        // setup() runs the activity through create, start and resume, so the views are filled
        // before they are read.
        NotificationActivity panel = Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
        assertEquals(DateFormat.format("yyyy-MM-dd", Calendar.getInstance()).toString(),
                ((TextView) panel.findViewById(R.id.relativelayout_tv_date_gregorian)).getText().toString());
        // Only checks that the weekday is not empty, since its text depends on the day and the
        // locale.
        assertTrue(((TextView) panel.findViewById(R.id.tv_day)).getText().length() > 0);
        assertEquals("广州", ((TextView) panel.findViewById(R.id.weather_city)).getText().toString());
        // The icon is loaded on the panel's own thread.
        android.widget.ImageView icon = panel.findViewById(R.id.weather_icon);
        // waitFor repeats the check until the drawable is set, instead of asserting once and
        // failing before the load ends.
        LauncherHost.waitFor(() -> icon.getDrawable() != null);
        // The degree text must be a whole number with an optional minus sign: "25" and "-3" pass,
        // while "25°" or "" fail.
        assertTrue(((TextView) panel.findViewById(R.id.weather_degree)).getText().toString().matches("-?\\d+"));

        // performClick goes through the layout's click listener, and the activity it starts is
        // read from the shadow's queue of started activities.
        panel.findViewById(R.id.linearlayout_weather).performClick();
        assertEquals("com.renmetor.superlauncher.weather.WeatherActivity",
                shadowOf(panel).getNextStartedActivity().getComponent().getClassName());
    }
}
