/*
 * Runs the main weather screen. It reads cached weather and PM JSON from ConfigManager and parses
 * them into WeatherInfo and PmInfo. It then fills the current-conditions views, the five day items
 * and the air panel, or shows a placeholder state when data is missing or invalid. UpdateService
 * fetches fresh data, and UpdateNotifier callbacks, registered only between onResume and onPause,
 * are posted to the main thread to redraw from the cache. A buttons fragment and a city chooser
 * share one container, swapped by flipCard. Flags shared by the update methods decide when refresh
 * and city-change success toasts appear.
 */
package com.renmetor.superlauncher.weather;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.letv.widget.LetvFocusView;
import com.letv.widget.LetvProgressBar;
import com.renmetor.superlauncher.weather.model.ConfigManager;
import com.renmetor.superlauncher.weather.model.PmInfo;
import com.renmetor.superlauncher.weather.model.WeatherInfo;
import com.renmetor.superlauncher.weather.service.UpdateNotifier;
import com.renmetor.superlauncher.weather.service.UpdateService;
import com.renmetor.superlauncher.weather.util.IconManager;
import com.renmetor.superlauncher.weather.util.LocalImageLoader;
import com.renmetor.superlauncher.weather.util.PmResourceManager;
import com.renmetor.superlauncher.weather.util.ToastManager;
import com.renmetor.superlauncher.weather.util.Utils;
import com.renmetor.superlauncher.weather.util.WeatherUtils;
import com.renmetor.superlauncher.weather.widget.DayInfoItem;

import java.util.List;

import org.json.JSONObject;

/**
 * Receives weather and PM update callbacks through UpdateNotifier.UpdateListener while resumed and
 * redraws the screen from ConfigManager's cached data each time.
 */
public class WeatherActivity extends Activity implements UpdateNotifier.UpdateListener{
    private LinearLayout mPmRoot;
    private TextView mCurrentTemp, mCelsius, mPublishDate, mPublishTime, mTextPublished;
    private TextView mCurrentCity, mWeatherQuality, mWeatherAqi;
    private TextView mCurrentWeather, mCurrentWindy, mCurrentHumidity;
    private ImageView mCurrentWeatherIcon, mLine1, mLine2, mLine3, mLine4;
    private DayInfoItem mFirstWeather, mSecondWeather, mThirdWeather, mForthWeather, mFifthWeather;
    private RelativeLayout mWeatherLayout;
    private LinearLayout mWeatherNotOnline;
    private ImageView weatherUnavailableImage;
    private TextView weatherUnavailableText;
    private LetvProgressBar mLoadingProgressBar;
    private Animation mAlphaAnim;
    private Handler mHandler;
    /**
     * Time fed to Utils.isFastDoubleClick in dispatchKeyEvent; it is set at creation and after a
     * city is confirmed, so keys arriving right after those moments can be swallowed.
     */
    private long mLastBackTime;
    private ButtonsFragment mButtonsFragment;
    private ChooseCityFragment mChooseFragment;
    /**
     * True while the city chooser occupies the buttons container; flipCard uses it to decide which
     * direction to flip.
     */
    private boolean mShowingBack;
    private RatingBar mRatingBar;

    /**
     * Resource id of the current weather background, handed to PmActivity and LifeIndexActivity as
     * the "bg" extra so they can match the backdrop.
     */
    private int weather_bg;

    /**
     * Set by updateWeatherData when valid weather was drawn while online; with
     * updatePmSuccessfully it gates the city-change success toast, and both are reset once that
     * toast is scheduled.
     */
    private boolean updateWeatheSuccessfully = false;
    private boolean updatePmSuccessfully = false;
    /**
     * Marks a refresh started by the refresh button, so the next updateRefreshBtnView shows the
     * success toast and re-enables the button; cancelRefreshSuccessToast clears it on failure.
     */
    private boolean refreshBtnClicked = false;
    /**
     * Pending city change: set after confirming a new city while online, and cleared by whichever
     * of updateWeatherData or updatePmData first schedules the success toast.
     */
    private boolean isChooseCityClicked = false;
    /**
     * SystemClock.elapsedRealtime of the city confirmation, used to size the delay of the success
     * toast.
     */
    private long chooseCityClickedTime = 0;
    private long currentTime = 0;

    /**
     * Focus view from the buttons fragment, cached by dispatchKeyEvent to decide whether a key may
     * pass through.
     */
    private LetvFocusView focus = null;

    /**
     * Routes buttons-fragment actions: the choose button flips to the city chooser, the PM and
     * life index buttons open their screens, and refresh starts a network fetch.
     */
    private ButtonsFragment.ButtonsListener mButtonsListener = new ButtonsFragment.ButtonsListener() {

        @Override
        public void onChooseBtnClicked() {
            flipCard();
        }

        @Override
        public void onPmBtnClicked() {
            Intent intent = new Intent();
            intent.setClass(WeatherActivity.this, PmActivity.class);
            intent.putExtra("bg", weather_bg);
            startActivity(intent);
        }

        @Override
        public void onLifeIndexBtnClicked() {
            Intent intent = new Intent();
            intent.setClass(WeatherActivity.this, LifeIndexActivity.class);
            intent.putExtra("bg", weather_bg);
            startActivity(intent);
        }

        @Override
        public void onRefreshBtClicked() {
            // Both fetches are only started when online; the button stays disabled with a spinner
            // until updateRefreshBtnView or cancelRefreshSuccessToast re-enables it.
            if (Utils.isNetworkConnected(WeatherActivity.this)) {
                refreshBtnClicked = true;
                UpdateService.updatePmData(WeatherActivity.this);
                UpdateService.updateWeatherData(WeatherActivity.this);
                mButtonsFragment.showProgress();
                mButtonsFragment.setRefreshBtnUnclickable();
            } else {
                Toast.makeText(WeatherActivity.this,
                        getString(R.string.network_error), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    /**
     * Called by the city chooser when the user confirms a choice; isUpdated tells whether the
     * stored city changed.
     */
    private ChooseCityFragment.ChooseListener mChooseListener = new ChooseCityFragment.ChooseListener() {

        @Override
        public void onItemConfirmed(boolean isUpdated) {
            // Flips back to the buttons first so flipCard resets the PM and life index buttons for
            // the newly stored city.
            flipCard();

            // Restarting this timestamp lets the fast double-click guard in dispatchKeyEvent
            // swallow keys that arrive right after the flip.
            mLastBackTime = System.currentTimeMillis();
            Log.d("WeatherActivity","========onItemConfirmed==========");
            // Redraws the PM panel from cached data at once, so a city without matching PM data
            // shows the panel hidden before the fetch returns.
            updatePmData();
            if (isUpdated) {
                UpdateService.updatePmData(WeatherActivity.this);
                UpdateService.updateWeatherData(WeatherActivity.this);

                // The "updating" toast and the pending success toast are only armed when online;
                // offline, the fetch requests above are still sent but no success toast is
                // expected.
                if (Utils.isNetworkConnected(WeatherActivity.this)) {
                    Log.d("WeatherDebug","========showUpdateToast==========");
                    showUpdateToast();
                    isChooseCityClicked = true;
                    // Cleared so an earlier successful weather draw cannot trigger the success
                    // toast before this city's data arrives.
                    updateWeatheSuccessfully = false;
                    chooseCityClickedTime = SystemClock.elapsedRealtime();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowingBack = false;
        // Created on the main thread, so posts through it run on the UI thread; background image
        // loads and update callbacks rely on this.
        mHandler = new Handler();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        // Views and the buttons fragment must exist before the draw calls below, which write into
        // them.
        setupViews();

        // Icon and PM resource tables are initialised before updateWeatherData looks up weather
        // icons and backgrounds.
        IconManager.getInstance(this).init();
        PmResourceManager.getInstance(this).init();
        // update city mapping data
        UpdateService.reloadCityData(this);
        UpdateService.reloadPmCityData(this);

        // Draws whatever is cached so the screen is filled immediately; fresh data is requested in
        // onResume.
        updatePmData();
        updateWeatherData();

        mLastBackTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration is paired with the unregister in onPause, so update callbacks only redraw
        // while the activity is in the foreground.
        UpdateNotifier.getInstance().registerUpdateListener(this);

        // Each resume triggers a new fetch when online; offline, the PM and life index buttons are
        // hidden and an error toast appears.
        if (Utils.isNetworkConnected(this)) {
            UpdateService.updatePmData(this);
            UpdateService.updateWeatherData(this);

        } else {
            mButtonsFragment.showLifeIndex(false);
            mButtonsFragment.showPm(false);
            mButtonsFragment.updatePmButton();
            mButtonsFragment.updateLifeIndexButton();
            Toast.makeText(this, getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Overwrites the framework's saved fragment state with null so a recreated activity does
        // not restore old fragments on top of the fresh ButtonsFragment that setupViews adds.
        outState.putParcelable("android:fragments", null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        UpdateNotifier.getInstance().unregisterUpdateListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds all views, applies the thin font to the temperature, and creates both fragments; only
     * the buttons fragment is added now, and the chooser is added later by flipCard.
     */
    private void setupViews() {
        mPublishDate = (TextView) findViewById(R.id.text_date);
        mPublishTime = (TextView) findViewById(R.id.text_time);
        mTextPublished = (TextView) findViewById(R.id.text_published);
        mCurrentTemp = (TextView) findViewById(R.id.weather_temp);
        mCelsius = (TextView) findViewById(R.id.weather_temp_c);
        mCurrentCity = (TextView) findViewById(R.id.text_city);
        mCurrentWeather = (TextView) findViewById(R.id.text_weather);
        mCurrentWindy = (TextView) findViewById(R.id.text_windy);
        mCurrentHumidity = (TextView) findViewById(R.id.text_humidity);
        mWeatherQuality = (TextView) findViewById(R.id.weather_quality);
        mWeatherAqi = (TextView) findViewById(R.id.weather_aqi);
        weatherUnavailableText = (TextView) findViewById(R.id.weather_unavailable_text);
        mRatingBar=(RatingBar) findViewById(R.id.weather_aqi_ratingbar);
        mLoadingProgressBar = (LetvProgressBar) findViewById(R.id.loading_progress);
        mWeatherLayout = (RelativeLayout) findViewById(R.id.weather_container);
        mPmRoot = (LinearLayout) findViewById(R.id.pm);
        mWeatherNotOnline = (LinearLayout) findViewById(R.id.weather_notonline);
        mCurrentWeatherIcon = (ImageView) findViewById(R.id.icon_weather);
        mLine1 = (ImageView) findViewById(R.id.action_line1);
        mLine2 = (ImageView) findViewById(R.id.action_line2);
        mLine3 = (ImageView) findViewById(R.id.action_line3);
        mLine4 = (ImageView) findViewById(R.id.action_line4);
        weatherUnavailableImage = (ImageView) findViewById(R.id.weather_unavailable_image);

        mAlphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha);

        Typeface typeFace = Typeface.createFromAsset(getAssets(),
                "Roboto-Thin.ttf");
        mCurrentTemp.setTypeface(typeFace);
        mCelsius.setTypeface(typeFace);
        
        mFirstWeather = (DayInfoItem) findViewById(R.id.first_day);
        mSecondWeather = (DayInfoItem) findViewById(R.id.second_day);
        mThirdWeather = (DayInfoItem) findViewById(R.id.third_day);
        mForthWeather = (DayInfoItem) findViewById(R.id.forth_day);
        mFifthWeather = (DayInfoItem) findViewById(R.id.fifth_day);

        // The listeners are attached before the fragment is committed, so its callbacks reach this
        // activity from the start.
        mButtonsFragment = new ButtonsFragment();
        mButtonsFragment.setListener(mButtonsListener);
        getFragmentManager().beginTransaction()
                .add(R.id.buttons_container, mButtonsFragment).commit();
        mChooseFragment = new ChooseCityFragment();
        mChooseFragment.setListener(mChooseListener);

        // Offline at startup, the PM and life index buttons start hidden, matching the offline
        // branch of onResume.
        if (!Utils.isNetworkConnected(this)) {
            mButtonsFragment.showLifeIndex(false);
            mButtonsFragment.showPm(false);
            mButtonsFragment.updatePmButton();
            mButtonsFragment.updateLifeIndexButton();
        }
    }

    /**
     * Parses the cached weather JSON and fills the screen, returning updateWeatheSuccessfully.
     * That flag is true only for valid data drawn while online, and is false again if the
     * city-change toast was just scheduled. An empty cache leaves info null, which
     * isValidWeatherInfo is asked to judge; a parse error goes to the catch block and shows the
     * unknown state.
     */
    private boolean updateWeatherData() {
        updateWeatheSuccessfully = false;
        String data = ConfigManager.getInstance(this).loadWeatherInfo();
        try {
            Log.d("WeatherActivity","==============data:" + data);

            WeatherInfo info = null;
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObj = new JSONObject(data);
                info = WeatherInfo.createWeatherInfo(jsonObj);
            }

            String province = ConfigManager.getInstance(this).getProvince();
            String city = ConfigManager.getInstance(this).getCity();
            String cityHeader = ConfigManager.getInstance(this).getCityHeader();
            String area = ConfigManager.getInstance(this).getArea();

            // Valid data shows the life index button and all regular views and hides the offline
            // panel; invalid data falls to showUnknownInfo below.
            if (WeatherUtils.isValidWeatherInfo(this, info)) {
                Log.d("WeatherActivity","mButtonsFragment is not show");

                mButtonsFragment.showLifeIndex(true);
                mButtonsFragment.updateLifeIndexButton();

                mPublishDate.setText(WeatherUtils.formatDate(info
                        .getCurrentDate()));
                mPublishTime.setText(getString(R.string.format_publish,
                        info.getPublishTime()));

                // A stored city header, when present, takes priority over the city name from the
                // weather data.
                mCurrentCity.setText(TextUtils.isEmpty(cityHeader) ? info
                        .getCity() : cityHeader);
                mCurrentHumidity.setText(getString(R.string.format_wet,
                        info.getHumidity()));
                mTextPublished.setVisibility(View.VISIBLE);
                mCurrentHumidity.setVisibility(View.VISIBLE);
                mRatingBar.setVisibility(View.VISIBLE);
                mLine1.setVisibility(View.VISIBLE);
                mLine2.setVisibility(View.VISIBLE);
                mLine3.setVisibility(View.VISIBLE);
                mLine4.setVisibility(View.VISIBLE);
                mWeatherNotOnline.setVisibility(View.GONE);
                final WeatherInfo.DayInfo currentDay = info.getCurrentDay();
                if (currentDay != null) {
                    // When the temperature equals the invalid_number placeholder, only one
                    // character of it is shown and the Celsius sign is hidden.
                    if (getString(R.string.invalid_number).equals(
                            info.getCurrentTemperature())) {
                        mCurrentTemp.setText(info.getCurrentTemperature()
                                .substring(1, 2));
                        findViewById(R.id.weather_temp_c).setVisibility(
                                View.INVISIBLE);
                    } else {
                        mCurrentTemp.setText(info.getCurrentTemperature());
                        findViewById(R.id.weather_temp_c).setVisibility(
                                View.VISIBLE);
                    }
                    mCurrentWeather.setText(currentDay
                            .getWeatherDes(WeatherActivity.this));

                    StringBuilder sb = new StringBuilder();
                    sb.append(currentDay.getWind());
                    if (!getString(R.string.invalid_number).equals(
                            currentDay.getWind())
                            || !getString(R.string.invalid_number).equals(
                                    currentDay.getWindSpeed(WeatherActivity.this))) {
                        sb.append(currentDay.getWindSpeed(WeatherActivity.this));
                    }

                    mCurrentWindy.setText(sb.toString());

                    // Both bitmaps are decoded synchronously on a worker thread, then posted
                    // through mHandler so the views are only touched on the UI thread.
                    final LocalImageLoader loader = LocalImageLoader
                            .getInstance();
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The icon variant depends on whether the current hour counts as
                            // night; the background only depends on the weather title.
                            final BitmapDrawable icon = loader.loadImageSync(
                                    WeatherActivity.this,
                                    IconManager.getInstance(WeatherActivity.this)
                                            .getWeatherIcon(
                                                    currentDay
                                                            .getImageTitle(WeatherActivity.this),
                                                    WeatherUtils
                                                            .isNight(WeatherInfo
                                                                    .getCurrentHour())),
                                    false);
                            final BitmapDrawable background = loader
                                    .loadImageSync(
                                            WeatherActivity.this,
                                            IconManager.getInstance(
                                                    WeatherActivity.this)
                                                    .getWeatherBackground(
                                                            currentDay
                                                                    .getImageTitle(WeatherActivity.this)),
                                            true);
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    mCurrentWeatherIcon.setImageDrawable(icon);
                                    mWeatherLayout
                                            .setBackgroundDrawable(background);
                                }

                            });
                        }
                    }).start();
                    // The background id is computed again here on the calling thread and saved, so
                    // showUnknownInfo can reuse the last background when data later becomes
                    // invalid.
                    weather_bg = IconManager.getInstance(this)
                            .getWeatherBackground(
                                    currentDay.getImageTitle(this));
                    ConfigManager.getInstance(this).saveWeatherBg(weather_bg);
                }
                // Day items take the current date plus whole days in milliseconds; for example day
                // three adds 1000*60*60*24*2 = 172800000. The largest offset, 345600000 for four
                // days, still fits in int. Only the first item follows the night flag; the rest
                // always use the day variant.
                mFirstWeather.updateView(
                        WeatherUtils.getDateString(this,
                                info.getCurrentDate()),
                        info.getDayInWeek(0), WeatherUtils.isNight(WeatherInfo
                                .getCurrentHour()));
                mSecondWeather.updateView(WeatherUtils.getDateString(this,
                        info.getCurrentDate() + 1000 * 60 * 60 * 24),
                        info.getDayInWeek(1), false);
                mThirdWeather.updateView(WeatherUtils.getDateString(this,
                        info.getCurrentDate() + 1000 * 60 * 60 * 24 * 2),
                        info.getDayInWeek(2), false);
                mForthWeather.updateView(WeatherUtils.getDateString(this,
                        (info.getCurrentDate() + 1000 * 60 * 60 * 24 * 3)),
                        info.getDayInWeek(3), false);
                mFifthWeather.updateView(WeatherUtils.getDateString(this,
                        (info.getCurrentDate() + 1000 * 60 * 60 * 24 * 4)),
                        info.getDayInWeek(4), false);

                // Ends any refresh-button spinner 300 ms later and, if the refresh button started
                // this update, shows its success toast.
                updateRefreshBtnView();

                if (Utils.isNetworkConnected(this)) {
                    updateWeatheSuccessfully = true;

                    // The city-change success toast needs both weather and PM to have succeeded;
                    // whichever update finishes second fires it.
                    if (isChooseCityClicked && updateWeatheSuccessfully
                            && updatePmSuccessfully) {
                        currentTime = SystemClock.elapsedRealtime();

                        // Results arriving within 1800 ms of the confirmation wait 1800 ms before
                        // the toast, later ones 300 ms. For example, a result at 1000 ms shows the
                        // toast at 2800 ms, after the 800 ms "updating" toast.
                        if (currentTime - chooseCityClickedTime < 1800) {
                            showSuccessfulToast(1800);
                        } else {
                            showSuccessfulToast(300);
                        }

                        // Resetting all three flags stops the PM path from scheduling a second
                        // success toast for the same city change.
                        isChooseCityClicked = false;
                        updateWeatheSuccessfully = false;
                        updatePmSuccessfully = false;

                        mButtonsFragment.UpdateButtonsFocusView(false, 1000);
                    }

                }
            } else {
                // Invalid data clears the refresh flag before updateRefreshBtnView runs, so its
                // delayed runnable re-enables the button without a success toast.
                showUnknownInfo();
                mButtonsFragment.InfoUnknowView();
                cancelRefreshSuccessToast();
                updateRefreshBtnView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showUnknownInfo();
            mButtonsFragment.InfoUnknowView();
            cancelRefreshSuccessToast();
            updateRefreshBtnView();
        }
        return updateWeatheSuccessfully;
    }

    /**
     * Parses the cached PM JSON and chooses one of three states. Matching data shows the panel
     * with quality, AQI and rating. A city absent from the PM city list hides both button and
     * panel. A listed city without matching data keeps the button but hides the panel. Parse
     * errors are only logged, so the panel keeps its previous state.
     */
    private void updatePmData() {
        updatePmSuccessfully = false;
        String data = ConfigManager.getInstance(this).loadPmInfo();
        try {
            Log.d("WeatherActivity","==============pm data:" + data);
            PmInfo info = null;
            if (!TextUtils.isEmpty(data)) {
                JSONObject jsonObj = new JSONObject(data);
                info = PmInfo.createPmInfo(jsonObj);
            }

            String province = ConfigManager.getInstance(this).getProvince();
            String city = ConfigManager.getInstance(this).getCity();

            List<String> cityList = ConfigManager.getInstance(this)
                    .getPmCitys();

            if (isValidPmInfo(info)) {
                mButtonsFragment.showPm(true);

                mPmRoot.setVisibility(View.VISIBLE);
                mWeatherQuality.setText(info.getQuality());
                mWeatherAqi.setText(info.getAqi());
                float aqiValue = Utils.safePositiveFloat(info.getAqi());
                // Maps AQI onto a rating of ten steps per 500 AQI, rounded up: AQI 120 gives
                // 1200/500 = 2.4, shown as 3, and AQI 0 gives 0.
                int ratingBarValue = (int)Math.ceil(aqiValue * 10 / 500f);
                mRatingBar.setRating(ratingBarValue);

                mButtonsFragment.updatePmButton();

                Log.d("WeatherDebug","========isValidPmInfo=========");

                // Only valid PM data marks PM as updated; the other branches leave the flag false.
                updatePmSuccessfully = true;
            } else if (!cityList.contains(province)
                    && !cityList.contains(city)) {
                mButtonsFragment.showPm(false);

                mPmRoot.setVisibility(View.INVISIBLE);
            } else {
                mButtonsFragment.showPm(true);

                mPmRoot.setVisibility(View.INVISIBLE);
            }

            // PM arriving after weather fires the city-change toast here, with the same 1800/300
            // ms delay rule as in updateWeatherData.
            if (isChooseCityClicked && updateWeatheSuccessfully) {
                currentTime = SystemClock.elapsedRealtime();
                if (currentTime - chooseCityClickedTime < 1800) {
                    showSuccessfulToast(1800);
                } else {
                    showSuccessfulToast(300);
                }
                isChooseCityClicked = false;
                updateWeatheSuccessfully = false;
                updatePmSuccessfully = false;
            }

            mButtonsFragment.UpdateButtonsFocusView(false, 1000);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Cached PM counts as valid when it is non-null and either no city or province is stored, in
     * which case default PM data is accepted, or its area equals the stored city or province.
     */
    private boolean isValidPmInfo(PmInfo info) {
        boolean isValid = false;
        String province = ConfigManager.getInstance(this).getProvince();
        String city = ConfigManager.getInstance(this).getCity();

        if (info != null) {
            if (city == null && province == null) {
                Log.d("WeatherActivity","=== the city in the settings is null, load the default pm information");
                isValid = true;
            } else {
                if (city.equals(info.getArea())
                        || province.equals(info.getArea())) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Puts the screen into the no-data state: text fields get blanks or "_ _", the day items are
     * cleared, and the offline panel shows loading, fetch failure or offline depending on the
     * network.
     */
    private void showUnknownInfo() {
        mPublishDate.setText("");
        mPublishTime.setText("");
        mTextPublished.setVisibility(View.GONE);
        mCurrentCity.setText(ConfigManager.getInstance(this).getCityHeader());
        mCurrentWeather.setText("");
        mCurrentTemp.setText("_ _");
        mCurrentWindy.setText("");
        mCurrentHumidity.setText(getString(R.string.format_wet, "_ _"));
        mCelsius.setVisibility(View.INVISIBLE);
        mPmRoot.setVisibility(View.VISIBLE);
        mWeatherQuality.setText(getResources().getString(R.string.unknown));
        mRatingBar.setVisibility(View.GONE);
        mWeatherAqi.setText("_ _");
        mWeatherNotOnline.setVisibility(View.VISIBLE);

        // Online, a loading state shows first; after 3000 ms, if mLine1 is still not visible
        // (updateWeatherData makes it visible when valid weather is drawn), it switches to the
        // fetch-failure icon and text.
        if (Utils.isNetworkConnected(this)) {
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            weatherUnavailableImage.setVisibility(View.INVISIBLE);
            weatherUnavailableText.setText(getResources().getString(
                    R.string.weather_loading));
            // still no weather shown after the delay: switch to the fetch failure state
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (mLine1.getVisibility() != View.VISIBLE) {
                        mLoadingProgressBar.setVisibility(View.INVISIBLE);
                        weatherUnavailableImage.setVisibility(View.VISIBLE);
                        weatherUnavailableImage
                                .setImageResource(R.drawable.weather_unknown_icon);
                        weatherUnavailableText
                                .setText(getResources()
                                        .getString(
                                                R.string.no_642865_weather_fetch_fail));

                    }
                }
            }, 3000);

        } else {
            mLoadingProgressBar.setVisibility(View.INVISIBLE);
            weatherUnavailableImage.setVisibility(View.VISIBLE);
            weatherUnavailableImage
                    .setImageResource(R.drawable.weather_notonline_icon);
            weatherUnavailableText
                    .setText(getResources().getString(R.string.weather_notonline));
        }

        // Hiding the separator lines also arms the 3000 ms check above, which reads mLine1's
        // visibility.
        mLine1.setVisibility(View.INVISIBLE);
        mLine2.setVisibility(View.INVISIBLE);
        mLine3.setVisibility(View.INVISIBLE);
        mLine4.setVisibility(View.INVISIBLE);

        final LocalImageLoader loader = LocalImageLoader.getInstance();
        new Thread(new Runnable() {

            @Override
            public void run() {
                final BitmapDrawable icon = loader.loadImageSync(
                        WeatherActivity.this,
                        IconManager.getInstance(WeatherActivity.this)
                                .getWeatherIcon(
                                        getString(R.string.weather_unkown)),
                        false);
                // A saved background id of 0 means none was stored, so the sunny background is
                // used; otherwise the last weather background stays in place.
                final BitmapDrawable background;
                int saved_bg = ConfigManager.getInstance(WeatherActivity.this)
                        .loadWeatherBg();
                if (saved_bg != 0) {
                    background = LocalImageLoader.getInstance().loadImageSync(
                            WeatherActivity.this, saved_bg, true);
                } else {
                    background = LocalImageLoader.getInstance().loadImageSync(
                            WeatherActivity.this, R.drawable.weather_sunny,
                            true);
                }
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mCurrentWeatherIcon.setImageDrawable(icon);
                        mWeatherLayout.setBackgroundDrawable(background);
                    }

                });
            }
        }).start();
        // Keeps weather_bg in line with the background shown, so the PM and life index screens get
        // the same one.
        weather_bg = ConfigManager.getInstance(this).loadWeatherBg();
        mFirstWeather.clearView();
        mSecondWeather.clearView();
        mThirdWeather.clearView();
        mForthWeather.clearView();
        mFifthWeather.clearView();
    }

    /**
     * Key presses go to the city chooser first when visible, then to the buttons fragment, and
     * reach the default handling only if neither consumes them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mChooseFragment != null && mChooseFragment.isVisible()) {
            Log.d("WeatherActivity","====mChooseFragment onKeyDown------------------------------" + keyCode);
            if (mChooseFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        if (mButtonsFragment != null && mButtonsFragment.isVisible()) {
            if (mButtonsFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Swallows every key while the fast double-click guard reports true for mLastBackTime. Keys
     * pass on when the chooser is visible, when there is no focus view, or when that view can
     * move. Otherwise the key is consumed so the focus view is not disturbed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (Utils.isFastDoubleClick(mLastBackTime)) {
            return true;
        }
        if (mButtonsFragment != null) {
            focus = mButtonsFragment.getFocusView();

        }
        Log.d("WeatherActivity","===mChooseFragment.isVisible=:" + mChooseFragment.isVisible());
        Log.d("WeatherActivity","===focus=:" + focus);
        if (focus != null) {
            Log.d("WeatherActivity","===focus.canMove=:" + focus.canMove());
        }

        if (mChooseFragment.isVisible() || focus == null || focus.canMove()) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Toggles the buttons container between the buttons fragment and the city chooser. The chooser
     * is added with a back-stack entry, so popBackStack brings the buttons fragment back, with
     * card-flip animations both ways.
     */
    private void flipCard() {
        if (mShowingBack) {
            mShowingBack = false;
            getFragmentManager().popBackStack();
            String province = ConfigManager.getInstance(this).getProvince();
            String city = ConfigManager.getInstance(this).getCity();
            List<String> cityList = ConfigManager.getInstance(this)
                    .getPmCitys();
            // Returning to the buttons refreshes their visibility: life index whenever online, PM
            // only if the stored province or city is in the PM city list.
            if (Utils.isNetworkConnected(this)) {
                mButtonsFragment.showLifeIndex(true);
                if (!cityList.contains(province) && !cityList.contains(city)) {
                    mButtonsFragment.showPm(false);
                } else {
                    mButtonsFragment.showPm(true);
                }
            } else {
                mButtonsFragment.showLifeIndex(false);
                mButtonsFragment.showPm(false);
            }

            mButtonsFragment.updatePmButton();
            mButtonsFragment.updateLifeIndexButton();
            return;
        }

        mShowingBack = true;
        Fragment chooseFragment = getFragmentManager().findFragmentByTag(
                "choose");
        // The chooser is only added when no fragment tagged "choose" exists, which avoids a second
        // copy being stacked on an unfinished transaction.
        if (chooseFragment == null) {
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.card_flip_right_in,
                            R.animator.card_flip_right_out,
                            R.animator.card_flip_left_in,
                            R.animator.card_flip_left_out)
                    .replace(R.id.buttons_container, mChooseFragment, "choose")
                    .addToBackStack(null).commit();
        }

    }

    /**
     * Update callbacks are posted through mHandler so all redraws happen on the UI thread. The
     * cached data is redrawn even after a failed update, and the failure toast appears first.
     */
    @Override
    public void onWeatherUpdated(final boolean isUpdated) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!isUpdated) {
                    showUpdateFailure();
                    cancelRefreshSuccessToast();
                } else {
                    // save flag
                    if (!ConfigManager.getInstance(WeatherActivity.this)
                            .loadWeatherUpdateAfterCityUpdate()) {
                        ConfigManager
                                .getInstance(WeatherActivity.this)
                                .saveWeatherUpdateAfterCityUpdate(true);
                    }
                }
                updateWeatherData();
            }
        });
    }

    /**
     * The isUpdated flag is ignored here; PM is always redrawn from whatever is cached.
     */
    @Override
    public void onPmDataUpdated(boolean isUpdated) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                updatePmData();
            }
        });
    }

    /**
     * Short 800 ms toast shown while the new city's data is being fetched.
     */
    private void showUpdateToast() {
        Log.d("WeatherActivity","----updating weather---------");
        ToastManager.getInstance(this).showToast(getString(R.string.updating),
                800);
    }

    /**
     * Schedules the success toast after delayTime ms on a Handler created on the calling thread;
     * both callers run on the UI thread, so the toast appears there.
     */
    private void showSuccessfulToast(long delayTime) {
        Log.d("WeatherActivity","========onItemConfirmed==========");
        Log.d("WeatherDebug","========showSuccessfulToast==" + updateWeatheSuccessfully + "========" + updatePmSuccessfully);

        Handler mHandlerChoose = new Handler();

        mHandlerChoose.postDelayed(new Runnable() {
          @Override
          public void run() {
              Log.d("WeatherActivity","----update successfully--");
              ToastManager.getInstance(WeatherActivity.this).showToast(
                      getString(R.string.update_successfully), 1300);
          }
        }, delayTime);

    }

    /**
     * A failed update blames the server when the network is up and the connection otherwise.
     */
    private void showUpdateFailure() {
        if (Utils.isNetworkConnected(this)) {
            ToastManager.getInstance(this).showToast(
                    getString(R.string.server_not_response), 1500);
        } else {
            ToastManager.getInstance(this).showToast(
                    getString(R.string.network_error), 1500);
        }
    }

    /**
     * After 300 ms, hides the refresh spinner. If the refresh button began the update, it shows
     * the success toast, re-enables the button and clears the flag, so the toast appears once per
     * click.
     */
    public void updateRefreshBtnView() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mButtonsFragment.hideProgress();
                if (refreshBtnClicked) {
                    ToastManager.getInstance(WeatherActivity.this).showToast(
                            getString(R.string.update_successfully), 1300);
                    mButtonsFragment.setRefreshBtnClickable();
                    refreshBtnClicked = false;
                }
            }
        }, 300);
    }

    /**
     * Clearing the flag before updateRefreshBtnView's delayed runnable executes stops a failed
     * refresh from showing the success toast, while still re-enabling the button.
     */
    private void cancelRefreshSuccessToast() {
        if (refreshBtnClicked) {
            refreshBtnClicked = false;
            mButtonsFragment.setRefreshBtnClickable();
        }
    }

}
