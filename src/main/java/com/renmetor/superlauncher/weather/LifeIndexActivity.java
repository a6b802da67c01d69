/*
 * Shows a grid of nine life-index tiles, each with an icon, a title, and a value and shortened
 * detail text for that index, along with the forecast's publish date and time. onCreate binds the
 * views and string tables in setupViews, parses the cached weather JSON in loadWeatherData, then
 * attaches a LifeIndexAdapter; onResume parses the JSON again. The adapter reads the activity's
 * parallel arrays and mIndexInfo by position. Each detail text passes through FormatString and
 * then FiltConjunction before it is shown.
 */
package com.renmetor.superlauncher.weather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.superlauncher.weather.model.ConfigManager;
import com.renmetor.superlauncher.weather.model.WeatherInfo;
import com.renmetor.superlauncher.weather.util.LocalImageLoader;
import com.renmetor.superlauncher.weather.util.Utils;
import com.renmetor.superlauncher.weather.util.WeatherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LifeIndexActivity extends Activity {
    private static final String TAG = "LifeIndexActivity";
    /**
     * Starts as the activity itself; the LifeIndexAdapter constructor later writes this same
     * field.
     */
    private Context mContext = this;
    private TextView mPublishDate, mPublishTime;
    private RelativeLayout mLifeIndexLayout;
    private GridView mLifeIndexGridView;
    // bg resource id .
    private int bg;
    
    /**
     * Display titles loaded in setupViews and gathered into indexTitles in tile order.
     */
    private String index_uv, index_movement, index_car, index_love, index_dress;
    private String index_sick, index_umbrella, index_travel,index_sun;
    private String[] indexTitles;
    
    /**
     * Lookup keys into mIndexInfo, gathered into keyIndexes in the same tile order as indexTitles.
     */
    private String key_index_uv, key_index_movement, key_index_car, key_index_love, key_index_dress;
    private String key_index_sick, key_index_umbrella, key_index_travel, key_index_sun;
    private String[] keyIndexes;
    
    // icons in the same order as indexTitles
    private Integer[] indexImages = {
            2130837982, 2130837978, 
            2130837977, 2130837974, 
            2130837976, 2130837981, 
            2130837973, 2130837979, 2130837980
    };
    /**
     * Maps an index key to its strings: entry 0 is the shown value and entry 1 is the detail. It
     * starts empty, so the adapter can look up keys before any data has loaded and simply finds
     * none.
     */
    private HashMap<String, List<String>> mIndexInfo = new HashMap<String, List<String>>();
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.life_index_layout);
        
        // This is 0 when the launching intent has no "bg" extra. It must be read before
        // setupViews, which passes it to LocalImageLoader for the background.
        bg = getIntent().getIntExtra("bg", 0);
        
        // setupViews must run first, since loadWeatherData writes into the publish date and time
        // views that it looks up.
        setupViews();
        loadWeatherData();
        
        // The adapter reads mIndexInfo on every getView call, so it sees whichever map
        // loadWeatherData stored last.
        LifeIndexAdapter mLifeIndexAdapter = new LifeIndexAdapter(LifeIndexActivity.this);
        mLifeIndexGridView.setAdapter(mLifeIndexAdapter);
        mLifeIndexGridView.setFocusable(false);
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        // Re-reads the stored JSON each time the screen comes back to the front, on top of the
        // first read in onCreate.
        loadWeatherData();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void setupViews(){
        mPublishDate = (TextView) findViewById(R.id.publish_date);
        mPublishTime = (TextView) findViewById(R.id.publish_time);
        mLifeIndexLayout = (RelativeLayout) findViewById(R.id.life_index_layout);
        mLifeIndexGridView = (GridView) findViewById(R.id.life_index_grid);
        
        index_uv = mContext.getResources().getString(R.string.index_uv);
        index_sick = mContext.getResources().getString(R.string.index_sick);
        index_movement = mContext.getResources().getString(R.string.index_movement);
        index_dress = mContext.getResources().getString(R.string.index_dress);
        index_love = mContext.getResources().getString(R.string.index_love);
        index_umbrella = mContext.getResources().getString(R.string.index_umbrella);
        index_car = mContext.getResources().getString(R.string.index_car);
        index_sun = mContext.getResources().getString(R.string.index_sun);
        index_travel = mContext.getResources().getString(R.string.index_travel);
        indexTitles = new String[] {
                index_uv, index_sick, index_movement, index_dress, index_love, 
                index_umbrella, index_car, index_sun, index_travel
        };
        
        key_index_uv = mContext.getResources().getString(R.string.key_index_uv);
        key_index_sick = mContext.getResources().getString(R.string.key_index_sick);
        key_index_movement = mContext.getResources().getString(R.string.key_index_movement);
        key_index_dress = mContext.getResources().getString(R.string.key_index_dress);
        key_index_love = mContext.getResources().getString(R.string.key_index_love);
        key_index_umbrella = mContext.getResources().getString(R.string.key_index_umbrella);
        key_index_car = mContext.getResources().getString(R.string.key_index_car);
        key_index_sun = mContext.getResources().getString(R.string.key_index_sun);
        key_index_travel = mContext.getResources().getString(R.string.key_index_travel);
        keyIndexes = new String[]{
                key_index_uv, key_index_sick, key_index_movement, key_index_dress, key_index_love, 
                key_index_umbrella, key_index_car, key_index_sun, key_index_travel
        };
        
        //set main background
        BitmapDrawable bd = LocalImageLoader.getInstance().loadImageSync(this, bg, true);
        mLifeIndexLayout.setBackgroundDrawable(bd);
    }
    
    private void loadWeatherData(){
        String data = ConfigManager.getInstance(this).loadWeatherInfo();
        // A JSONException from malformed data, or any failure while filling the views, is caught
        // and printed. In that case mIndexInfo keeps its previous map, which is empty on the first
        // load, so the tiles then show blank values.
        try {
            Log.d(TAG, "==============data:"+data);
            WeatherInfo info = null;
        if (!TextUtils.isEmpty(data)) {
            JSONObject jsonObj = new JSONObject(data);
            info = WeatherInfo.createWeatherInfo(jsonObj);
            Log.d(TAG, "==============info:"+info);
        }
            mPublishDate.setText(WeatherUtils.formatDate(info.getCurrentDate()));
            mPublishTime.setText(getString(R.string.publish_time, info.getPublishTime()));
            
            // Replaces the whole map; the adapter picks up the new map on its next getView.
            mIndexInfo = info.getIndexInfo();
            Log.d(TAG, "=======mIndexInfo:"+ mIndexInfo);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Shortens an index detail text to roughly its first clause. A text of at most 20 characters
     * only loses a trailing full stop, so a 12-character text ending in one returns its first 11
     * characters; an empty text comes back unchanged and null throws. A longer text is cut at its
     * first full stop when it lies at index 1 to 20, so a 30-character text with a full stop at
     * index 15 returns its first 15 characters. Otherwise the cut falls at punctuation found in a
     * starred copy of the text, as traced below.
     */
    public String FormatString(String content){
        String result;
        // Full-width marks, including the range U+FE30 to U+FFA0, that Utils.replaceSpecialtyStr
        // turns into '*' below. Changing this list changes where long texts are cut.
        String punctuation="&|[\ufe30-\uffa0]|‘’|“”|。";       // 全角的标点符号
        if(content.length() <= 20){
            if(content.endsWith("。")){
                result = content.substring(0, content.length()-1);
                return result;
            }else
                return content;
        }else{
             // Index 0 is excluded so that a text starting with a full stop is not cut to nothing;
             // that case falls through to the punctuation search.
             int dotPos = content.indexOf("。");
             if(dotPos > 0 && dotPos <=20){
                 result = content.substring(0, dotPos);
                 return result;
             }
             // no early full stop: cut the content at the punctuation marks instead
             String strTemp = content;
             //replace the punctuation marks with "*".
             strTemp=Utils.replaceSpecialtyStr(strTemp,punctuation,"*");
             Log.d(TAG, "replaced string is:"+ strTemp);
             // positions of the first two punctuation marks
             int starPos1 = strTemp.indexOf("*");
             // The search starts at starPos1 + 1 to find the second mark. When there is no mark at
             // all, starPos1 is -1, this search starts at 0 and also returns -1.
             int starPos2 = strTemp.indexOf("*",starPos1+1);
            // Worked cases for this branch: a single mark at index 30 yields the first 30
            // characters, which is longer than 20. No mark, or a single mark at index 0, yields
            // the first 20 characters, which is in range because the text is over 20 long here.
            if (starPos2 < 0) {
                // Fewer than two marks: the text before the one mark, else the first 20
                // characters.
                result = content.substring(0, starPos1 > 0 ? starPos1 : 20);
            } else if (starPos2 <= 20) {
                // Both marks lie within the first 21 characters, so the text up to the second mark
                // is kept; marks at 8 and 14 give the first 14 characters.
                result = content.substring(0, starPos2);
            } else {
                // The second mark lies past index 20, so the segment between the two marks is
                // tried. Marks at 25 and 40 give the 14 characters at indexes 26 to 39.
                result = content.substring(starPos1 + 1,starPos2);
                // A middle segment of 20 or more characters gives way to the text before the first
                // mark. Marks at 5 and 45 give a 39-character segment, so the first 5 characters
                // are returned.
                if(result.length()>=20){
                    result = content.substring(0,starPos1);
                }
            }
        }
        return result;
    }
    
    // strips conjunction words from the index detail text
    public String FiltConjunction(String content) {
        // The words are string resources read on every call, so the active locale decides which
        // words are stripped.
        String danyin = getResources().getString(R.string.danyin);
        String dan = getResources().getString(R.string.dan);
        String erqie = getResources().getString(R.string.erqie);
        String bujin = getResources().getString(R.string.bujin);
        String suiran = getResources().getString(R.string.suiran);
        String er = getResources().getString(R.string.er);
        String kaolv = getResources().getString(R.string.kaolv);
        String result = content;
        Log.d(TAG, "=== before filtering" + result);
        // Each test checks the unmodified content, while each removal edits result, so removals
        // accumulate in this fixed order. Where one word's text contains another's, reordering
        // these blocks changes what is left.
        if (content.contains(danyin)) {
            result = Utils.replaceSpecialtyStr(result, danyin, "");
            Log.d(TAG, "===after filtering" + result);
        }
        if (content.contains(dan)) {
            result = Utils.replaceSpecialtyStr(result, dan, "");
            Log.d(TAG, "=== after filtering" + result);
        }
        if (content.contains(erqie)) {
            result = Utils.replaceSpecialtyStr(result, erqie, "");
            Log.d(TAG, "=== after filtering" + result);
        }
        if (content.contains(bujin)) {
            result = Utils.replaceSpecialtyStr(result, bujin, "");
            Log.d(TAG, "=== after filtering" + result);
        }
        if (content.contains(suiran)) {
            result = Utils.replaceSpecialtyStr(result, suiran, "");
            Log.d(TAG, "=== after filtering" + result);
        }
        if (content.contains(er)) {
            result = Utils.replaceSpecialtyStr(result, er, "");
            Log.d(TAG, "=== after filtering" + result);
        }
        if (content.contains(kaolv)) {
            result = Utils.replaceSpecialtyStr(result, kaolv, "");
            Log.d(TAG, "=== after filtering" + result);
        }

        return result;
    }
    
    /**
     * Serves one tile per entry of indexImages, binding position i to indexImages[i],
     * indexTitles[i] and the mIndexInfo list under keyIndexes[i]. The three arrays must therefore
     * keep equal length and matching order.
     */
    public class LifeIndexAdapter extends BaseAdapter{
        
        public LifeIndexAdapter(Context c) {
            // Writes the activity's mContext field, not a field of the adapter. onCreate passes
            // the activity itself, so getView inflates with the activity.
            mContext = c;
        }

        @Override
        public int getCount() {
            // Nine tiles; a shorter indexTitles or keyIndexes would throw
            // ArrayIndexOutOfBoundsException in getView.
            return indexImages.length;
        }

        @Override
        public Object getItem(int position) {
            // Items carry no data of their own; getView reads everything by position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Caches the four child views of one inflated tile in the view's tag, so a recycled view
         * skips the findViewById lookups.
         */
        class Holder {
            ImageView mIndexImage;
            TextView mIndexTitle;
            TextView mIndexValue;
            TextView mIndexDetail;
        }
   
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Only a fresh view is inflated and given a Holder; a recycled convertView already
            // carries the Holder set in this branch.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.life_index_info, null);
                holder = new Holder();
                holder.mIndexImage = (ImageView) convertView
                        .findViewById(R.id.index_image);
                holder.mIndexTitle = (TextView) convertView
                        .findViewById(R.id.index_title);
                holder.mIndexValue = (TextView) convertView
                        .findViewById(R.id.index_value);
                holder.mIndexDetail = (TextView) convertView
                        .findViewById(R.id.index_detail);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
  
            // Icon and title are set on every call, because a recycled view still shows the values
            // of its previous position.
            holder.mIndexImage.setImageResource(indexImages[position]);
            holder.mIndexTitle.setText(indexTitles[position]);
            

            List<String> infoList = new ArrayList<String>();
            // mIndexInfo must hold a list for this key, with entry 0 as the shown value and entry
            // 1 as the detail text. A missing key leaves the tile's texts empty; a shorter list
            // throws here, outside any catch.
            infoList = mIndexInfo.get(keyIndexes[position]);
            if (infoList == null) {
                holder.mIndexValue.setText("");
                holder.mIndexDetail.setText("");
                return convertView;
            }
            Log.d(TAG, "indexTitles=====" + keyIndexes[position]);
            Log.d(TAG, "mIndexInfo=====" + mIndexInfo);
            Log.d(TAG, "infoList=====" + infoList);
            
            holder.mIndexValue.setText(infoList.get(0));
            // Shortening runs before conjunction filtering, so the 20-character cut is measured on
            // the unfiltered text and the shown detail can end up shorter still.
            holder.mIndexDetail.setText(FiltConjunction(FormatString(infoList.get(1))));
            
            return convertView;
        }        
    }
}
