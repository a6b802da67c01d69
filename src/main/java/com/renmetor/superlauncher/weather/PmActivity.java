/*
 * Shows the stored air-quality reading. The screen holds the publish date and time, area, AQI
 * value and category, a rating bar and value for each of six pollutants, health and advice texts,
 * and a pointer turned to an angle derived from the AQI. onCreate binds the views and sets the
 * background from the "bg" intent extra. Each onResume parses the JSON cached by ConfigManager
 * into a PmInfo and fills the views, but only when isValidPmInfo accepts the reading's area.
 */
package com.renmetor.superlauncher.weather;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.superlauncher.weather.model.ConfigManager;
import com.renmetor.superlauncher.weather.model.PmInfo;
import com.renmetor.superlauncher.weather.util.LocalImageLoader;
import com.renmetor.superlauncher.weather.util.PmResourceManager;
import com.renmetor.superlauncher.weather.util.Utils;

import org.json.JSONObject;

public class PmActivity extends Activity {
    private static final String TAG = "PmActivity";
    private int bg;
    private RelativeLayout mRootLayout;
    private TextView mPublishDate,mPublishTime;
    private TextView mPmQuality;
    private TextView mPmAqi;
    private TextView mPmArea;
    private TextView mPmHealth;
    private TextView mPmSuggest;
    private RatingBar mPM10RatingBar,mSO2RatingBar,mNO2RatingBar,mPM25RatingBar,mO3RatingBar,mCORatingBar;
    private ImageView mPmPointer;
    private TextView mPm10Value,mSo2Value,mNo2Value,mPm25Value,mO3Value,mCoValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // Read before setupView, which loads the background from it; the value is 0 when the extra
        // is absent.
        bg = getIntent().getIntExtra("bg", 0);
        
        setContentView(R.layout.pm_layout);
        setupView();
    }

    private void setupView() {
        mRootLayout = (RelativeLayout) findViewById(R.id.pm_layout);
        BitmapDrawable bd = LocalImageLoader.getInstance().loadImageSync(this, bg, true);
        mRootLayout.setBackgroundDrawable(bd);
        mPublishDate = (TextView)findViewById(R.id.publish_date);
        mPublishTime = (TextView)findViewById(R.id.publish_time);
        mPmArea = (TextView)findViewById(R.id.pm_city);
        mPmAqi = (TextView)findViewById(R.id.tv_aqi);
        mPmQuality = (TextView)findViewById(R.id.tv_aqi_desc);
        mPmPointer = (ImageView)findViewById(R.id.iv_pm_select);
        mPM10RatingBar = (RatingBar)findViewById(R.id.ratingbar_pm10);
        mSO2RatingBar = (RatingBar)findViewById(R.id.ratingbar_so2);
        mNO2RatingBar = (RatingBar)findViewById(R.id.ratingbar_no2);
        mPM25RatingBar = (RatingBar)findViewById(R.id.ratingbar_pm25);
        mO3RatingBar = (RatingBar)findViewById(R.id.ratingbar_o3);
        mCORatingBar = (RatingBar)findViewById(R.id.ratingbar_co);
        mPmHealth = (TextView)findViewById(R.id.tv_pm_health);
        mPmSuggest = (TextView)findViewById(R.id.tv_pm_suggest);
        mPm10Value = (TextView)findViewById(R.id.value_pm10);
        mSo2Value = (TextView)findViewById(R.id.value_so2);
        mNo2Value = (TextView)findViewById(R.id.value_no2);
        mPm25Value = (TextView)findViewById(R.id.value_pm25);
        mO3Value = (TextView)findViewById(R.id.value_o3);
        mCoValue = (TextView)findViewById(R.id.value_co);
        
        // Loaded from the app's assets on each creation; only the AQI text uses this typeface.
        Typeface robotTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
        mPmAqi.setTypeface(robotTypeface);
        
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Data is loaded only here, so after any change to the stored reading the screen refreshes
        // the next time it returns to the front.
        loadPmData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadPmData() {
    	String data = ConfigManager.getInstance(this).loadPmInfo();
    	// Malformed JSON, or a failure while filling the views, is caught and printed, leaving
    	// earlier texts in place.
    	try {
            Log.d(TAG, "==============pm data:"+data);
            PmInfo info = null;
        if (!TextUtils.isEmpty(data)) {
            JSONObject jsonObj = new JSONObject(data);
            info = PmInfo.createPmInfo(jsonObj);
        }
        ConfigManager.getInstance(this).getProvince();
        ConfigManager.getInstance(this).getCity();
        ConfigManager.getInstance(this).getPmCitys();
        // A null info, meaning nothing was stored, or an area mismatch skips every update below,
        // so the views keep whatever they showed before.
        if(isValidPmInfo(info)) {        	
	            mPublishDate.setText(info.getCurrentDate());
	            mPublishTime.setText(getString(R.string.publish_time, Utils.safeInteger(info.getPublishTime())));
	            mPmArea.setText(info.getArea());
	            mPmAqi.setText(info.getAqi());
	            mPmQuality.setText(info.getQuality());
                mPM10RatingBar.setRating(Utils.getPm10RatingByQuality(info.getPm10()));
                mSO2RatingBar.setRating(Utils.getSo2RatingByQuality(info.getSo2()));
                mNO2RatingBar.setRating(Utils.getNo2RatingByQuality(info.getNo2()));
                mPM25RatingBar.setRating(Utils.getPm25RatingByQuality(info.getPm25()));
                mO3RatingBar.setRating(Utils.getO3RatingByQuality(info.getO3()));
                mCORatingBar.setRating(Utils.getCoRatingByQuality(info.getCo()));
                // Health and advice texts are looked up by the quality category string, not by the
                // numeric AQI.
                mPmHealth.setText(PmResourceManager.getInstance(this).getPmHealth(info.getQuality()));
                mPmSuggest.setText(PmResourceManager.getInstance(this).getPmSuggest(info.getQuality()));
                mPm10Value.setText(info.getPm10());
                mSo2Value.setText(info.getSo2());
                mNo2Value.setText(info.getNo2());
                mPm25Value.setText(info.getPm25());
                mO3Value.setText(info.getO3());
                mCoValue.setText(info.getCo());
                // Runs last, so an AQI that is not an integer throws from parseInt only after
                // every text is set, and only the pointer is left unmoved.
                setPmSelectLocation(info.getAqi());
            }
    	} catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Maps the AQI to a pointer angle on a piecewise-linear scale whose pieces meet at each break.
     * From 0 to 200 it is 1.1° per point (100 → 110°, 200 → 220°); from 201 to 300, 0.55° (250 →
     * 247.5°, 300 → 275°); from 301 to 500, 0.275° (400 → 302.5°, 500 → 330°). Anything above 500
     * is pinned at 330°.
     */
    private void setPmSelectLocation(String aqi) {
    	float selectedAngle = 0; // 选中的角度
    	int aqi_int = Integer.parseInt(aqi);	    	
    	if (aqi_int <= 200) {
    		 selectedAngle = (float) (1.1 * aqi_int);
    	} else if (aqi_int <= 300) {
    		selectedAngle = (float) (110.0 + 0.55 * aqi_int);
    	} else if (aqi_int <= 500) {
    		selectedAngle = (float) (192.5 + 0.275 * aqi_int);
    	} else {
    		selectedAngle = 330;
    	}
        // Start and end angles are equal, so the pointer jumps to the angle without sweeping. The
        // pivot sits at half the parent's width and 0.527 of its height.
        RotateAnimation anim = new RotateAnimation(selectedAngle, selectedAngle,
    			Animation.RELATIVE_TO_PARENT,
    			0.5f,
    			Animation.RELATIVE_TO_PARENT,
    			0.527f);
    	// Keeps the rotated pose after the zero-length animation ends; without it the pointer
    	// would snap back to 0°.
    	anim.setFillAfter(true);
    	mPmPointer.startAnimation(anim);
    }
    
    /**
     * With neither city nor province configured, any parsed reading is accepted. Otherwise the
     * reading's area must exactly equal one of them. For example, with a city set, no province
     * set, and a differing area, the reading is rejected.
     */
    private boolean isValidPmInfo(PmInfo info) {
    	boolean isValid = false;
    	String province = ConfigManager.getInstance(this).getProvince();
    	String city = ConfigManager.getInstance(this).getCity();
    	if (info != null) {
	    	if (city == null && province == null) {
	    		Log.d(TAG, "=== the city in the settings is null, load the default pm information");
	    		isValid = true;
	    	} else if((city != null && city.equals(info.getArea())) || (province != null && province.equals(info.getArea()))) {
                isValid = true;
	    	}
    	}
    	
    	return isValid;
    }
}
