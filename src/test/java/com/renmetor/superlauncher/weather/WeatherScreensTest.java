/*
 * Opens the city chooser, the PM2.5 screen and the life-index screen from a weather screen that
 * setUp starts for a saved Beijing, using WeatherActivityTest.start. open clicks a button, checks
 * that the next started activity names the expected screen class, and builds that screen from the
 * same intent, since Robolectric records the start but does not create the activity. The chooser
 * test replaces setUp's screen with a fresh one after resetting CityDataManager. It then drives
 * the chooser with remote keys and checks the four settings written and the weather shown.
 */
package com.renmetor.superlauncher.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renmetor.stub.StubServer;
import com.renmetor.superlauncher.weather.model.CityDataManager;
import com.renmetor.superlauncher.weather.service.WeatherHost;
import com.renmetor.test.Remote;
import com.renmetor.test.Singletons;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The city chooser, the PM2.5 screen and the life-index screen, each from the weather screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WeatherApp.class)
public class WeatherScreensTest {

    /**
     * Started in setUp and stopped in tearDown, once per test.
     */
    private StubServer server;
    private WeatherActivity activity;

    @Before
    public void setUp() throws Exception {
        server = WeatherHost.server();
        // Every test's weather screen begins on Beijing, so the PM and life-index values are those
        // served for it.
        WeatherHost.place("北京", "北京", "");
        activity = WeatherActivityTest.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void key(int keyCode) {
        Remote.press(activity, keyCode);
    }

    /**
     * Fails the test if the click started any other screen; the returned screen is built and set
     * up from the recorded intent.
     */
    private <T extends Activity> T open(int button, Class<T> screen) {
        activity.findViewById(button).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void theChosenPlaceIsSavedAndItsWeatherShown() throws Exception {
        // A fresh start: the chooser opens before the update service has loaded any city data.
        Singletons.reset(CityDataManager.class);
        // This screen replaces the one setUp started and is built without running the update
        // service.
        activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        // The screen ignores keys for a second (of the wall clock) after it starts.
        Thread.sleep(1000);
        activity.findViewById(R.id.city_choose_button).performClick();
        // The fragment tagged "choose" is looked up after one second of looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.getFragmentManager().findFragmentByTag("choose").isVisible());
        assertEquals("北京", text(activity, R.id.province_current_text));

        // Focus goes to the province text so the keys act on the province column: two DOWN presses
        // move from 北京 to 广东, RIGHT moves to the city column, and each DOWN steps through its
        // cities.
        activity.findViewById(R.id.province_current_text).requestFocus();
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("广东", text(activity, R.id.province_current_text));
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("深圳", text(activity, R.id.city_current_text));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("广州", text(activity, R.id.city_current_text));
        assertEquals("天河", text(activity, R.id.country_current_text));
        // Clicking the city confirms the choice; location joins province, city and area with
        // underscores.
        activity.findViewById(R.id.city_current_text).performClick();

        android.content.ContentResolver cr = activity.getContentResolver();
        assertEquals("广东", Settings.System.getString(cr, "province"));
        assertEquals("广州", Settings.System.getString(cr, "city"));
        assertEquals("天河", Settings.System.getString(cr, "area"));
        assertEquals("广东_广州_天河", Settings.System.getString(cr, "location"));

        // Only after the started services run does the screen show the chosen area and its
        // temperature.
        WeatherHost.runStartedServices();
        WeatherActivityTest.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.city_choose_button).getVisibility());
        assertEquals("天河", text(activity, R.id.text_city));
        assertEquals("19", text(activity, R.id.weather_temp));
        // The server's newer city data (version 7762) now feeds the chooser.
        assertEquals("浙江", CityDataManager.getInstance().getProvince(4));
    }

    @Test
    public void thePmScreenShowsTheServersValuesForTheCity() {
        PmActivity pm = open(R.id.pm25_button, PmActivity.class);
        assertEquals("北京", text(pm, R.id.pm_city));
        assertEquals("75", text(pm, R.id.tv_aqi));
        assertEquals("良", text(pm, R.id.tv_aqi_desc));
        assertEquals("55", text(pm, R.id.value_pm25));
        assertEquals("80", text(pm, R.id.value_pm10));
        assertEquals("10", text(pm, R.id.value_so2));
        assertEquals("30", text(pm, R.id.value_no2));
        assertEquals("50", text(pm, R.id.value_o3));
        assertEquals("0.9", text(pm, R.id.value_co));
        assertEquals(2, ((RatingBar) pm.findViewById(R.id.ratingbar_pm25)).getProgress() / 1);
        // The health and advice texts are the "good" strings, matching the 良 level shown for AQI
        // 75.
        assertEquals(pm.getString(R.string.pm_health_good), text(pm, R.id.tv_pm_health));
        assertEquals(pm.getString(R.string.pm_suggest_good), text(pm, R.id.tv_pm_suggest));
    }

    @Test
    public void theLifeIndexScreenShowsNineTilesWithShortenedDetails() {
        LifeIndexActivity life = open(R.id.life_index_button, LifeIndexActivity.class);
        GridView grid = life.findViewById(R.id.life_index_grid);
        // The adapter's views are built directly, so tiles are checked without laying out the
        // grid.
        assertEquals(9, grid.getAdapter().getCount());
        View uv = grid.getAdapter().getView(0, null, grid);
        assertEquals("紫外线指数", ((TextView) uv.findViewById(R.id.index_title)).getText().toString());
        assertEquals("弱", ((TextView) uv.findViewById(R.id.index_value)).getText().toString());
        // Over 20 characters with one comma: the text before the comma.
        View dress = grid.getAdapter().getView(3, null, grid);
        assertEquals("天气寒冷建议穿厚羽绒服等冬装",
                ((TextView) dress.findViewById(R.id.index_detail)).getText().toString());
    }
}
