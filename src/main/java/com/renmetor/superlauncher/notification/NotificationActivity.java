/*
 * Shows a full-screen panel with today's date and a weather summary, each a clickable block that
 * opens the calendar or weather screen. onCreate picks a window background and wires the views and
 * listeners. onResume reloads stored weather, registers a date-change receiver and refreshes the
 * date, and onPause unregisters that receiver, so the two calls must stay paired. The weather icon
 * loads on a worker thread and is applied through a main-thread Handler, and focus changes on
 * either block move a shared focus view.
 */
package com.renmetor.superlauncher.notification;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.R;
import com.letv.widget.LetvFocusView;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.LunarCalendar;
import com.renmetor.superlauncher.weather.model.ConfigManager;
import com.renmetor.superlauncher.weather.model.WeatherInfo;
import com.renmetor.superlauncher.weather.util.IconManager;
import com.renmetor.superlauncher.weather.util.LocalImageLoader;
import com.renmetor.superlauncher.weather.util.WeatherUtils;
import com.renmetor.superlauncher.widget.ThinTextView;

import java.util.Calendar;

import org.json.JSONObject;

public class NotificationActivity extends Activity implements View.OnFocusChangeListener {

	private static final String TAG = "NotificationActivity";
	
	private LinearLayout mLayoutCalendar;
	private LinearLayout mNotificationLayoutWeather;
	private LinearLayout mLayoutNoWeather;
	private LinearLayout mLayoutWeather;

	private TextView mDateGregorian;
	private TextView mDayofWeek;
	private TextView mWeatherCity;
	private TextView mWeatherDetail;
	private TextView mWeatherDegreeUnit;
	private ImageView mWeatherIcon;
	private ThinTextView mWeatherDegree;

	private LetvFocusView mFocusView;
	private boolean isFirstSelect = true;
	/**
	 * Intent extra key under which a caller may pass a ready Bitmap to use as the window
	 * background.
	 */
	public static String EXTRA_BLUR_BACKGROUND = "background";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	setContentView(R.layout.activity_notification);
    	// Background order: the passed bitmap first, then the launcher's stored image from
    	// getLocalBlurBg, then a bundled drawable.
    	Bitmap bg = getIntent().getParcelableExtra(EXTRA_BLUR_BACKGROUND);
    	if (bg != null) {
    		getWindow().setBackgroundDrawable(new BitmapDrawable(bg));
    	} else {
    		Bitmap canvas = getLocalBlurBg();
    		if (canvas != null) {
    			getWindow().setBackgroundDrawable(new BitmapDrawable(canvas));
    		} else {
    			getWindow().setBackgroundDrawableResource(R.drawable.screen_full_background_letv);
    		}
    	}
    	mWeatherCity = (TextView) findViewById(R.id.weather_city);
    	mWeatherIcon = (ImageView) findViewById(R.id.weather_icon);
    	mWeatherDetail = (TextView) findViewById(R.id.weather_detail);
    	mWeatherDegree = (ThinTextView) findViewById(R.id.weather_degree);
    	mDateGregorian = (TextView) findViewById(R.id.relativelayout_tv_date_gregorian);
    	mLayoutNoWeather = (LinearLayout) findViewById(R.id.layout_no_weather);
    	mLayoutWeather = (LinearLayout) findViewById(R.id.layout_weather_1);
    	mWeatherDegreeUnit = (TextView) findViewById(R.id.weather_degree_unit);

		mLayoutCalendar = (LinearLayout) findViewById(R.id.linearlayout_calendar);
		mFocusView = (LetvFocusView) findViewById(R.id.focus_view);
		mLayoutCalendar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Both blocks launch their screens by explicit package and class name; if no such
				// activity exists, the exception is printed and the panel stays open.
				try {
					Intent i = new Intent();
		            i.setClassName("com.renmetor.superlauncher", "com.renmetor.superlauncher.calendar.CalendarActivity");
		            startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});

		mNotificationLayoutWeather = (LinearLayout) findViewById(R.id.linearlayout_weather);
		mNotificationLayoutWeather.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Intent i = new Intent();
		            i.setClassName("com.renmetor.superlauncher", "com.renmetor.superlauncher.weather.WeatherActivity");
		            startActivity(i);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		
		mDayofWeek = (TextView) findViewById(R.id.tv_day);
		// The activity itself is the focus listener for both blocks.
		mLayoutCalendar.setOnFocusChangeListener(this);
		mNotificationLayoutWeather.setOnFocusChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateWeatherData();
		IntentFilter filter=new IntentFilter();
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		// Registered here and unregistered in onPause, so date updates arrive only while the panel
		// is in the foreground.
		registerReceiver(mBroadcastReceiver,filter);
		refreshDate();
	}

	private void updateWeatherData() {
		String data = ConfigManager.getInstance(this).loadWeatherInfo();
		// noweather stays true only when weather is displayed; each failure path sets it false,
		// which selects the no-weather layout at the end.
		boolean noweather = true;
		try {
			WeatherInfo weatherInfo = null;
			if (!TextUtils.isEmpty(data)) {
				JSONObject jsonObj = new JSONObject(data);
				weatherInfo = WeatherInfo.createWeatherInfo(jsonObj);
			}
			// A non-empty city header from the config replaces the city name parsed from the
			// weather data.
			String cityHeader = ConfigManager.getInstance(this).getCityHeader();
			if (WeatherUtils.isValidWeatherInfo(this, weatherInfo)) {
				final WeatherInfo.DayInfo currentDay = weatherInfo.getCurrentDay();
                if (currentDay != null) {
                	mWeatherCity.setText(TextUtils.isEmpty(cityHeader) ? weatherInfo.getCity() : cityHeader);
					// When the temperature equals the over100_degree string, only its second
					// character (substring 1 to 2) is shown and the degree unit is hidden.
					if (getString(R.string.over100_degree).equals(weatherInfo.getCurrentTemperature())) {
						mWeatherDegree.setText(weatherInfo.getCurrentTemperature().substring(1,2));
						mWeatherDegreeUnit.setVisibility(View.INVISIBLE);
					} else {
						mWeatherDegree.setText(weatherInfo.getCurrentTemperature());
						mWeatherDegreeUnit.setVisibility(View.VISIBLE);
					}
                    final LocalImageLoader loader = LocalImageLoader.getInstance();
                    // The synchronous icon load runs off the main thread, and views may only
                    // change on the main thread, so the result is posted through mHandler. The
                    // icon chosen depends on the current day's image title and on whether the
                    // current hour counts as night.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final BitmapDrawable bd1 = loader.loadImageSync(NotificationActivity.this,IconManager
                                    .getInstance(NotificationActivity.this).getWeatherIcon(currentDay.getImageTitle(NotificationActivity.this),WeatherUtils.isNight(WeatherInfo.getCurrentHour())),false);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mWeatherIcon.setImageDrawable(bd1);
                                }
                            });
                        }
                    }).start();
                	mLayoutNoWeather.setVisibility(View.GONE);
        			mLayoutWeather.setVisibility(View.VISIBLE);
                } else {
                	noweather = false;
                }

			} else {
				noweather = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			noweather = false;
		}
		
		if (!noweather) {
			mLayoutNoWeather.setVisibility(View.VISIBLE);
			mLayoutWeather.setVisibility(View.GONE);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so posted runnables run on
	 * that thread's looper.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Only the date text is refreshed on ACTION_DATE_CHANGED; weather is reloaded only in
	 * onResume.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           refreshDate();
        }
    };
	
    /**
     * Returns null when the system theme is enabled, when the provider has no row or no image, or
     * on any error, which is logged. Otherwise it decodes the first row's attach blob and scales
     * it to 1920 by 1080; for example, a 960 by 540 image gets factors 2.0 and 2.0. The decoded
     * source is then recycled, and the cursor is closed in the finally block.
     */
    private Bitmap getLocalBlurBg(){
        Cursor cursor = null;
        Bitmap canvas = null;
        if (!useSystemTheme()) {
        	try{
	            cursor = getContentResolver().query(LAUNCHER_SETTING_URI,
	                    null,null,null,null);
	            if (cursor != null) {
	                byte[] data = null;
	                if(cursor.moveToNext()){
	                    data = cursor.getBlob(cursor.getColumnIndex("attach"));// 读取图片字节数组
	                }
	                if (data != null) {
	                	Bitmap bg = BitmapFactory.decodeByteArray(data, 0, data.length);  
	                	if (bg != null) {
	                		Matrix matrix = new Matrix();
	                		float scaleWidth = 1920 / ((float) bg.getWidth());
	                		float scaleHeight = 1080 / ((float) bg.getHeight());
	                		matrix.postScale(scaleWidth, scaleHeight);
	                		canvas = Bitmap.createBitmap(bg, 0, 0, bg.getWidth(), bg.getHeight(), matrix, true);
	                		bg.recycle();
	                	}
	                }
	            }
	        } catch (Exception e) {
	        	LetvLog.d(TAG, "getLocalBlurBg error " + e);
	        } finally {
	        	if (cursor != null) {
	        		cursor.close();
	        	}
	        }
        }
        return canvas;
    }
    
    final Uri LAUNCHER_SETTING_URI = Uri
			.parse("content://com.stv.launcher.setting/setting_table/?notify=true");
    
	public static boolean useSystemTheme() {
		// Reads a system property that defaults to "0"; any nonzero integer means the system theme
		// is in use.
		int useSystem = Integer.parseInt(SystemProperties.get("persist.sys.letvtheme.enable","0"));
		return useSystem == 0 ? false: true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override  
	public void onBackPressed() {
		// Passes -1 as the enter animation and a top slide-out animation for the exit.
		finish();
		overridePendingTransition(-1, com.renmetor.filemanager.R.anim.top_slip_out);
	}
	
	/*
	 * refresh date data
	 */
	private void refreshDate() {
		String dateformat = null;
		dateformat = Settings.System.getString(this.getContentResolver(),
				Settings.System.DATE_FORMAT);
		// This assignment replaces the system date format read above with a fixed year-month-day
		// pattern, so the date always shows as hyphenated digits.
		dateformat = "yyyy-MM-dd";
		if (TextUtils.isEmpty(dateformat)) {
			mDateGregorian.setText(LunarCalendar.getToday());
		} else {
			mDateGregorian.setText(DateFormat.format(dateformat, Calendar.getInstance()));
		}
		// The weekday text comes from LunarCalendar whatever date pattern is used.
		mDayofWeek.setText(LunarCalendar.getDayofWeek(this));
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Runs on both gaining and losing focus, handing the view to the focus view and making it
		// visible.
		mFocusView.setAnthorView(v);
		mFocusView.setVisibility(View.VISIBLE);
	}


}
