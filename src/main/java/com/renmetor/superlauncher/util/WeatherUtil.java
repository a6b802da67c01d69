/*
 * Queries a weather content provider's current row and tells whether an hour falls at night.
 */
package com.renmetor.superlauncher.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renmetor.superlauncher.model.Weather;

public class WeatherUtil {

    public static Weather getWeather(Context context) {
        Uri uri = Uri.parse("content://com.letv.weather/current");
        Cursor c = null;
        try {
            // Null projection, selection and sort order ask for all columns; only the first row is
            // read.
            c = context.getContentResolver().query(uri, null,
                    null, null, null);

            if (c != null && c.moveToFirst()) {
            	c.getString(c.getColumnIndex("city"));
                c.getString(c.getColumnIndex("temperature"));
                c.getString(c.getColumnIndex("weather"));
                c.getString(c.getColumnIndex("image_title"));
                c.getString(c.getColumnIndex("image_icon"));
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            // Closes the cursor even after an exception; skipped when the query returned none.
            if (c != null) {
                c.close();
            }
        }
        return null;
    }
    
    //if Night
    public static boolean isNight(int hour) {
        // Accepts 0 to 24; e.g. 6 and 19 count as night, 7 and 17 do not.
        if (hour < 0 || hour > 24) throw new IllegalArgumentException();
    	return  hour >= 18 || hour <= 6;
    }
}
