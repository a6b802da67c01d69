/*
 * A three-level location picker (province, city, and a third level the code calls country and
 * stores as area), driven by D-pad keys, hover and clicks. onResume makes the three current-value
 * buttons focusable, wires their listeners, turns the saved names from ConfigManager into three
 * indices into CityDataManager's lists, and focuses the province button. Those indices are the
 * shared state: up and down move the index of whichever button has focus, wrapping at both ends,
 * and reset the levels below it. Left and right move focus between levels. Confirm or back stores
 * the chosen names only if they changed, broadcasts the update and tells the ChooseListener.
 */
package com.renmetor.superlauncher.weather;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnHoverListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renmetor.superlauncher.weather.model.CityDataManager;
import com.renmetor.superlauncher.weather.model.ConfigManager;
import com.renmetor.superlauncher.weather.service.UpdateService;
import com.renmetor.superlauncher.weather.util.Utils;
import com.renmetor.superlauncher.weather.widget.ShaderTextView;

public class ChooseCityFragment extends Fragment {
	private static final String TAG = "ChooseCityFragment";

	private LinearLayout mProvinceList = null;
	private LinearLayout mCityList = null;
	private LinearLayout mCountryList = null;
	private Button mCurrProvince = null;
	private Button mCurrCity = null;
	private Button mCurrCountry = null;
	private ShaderTextView mPrevProvince = null;
	private ShaderTextView mNextProvince = null;
	private ShaderTextView mPrevCity = null;
	private ShaderTextView mNextCity = null;
	private ShaderTextView mPrevCountry = null;
	private ShaderTextView mNextCountry = null;
	
	/**
	 * Each index starts at -1, meaning no selection, and -1 is also kept when a lookup in
	 * updateSpinnerText fails; saveLocationInfo refuses to save while the province or city index
	 * is negative. The city index counts within the chosen province, and the country index within
	 * the chosen city.
	 */
	private int mProvinceIndex = -1;
	private int mCityIndex = -1;
	private int mCountryIndex = -1;
	
	/**
	 * May stay null; a confirm then still saves the location but nobody is told.
	 */
	private ChooseListener mListener = null;
	
	/**
	 * The city data is loaded here (the bundled copy until the server's has come), as the update
	 * service may not have run yet; the views are bound in onCreateView and wired up in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only this call passes a context; every other use in the class takes the no-argument
		// getInstance().
		CityDataManager.getInstance(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View fragmentView = inflater.inflate(R.layout.config_location, container, false);
	    
		// Only the views are bound here; listeners and texts are set in onResume, which runs after
		// this.
		mProvinceList = (LinearLayout)fragmentView.findViewById(R.id.province_list);
		mCityList = (LinearLayout)fragmentView.findViewById(R.id.city_list);
		mCountryList = (LinearLayout)fragmentView.findViewById(R.id.country_list);
		
		mPrevProvince = (ShaderTextView)fragmentView.findViewById(R.id.province_prev_text);
		mCurrProvince = (Button)fragmentView.findViewById(R.id.province_current_text);
		mNextProvince = (ShaderTextView)fragmentView.findViewById(R.id.province_next_text);
		
		mPrevCity= (ShaderTextView)fragmentView.findViewById(R.id.city_prev_text);
		mCurrCity= (Button)fragmentView.findViewById(R.id.city_current_text);
		mNextCity= (ShaderTextView)fragmentView.findViewById(R.id.city_next_text);
		
		mPrevCountry = (ShaderTextView)fragmentView.findViewById(R.id.country_prev_text);
		mCurrCountry = (Button)fragmentView.findViewById(R.id.country_current_text);
		mNextCountry = (ShaderTextView)fragmentView.findViewById(R.id.country_next_text);
		
		return fragmentView;
	}
	
	/**
	 * Each level gets the same wiring: hover-enter takes focus and shows arrows only on that
	 * level, a click on the current button confirms, a focus change recolours and shows or hides
	 * the arrows, and the prev and next arrows act as up and down. Runs on every onResume,
	 * replacing the listeners set before.
	 */
	private void updateSpinnerListeners(){
		Log.d(TAG, "=======updateSpinnerListeners called");
		mCurrProvince.setOnHoverListener(new OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent event) {
				switch (event.getAction()) {
				// The three explicit updates hide the other levels' arrows even when requestFocus
				// causes no focus change and so fires no focus listener.
				case MotionEvent.ACTION_HOVER_ENTER:
					Log.d(TAG, "==== the province gets focus, the others lost focus.");
					mCurrProvince.requestFocus();
					updateProvinceView(true);
					updateCityView(false);
					updateCountryView(false);
					break;
				case MotionEvent.ACTION_HOVER_EXIT:
				default:
					break;
				}
				// Returning false leaves the hover event to the button's own handling.
				return false;
			}
		});
		
		mCurrProvince.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "====province button clicked");
				onKeyConfirm();
			}
		});
		
		// Fires on both gain and loss, so the arrows of this level appear and disappear with its
		// focus.
		mCurrProvince.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setChooseTextColor(mCurrProvince);
				updateProvinceView(hasFocus);
			}
		});
		
		// onKeyUp acts on whichever current button holds focus, not on this arrow's level as such;
		// previous maps to up (index minus one).
		mPrevProvince.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "==== click the Preprovince");
				onKeyUp();
			}
		});
		
		// Next maps to down (index plus one), again on the focused level.
		mNextProvince.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "==== click the Nextprovince");
				onKeyDown();
			}
		});
		
		mCurrCity.setOnHoverListener(new OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_HOVER_ENTER:
					Log.d(TAG, "==== the city gets focus, the others lost focus.");
					mCurrCity.requestFocus();
					updateProvinceView(false);
					updateCityView(true);
					updateCountryView(false);
					break;
				case MotionEvent.ACTION_HOVER_EXIT:
				default:
					break;
				}
				return false;
			}
		});
		
		mCurrCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "====city button clicked");
				onKeyConfirm();
			}
		});
		
		mCurrCity.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setChooseTextColor(mCurrCity);
				updateCityView(hasFocus);
			}
		});
		
		mPrevCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "==== click the Precity");
				onKeyUp();
			}
		});
		
		mNextCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "==== click the Nextcity");		
				onKeyDown();
			}
		});
		
		mCurrCountry.setOnHoverListener(new OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_HOVER_ENTER:
					Log.d(TAG, "==== the country gets focus, the others lost focus.");
					mCurrCountry.requestFocus();
					updateProvinceView(false);
					updateCityView(false);
					updateCountryView(true);
					break;
				case MotionEvent.ACTION_HOVER_EXIT:
				default:
					break;
				}
				return false;
			}
		});
		
		mCurrCountry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "====country button clicked");
				onKeyConfirm();
			}
		});
		
		mCurrCountry.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setChooseTextColor(mCurrCountry);
				updateCountryView(hasFocus);
			}
		});
		
		mPrevCountry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "==== click the Precountry");
				onKeyUp();
			}
		});
		
		mNextCountry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "==== click the Nextcountry");
				onKeyDown();
			}
		});
	}

	/**
	 * Showing the arrows refreshes their labels from mProvinceIndex first; hiding leaves the
	 * labels stale, which is harmless because they are rebuilt on the next show.
	 */
	private void updateProvinceView(boolean focus){
		if (focus) {
			mPrevProvince.setVisibility(View.VISIBLE);
			mNextProvince.setVisibility(View.VISIBLE);
			setProvinceText();
			mCurrProvince.setBackgroundResource(R.drawable.item_list_block);
		} else {
			mPrevProvince.setVisibility(View.INVISIBLE);
			mNextProvince.setVisibility(View.INVISIBLE);
			mCurrProvince.setBackgroundResource(R.drawable.item_list_non);
		}
	}


	private void updateCityView(boolean focus){
		if (focus) {
			mPrevCity.setVisibility(View.VISIBLE);
			mNextCity.setVisibility(View.VISIBLE);
			setCityText();
			mCurrCity.setBackgroundResource(R.drawable.item_list_block);
		} else {
			mPrevCity.setVisibility(View.INVISIBLE);
			mNextCity.setVisibility(View.INVISIBLE);
			mCurrCity.setBackgroundResource(R.drawable.item_list_non);
		}
	}
	
	private void updateCountryView(boolean focus){
		if (focus) {
			mPrevCountry.setVisibility(View.VISIBLE);
			mNextCountry.setVisibility(View.VISIBLE);
			setCountryText();
			mCurrCountry.setBackgroundResource(R.drawable.item_list_block);
		} else {
			mPrevCountry.setVisibility(View.INVISIBLE);
			mNextCountry.setVisibility(View.INVISIBLE);
			mCurrCountry.setBackgroundResource(R.drawable.item_list_non);
		}
	}
	
	/**
	 * Treats the province list as a ring. With 5 provinces, index 0 shows previous 4 and next 1,
	 * and index 4 shows previous 3 and next 0. The current label is only overwritten when the
	 * lookup is non-empty, so an index with no entry keeps the old text.
	 */
	private void setProvinceText(){
		int provinceCnt = CityDataManager.getInstance().getProvinceCount();
		String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
		if (!TextUtils.isEmpty(province)) {
			mCurrProvince.setText(province);
		}
		if (mProvinceIndex > 0 && provinceCnt > 1) {
			String prevProvince = CityDataManager.getInstance().getProvince(mProvinceIndex - 1);
			if (!TextUtils.isEmpty(prevProvince)) {
				mPrevProvince.setText(prevProvince);
			}
		} 
		else if(mProvinceIndex == 0 && provinceCnt > 1){
			String lastProvince = CityDataManager.getInstance().getProvince(provinceCnt -1);
			mPrevProvince.setText(lastProvince);
		}
		else {
			mPrevProvince.setText("");
		}
		if (provinceCnt > 1 && mProvinceIndex + 1 < provinceCnt) {
			String nextProvince = CityDataManager.getInstance().getProvince(mProvinceIndex + 1);
			if (!TextUtils.isEmpty(nextProvince)) {
				mNextProvince.setText(nextProvince);
			}
		} 
		else if(mProvinceIndex ==provinceCnt -1){
			String firstProvince = CityDataManager.getInstance().getProvince(0);
			mNextProvince.setText(firstProvince);
		}
		else {
			mNextProvince.setText("");
		}
	}
	
	/**
	 * Same ring over the cities of the province at mProvinceIndex, but wrapping needs more than
	 * one city. With 3 cities, index 2 shows previous 1 and next 0; with a single city both arrow
	 * labels are blank. An empty neighbour name clears its label.
	 */
	private void setCityText(){
		String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
		String city = CityDataManager.getInstance().getCityByProvince(province, mCityIndex);
		int cityCnt = CityDataManager.getInstance().getCityCountByProvince(province);
		if (!TextUtils.isEmpty(city)) {
			mCurrCity.setText(city);
		}

		if (mCityIndex > 0 && cityCnt > 1) {
			String prevCity = CityDataManager.getInstance().getCityByProvince(province, mCityIndex - 1);
			if (!TextUtils.isEmpty(prevCity)) {
				mPrevCity.setText(prevCity);
			}
			else{
				mPrevCity.setText("");
			}
		} 
		else if(mCityIndex == 0 && cityCnt > 1){
			String lastCity = CityDataManager.getInstance().getCityByProvince(province, cityCnt -1);
			mPrevCity.setText(lastCity);
		}
		else {
			mPrevCity.setText("");
		}
        
		if (cityCnt > 1 && mCityIndex + 1 < cityCnt) {
			String nextCity = CityDataManager.getInstance().getCityByProvince(province, mCityIndex + 1);
			if (!TextUtils.isEmpty(nextCity)) {
				mNextCity.setText(nextCity);
			}
			else{
				mNextCity.setText("");
			}
		} 
		else if (mCityIndex == cityCnt - 1 && cityCnt > 1) {
			String firstCity = CityDataManager.getInstance().getCityByProvince(province, 0);
			mNextCity.setText(firstCity);
		}
		else{
			mNextCity.setText("");
		}
	}

	/**
	 * Same ring again for the third level, keyed by the province and city names resolved from the
	 * two upper indices; with one entry both arrow labels are blank.
	 */
	private void setCountryText(){
		String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
		String city = CityDataManager.getInstance().getCityByProvince(province, mCityIndex);
		String country = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, mCountryIndex);
		int countryCnt = CityDataManager.getInstance().getCountryCountByProvinceAndCity(province, city);
		
		if (!TextUtils.isEmpty(country)) {
			mCurrCountry.setText(country);
		}
		
		if (mCountryIndex > 0 && countryCnt > 1) {
			String prevCountry = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, mCountryIndex - 1);
			if (!TextUtils.isEmpty(prevCountry)) {
				mPrevCountry.setText(prevCountry);
			}
		} 
		else if (mCountryIndex == 0 && countryCnt > 1) {
			String lastCounty = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, countryCnt -1);
			mPrevCountry.setText(lastCounty);
		}
		else {
			mPrevCountry.setText("");
		}
        
		if (countryCnt > 1 && mCountryIndex + 1 < countryCnt) {
			String nextCountry = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, mCountryIndex + 1);
			if (!TextUtils.isEmpty(nextCountry)) {
				mNextCountry.setText(nextCountry);
			}
		} 
		else if (mCountryIndex == countryCnt -1 && countryCnt > 1) {
			String firstCountry = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, 0);
			mNextCountry.setText(firstCountry);
		}
		else{
			mNextCountry.setText("");
		}
	}
	
	/**
	 * Maps the saved names to indices and shows them. If any of the three collections is empty it
	 * returns at once, leaving the indices and focus as they were. When the saved province and
	 * city are not both found, every level falls back to its first entry. For example, a saved
	 * city missing from its province's list gives city index -1, so the province is reset to index
	 * 0 even if the saved one exists.
	 */
	private void updateSpinnerText() {
		Log.d(TAG, "=======updateSpinnerText called");
		if (CityDataManager.getInstance().getProvinceCount() == 0
				|| CityDataManager.getInstance().getCityMapCount() == 0
				|| CityDataManager.getInstance().getCountryMapCount() == 0) {
			return;
		}
		String province = ConfigManager.getInstance(getActivity()).getProvince();
		String city = ConfigManager.getInstance(getActivity()).getCity();
		String country = ConfigManager.getInstance(getActivity()).getArea();
		dump(province, city, country);
		mProvinceIndex = CityDataManager.getInstance().getProvinceIndex(province);
		mCityIndex = CityDataManager.getInstance().getCityIndex(province, city);
		mCountryIndex = CityDataManager.getInstance().getCountryIndex(province, city, country);
		
		if (mProvinceIndex != -1 && mCityIndex != -1) {
			mCurrProvince.setText(province);
			mCurrCity.setText(city);
			// The third level is optional: a location saved with no area is still shown, with the
			// third row hidden.
			if (mCountryIndex != -1) {
				mCurrCountry.setText(country);
				mCountryList.setVisibility(View.VISIBLE);
			} else {
				mCountryList.setVisibility(View.INVISIBLE);
			}
		} else {
			province = CityDataManager.getInstance().getProvince(0);
			if (!TextUtils.isEmpty(province)) {
				mProvinceIndex = 0;
				mCurrProvince.setText(province);
			} else {
				mProvinceIndex = -1;
			}
			
			city = CityDataManager.getInstance().getCityByProvince(province, 0);
			if (!TextUtils.isEmpty(city)) {
				mCityIndex = 0;
				mCurrCity.setText(city);
			} else {
				mCityIndex = -1;
			}

			country = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, 0);
			if (!TextUtils.isEmpty(country)) {
				mCountryIndex = 0;
				mCurrCountry.setText(country);
				mCountryList.setVisibility(View.VISIBLE);
			} else {
				mCountryIndex = -1;
				mCountryList.setVisibility(View.INVISIBLE);
			}
		}
		// If focus actually moves here, the province focus listener shows its arrows, highlights
		// it and sets the text colours.
		mCurrProvince.requestFocus();
	}
	
	/**
	 * Set this before the user can confirm, or the result is saved without anyone being notified.
	 */
	public void setListener(ChooseListener listener) {
		mListener = listener;
	}
	
	@Override
	public void onResume(){
		// Order matters: the buttons must be focusable before updateSpinnerText requests focus,
		// and the listeners must be in place so that focus change reaches them. setProvinceText
		// comes after the indices are loaded so the arrow labels match even if the province
		// already had focus. Direction 0 is passed for every previous arrow and 1 for every next
		// arrow.
		super.onResume();
		setFocusable(true);
		updateSpinnerListeners();
		updateSpinnerText();
		setProvinceText();
		setPreAndNextColor(mPrevProvince, 0);
		setPreAndNextColor(mNextProvince, 1);
		setPreAndNextColor(mPrevCity, 0);
		setPreAndNextColor(mNextCity, 1);
		setPreAndNextColor(mPrevCountry, 0);
		setPreAndNextColor(mNextCountry, 1);
	}
	
	/**
	 * Also focusable in touch mode, since requestFocus does nothing for a view that is not
	 * focusable in touch mode while the device is in touch mode.
	 */
	private void setFocusable(boolean focus){
		mCurrProvince.setFocusableInTouchMode(focus);
		mCurrProvince.setFocusable(focus);
		
		mCurrCity.setFocusableInTouchMode(focus);
		mCurrCity.setFocusable(focus);
		
		mCurrCountry.setFocusableInTouchMode(focus);
		mCurrCountry.setFocusable(focus);
	}
	
	/**
	 * Not a Fragment callback, so key events reach it only if the host passes them on. Returns
	 * true for back and the four D-pad directions and false for other keys, so the host can handle
	 * those. Back confirms exactly like a click on a current button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "======onKeyDown in ChooseCityFragment, keyCode:" + keyCode);
		boolean Handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			onKeyUp();
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			onKeyDown();
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			onKeyLeft();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			onKeyRight();
			break;
		default:
			Handled = false;
		}
		return Handled;
	}
	
	/**
	 * Up moves to the previous province and down to the next one, wrapping both ways; with 4
	 * provinces, up at 0 gives 3 and down at 3 gives 0. Up with index -1 changes nothing. With a
	 * single province both keys leave the index at 0 yet report a change. Only up and down are
	 * passed in; any other key code throws.
	 */
	private boolean updateAllTextInProvinceFocus(int keyCode){
		boolean changed = false;
		int provinceCnt = CityDataManager.getInstance().getProvinceCount();
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (mProvinceIndex > 0) {
				--mProvinceIndex;
			}else if(mProvinceIndex == 0){
				mProvinceIndex = provinceCnt - 1;
			}else{
				break;
			}
			changed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (provinceCnt > 1 && mProvinceIndex + 1 < provinceCnt) {
				++mProvinceIndex;
			}
			else if(mProvinceIndex == provinceCnt - 1){
				mProvinceIndex = 0;
			}
			else{
				break;
			}
			changed = true;
			break;
		default:
			throw new IllegalArgumentException();
		}

		// A new province resets the city and the third level to their first entries; only the
		// current labels below are updated, because their arrows are hidden while the province has
		// focus.
		if (changed) {
			mCityIndex = 0;
			mCountryIndex = 0;
			String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
			String city = CityDataManager.getInstance().getCityByProvince(province, mCityIndex);
			String country = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, mCountryIndex);
			setProvinceText();
			// The city label is set even when the lookup is empty, unlike the country label below.
			mCurrCity.setText(city);

			// No third level for this city: index -1 and the row is hidden, which also stops
			// onKeyRight from moving focus into it.
			if (TextUtils.isEmpty(country)) {
				mCountryIndex = -1;
				mCountryList.setVisibility(View.INVISIBLE);
			} else {
				mCurrCountry.setText(country);
				mCountryList.setVisibility(View.VISIBLE);
			}
		}
		return changed;
	}

	/**
	 * Same stepping as the province version within the current province's cities, resetting only
	 * the third level. setCityText refreshes the arrows too, since the city row has focus.
	 */
	private boolean updateAllTextInCityFocus(int keyCode) {
		boolean changed = false;
		String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
		int cityCnt = CityDataManager.getInstance().getCityCountByProvince(province);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (mCityIndex > 0) {
				--mCityIndex;
			} else if(mCityIndex == 0){
				mCityIndex = cityCnt - 1;
			}
			else{
				break;
			}
			changed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (cityCnt > 1 && mCityIndex + 1 < cityCnt) {
				++mCityIndex;
			} else if(mCityIndex == cityCnt - 1){
				mCityIndex = 0;
			}
			else{
				break;
			}
			changed = true;
			break;
		default:
			throw new IllegalArgumentException();
		}
		if (changed) {
			mCountryIndex = 0;
			String city = CityDataManager.getInstance().getCityByProvince(province, mCityIndex);
			String country = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, mCountryIndex);
			dump(province, city, country);
			setCityText();
			if (TextUtils.isEmpty(country)) {
				mCountryIndex = -1;
				mCountryList.setVisibility(View.INVISIBLE);
			} else {
				mCurrCountry.setText(country);
				mCountryList.setVisibility(View.VISIBLE);
			}
		}
		return changed;
	}

	/**
	 * Steps within the third level of the current city; no level lies below it, so only its own
	 * labels are redrawn.
	 */
	private boolean updateAllTextInCountryFocus(int keyCode) {
		boolean changed = false;
		String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
		String city = CityDataManager.getInstance().getCityByProvince(province, mCityIndex);
		int countryCnt = CityDataManager.getInstance().getCountryCountByProvinceAndCity(province, city);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if (mCountryIndex > 0) {
				--mCountryIndex;
			}else if(mCountryIndex == 0){
				mCountryIndex = countryCnt - 1;
			}
			else{
				break;
			}
			changed = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (countryCnt > 1 && mCountryIndex + 1 < countryCnt) {
				++mCountryIndex;
			}else if(mCountryIndex == countryCnt - 1){
				mCountryIndex = 0;
			}
			else{
				break;
			}
			changed = true;
			break;
		default:
			throw new IllegalArgumentException();
		}
		if (changed) {
			setCountryText();
		}
		return changed;
	}
	
	/**
	 * Acts on the focused current button; if none of the three has focus, the key does nothing.
	 */
	private void onKeyDown() {
		if (mCurrProvince.isFocused()) {
			updateAllTextInProvinceFocus(KeyEvent.KEYCODE_DPAD_DOWN);			
		}
		else if(mCurrCity.isFocused()){
			updateAllTextInCityFocus(KeyEvent.KEYCODE_DPAD_DOWN);	
		}
		else if(mCurrCountry.isFocused()){
			updateAllTextInCountryFocus(KeyEvent.KEYCODE_DPAD_DOWN);
		}
	}
	
	private void onKeyUp() {
		if(mCurrProvince.isFocused()){
			updateAllTextInProvinceFocus(KeyEvent.KEYCODE_DPAD_UP);			
		}
		else if(mCurrCity.isFocused()){
			updateAllTextInCityFocus(KeyEvent.KEYCODE_DPAD_UP);
		}
		else if(mCurrCountry.isFocused()){
			updateAllTextInCountryFocus(KeyEvent.KEYCODE_DPAD_UP);
		}
	}
	
	/**
	 * Moves focus one level left; on the province, nothing happens.
	 */
	private void onKeyLeft() {
		if (!mCurrProvince.isFocused()) {
			if(mCurrCity.isFocused()){
				mCurrProvince.requestFocus();
			}
			else if(mCurrCountry.isFocused()){
				mCurrCity.requestFocus();
			}
		}
	}

	/**
	 * The third level only takes focus while its row is shown; isShown is false once mCountryList
	 * is INVISIBLE.
	 */
	private void onKeyRight() {
		if (mCurrProvince.isFocused()) {
			mCurrCity.requestFocus();
		} else if (mCurrCity.isFocused() && mCurrCountry.isShown()) {
			mCurrCountry.requestFocus();
		} else if (mCurrCountry.isFocused()) {
			//do nothing
		}
	}
	
	private void onKeyConfirm(){
		onItemConfirmed();
	}

	public void onBackPressed(){
		onItemConfirmed();
	}
	
	/**
	 * The broadcast and the saveWeatherUpdateAfterCityUpdate(false) call happen only when a new
	 * location was stored; the listener is told either way.
	 */
	private void onItemConfirmed(){
		Log.d(TAG, "====onItemConfirmed, listener:" + mListener);
		boolean isUpdated = saveLocationInfo();
		if (isUpdated){
			UpdateService.sendUpdateCityBroadcast(getActivity());
			ConfigManager.getInstance(getActivity()).saveWeatherUpdateAfterCityUpdate(false);
		}
		if(mListener != null){
			mListener.onItemConfirmed(isUpdated);
		}
	}
	
	/**
	 * Returns true only when the resolved names differ from the stored ones and province and city
	 * are non-empty. The location key joins the names with underscores: province A, city B, area C
	 * gives "A_B_C". Without a third level it gives "A_B", and the area is stored as an empty
	 * string.
	 */
	private boolean saveLocationInfo() {
		boolean isSaved = false;
		if (mProvinceIndex < 0 || mCityIndex < 0) {
			return false;
		}		
		String province = CityDataManager.getInstance().getProvince(mProvinceIndex);
		String city = CityDataManager.getInstance().getCityByProvince(province, mCityIndex);
		String country = CityDataManager.getInstance().getCountryByProvinceAndCity(province, city, mCountryIndex);
		
		String originProvince = ConfigManager.getInstance(getActivity()).getProvince();
		String originCity = ConfigManager.getInstance(getActivity()).getCity();
		String originCountry = ConfigManager.getInstance(getActivity()).getArea();
		
		// Each name is compared with Utils.isEqual against what ConfigManager holds, so confirming
		// an unchanged choice writes nothing.
		boolean isNotChange = Utils.isEqual(province, originProvince) && Utils.isEqual(city, originCity) && Utils.isEqual(country, originCountry);
		if (!isNotChange && !TextUtils.isEmpty(province) && !TextUtils.isEmpty(city)) {
			ConfigManager.getInstance(getActivity()).setProvince(province);
			ConfigManager.getInstance(getActivity()).setCity(city);
			if (!TextUtils.isEmpty(country)) {
			    ConfigManager.getInstance(getActivity()).setArea(country);
				ConfigManager.getInstance(getActivity()).setLocation(province + "_" + city + "_" + country);
			} else {
				ConfigManager.getInstance(getActivity()).setArea("");
				ConfigManager.getInstance(getActivity()).setLocation(province + "_" + city);
			}
			isSaved = true;
		}
		return isSaved;
	}
	
	private void dump(String province, String city, String country){
		// Debug logging only.
		Log.d(TAG, "=======dump info, province:"+ province +", city:" + city + ", country:" + country);
	}
	
	/**
	 * Gives the passed button the current-text colour and the other two the default colour.
	 * hasFocus is not looked at, so the last focus event among the three buttons decides the
	 * colours.
	 */
	private void setChooseTextColor(View view){
		switch(view.getId()){
		case R.id.province_current_text:
			mCurrProvince.setTextColor(getActivity().getResources().getColor(R.color.spinner_curr_text_default));
			mCurrCity.setTextColor(getActivity().getResources().getColor(R.color.spinner_text_default));
			mCurrCountry.setTextColor(getActivity().getResources().getColor(R.color.spinner_text_default));
			break;
		case R.id.city_current_text:
			mCurrProvince.setTextColor(getActivity().getResources().getColor(R.color.spinner_text_default));
			mCurrCity.setTextColor(getActivity().getResources().getColor(R.color.spinner_curr_text_default));
			mCurrCountry.setTextColor(getActivity().getResources().getColor(R.color.spinner_text_default));
			break;
		case R.id.country_current_text:
			mCurrProvince.setTextColor(getActivity().getResources().getColor(R.color.spinner_text_default));
			mCurrCity.setTextColor(getActivity().getResources().getColor(R.color.spinner_text_default));
			mCurrCountry.setTextColor(getActivity().getResources().getColor(R.color.spinner_curr_text_default));
			break;
		default:
			break;
		}
	}
	
	/*set the color of previous or next text*/
	private void setPreAndNextColor(final ShaderTextView view, final int direction){
		// A height of 0 means the view has not been laid out yet. The direction is then applied
		// once after 200 ms on a Handler bound to the calling thread, with no further retry.
		if(view.getHeight()!= 0)
		{
			Log.d(TAG, "=======ShaderTextView no delay======");
			view.setDirection(direction);
		}
		else{
			final int delay = 200;
			new Handler().postDelayed(new Runnable() { 
	            public void run() { 
	            	Log.d(TAG, "=======ShaderTextView  delay "+delay+"======");
	            	view.setDirection(direction);
	            } 
	        }, delay); 
		}
	}
	
	/**
	 * isUpdated is true only when saveLocationInfo stored a new location.
	 */
	public interface ChooseListener{
		void onItemConfirmed(boolean isUpdated);
	}
	
}
