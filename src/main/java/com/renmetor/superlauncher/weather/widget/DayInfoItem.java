/*
 * Compound view that shows one day's forecast: date, weather text, temperature, wind and an icon.
 * The constructor inflates day_info_item into this layout, onFinishInflate caches the child views,
 * and updateView or clearView then fill or blank them. Both of those methods depend on
 * onFinishInflate having run, which happens when the view is created from XML.
 */
package com.renmetor.superlauncher.weather.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.weather.model.WeatherInfo;
import com.renmetor.superlauncher.weather.util.IconManager;
import com.renmetor.superlauncher.weather.util.LocalImageLoader;
import com.renmetor.superlauncher.weather.util.WeatherUtils;

/**
 * @desc use this view to display info of one day
 */
public class DayInfoItem extends LinearLayout {

    private Context mContext;
    private TextView dayInfo_date;
    private TextView dayInfo_temp;
    private TextView dayInfo_weatherText;
    private TextView dayInfo_wind;
    private ImageView dayInfo_weatherImage;

    public DayInfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.day_info_item, this, true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        dayInfo_date = (TextView) findViewById(R.id.dayInfo_date);
        dayInfo_temp = (TextView) findViewById(R.id.dayInfo_temp);
        dayInfo_weatherText = (TextView) findViewById(R.id.dayInfo_weatherText);
        dayInfo_wind = (TextView) findViewById(R.id.dayInfo_wind);
        dayInfo_weatherImage = (ImageView) findViewById(R.id.dayInfo_weatherImage);
    }

    /**
     * A null DayInfo blanks the view. An empty date is only logged, and the rest of the view still
     * renders with an empty date label.
     */
    public void updateView(String date, WeatherInfo.DayInfo weatherInfo, boolean isNight) {
        if (weatherInfo == null || TextUtils.isEmpty(date)) {
            Log.d("DayInfoItem", "invalid input data in updateView function");
        }
        if (weatherInfo == null) {
            clearView();
            return;
        }
        dayInfo_date.setText(date);
        dayInfo_weatherText.setText(weatherInfo.getWeatherDes(mContext));
        dayInfo_temp.setText(WeatherUtils.formatTemperature(weatherInfo.getTemperature(mContext)));

        String wind = weatherInfo.getWind();
        String windSpeed = weatherInfo.getWindSpeed(mContext);
        // Wind direction and speed are joined with no separator.
        dayInfo_wind.setText(wind + windSpeed);

        // The icon is loaded synchronously on the calling thread. isNight selects the night or day
        // variant of the icon named by the forecast.
        LocalImageLoader loader = LocalImageLoader.getInstance();
        BitmapDrawable bd = loader.loadImageSync(mContext, IconManager.getInstance(mContext)
                .getWeatherIcon(weatherInfo.getImageTitle(getContext()), isNight), false);
        dayInfo_weatherImage.setImageDrawable(bd);
    }

    /**
     * Resets every field, including dropping the icon drawable.
     */
    public void clearView() {
        dayInfo_date.setText("");
        dayInfo_temp.setText("");
        dayInfo_weatherImage.setImageDrawable(null);
        dayInfo_weatherText.setText("");
        dayInfo_wind.setText("");
    }
}
