/*
 * Lays out a list of DLNA devices in rows of three cells for a GalleryView. getCount reports rows,
 * not devices, and getView maps row n to devices 3n, 3n+1 and 3n+2. A cell with no device is made
 * invisible, and tapping a filled cell passes its Device to GalleryView.layoutClick. refreshData
 * swaps in a new list and redraws.
 */
package com.renmetor.filemanager.netstorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.filemanager.R;
import com.renmetor.filemanager.widget.GalleryView;

import java.util.List;

import org.cybergarage.upnp.Device;

public class DlnaDeviceAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<Device> mdevices=null;
	private GalleryView mgv=null;
	private Context mContext = null;
	
	public DlnaDeviceAdapter(GalleryView gv, Context context, List<Device> devices){
		mgv=gv;
		mInflater = LayoutInflater.from(context);
		mdevices = devices;
		mContext = context;
	}
	
	public void refreshData(List<Device> devices)
	{
		mdevices = devices;
		notifyDataSetChanged();
	}	

	// each row shows up to three devices
	@Override
	public int getCount() {
		if (mdevices == null)
		{
			return 0;
		}
		// Rounds size/3 up: 7 devices give 7/3 = 2 plus 1, so 3 rows; 6 devices give exactly 2
		// rows.
		int _all = mdevices.size();
		if (_all%3 == 0)
		{
			return (_all/3) ;
		}
		return (_all/3)+1;
	}
	
	/**
	 * Counts devices, while getCount counts rows of three.
	 */
	public int getAllCount()
	{
		return null == mdevices ? 0 : mdevices.size();
	}

	@Override
	public Object getItem(int position) {
		// Takes a device index, not a row index. An index past the end gives null, which getView
		// uses to hide the trailing cells of the last row.
		return position < mdevices.size()&& position >= 0 ? mdevices.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		ViewHolder holder = null;
		View _view = convertView;
		// A recycled view without a holder tag cannot be reused, so a fresh row is inflated.
		if (_view == null || _view.getTag() == null){
			_view = mInflater.inflate(R.layout.netstorage_net_device_item_3, null);
			holder = new ViewHolder(_view);
			_view.setTag(holder);
		} else{
			holder = (ViewHolder) _view.getTag();
		}
		
		// For row 2 this reads device 6, then 7 and 8 below. With 7 devices, the second and third
		// cells get null and are hidden.
		final Device _device = (Device)getItem(position*3);
		if(null != _device){
			holder.mLayout1.setVisibility(View.VISIBLE);
			holder.mIcon1.setBackgroundResource(R.drawable.ic_filemanager_remote_small_dlna);
			String _name = _device.getFriendlyName();
			// Friendly names longer than 12 characters are cut to their first 12.
			if (_name != null && _name.length()>12)
			{
				_name = _name.substring(0, 12);
			}
			holder.mName1.setText(_name);
			// The cell's tag holds the device's overall index in the list, not the row position.
			holder.mLayout1.setTag(position*3);
			// A new listener is set on every bind and captures the device now shown, so a recycled
			// cell reports its current device.
			holder.mLayout1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mgv.layoutClick(_device);
				}
			});
		}else {
			// INVISIBLE rather than GONE keeps the empty cell's space, so the remaining cells stay
			// in their columns.
			holder.mLayout1.setVisibility(View.INVISIBLE);
		}
		
		final Device _device2 = (Device)getItem(position*3+1);
		if(null != _device2){
			holder.mLayout2.setVisibility(View.VISIBLE);
			holder.mIcon2.setBackgroundResource(R.drawable.ic_filemanager_remote_small_dlna);
			String _name = _device2.getFriendlyName();
			if (_name != null && _name.length()>12)
			{
				_name = _name.substring(0, 12);
			}
			holder.mName2.setText(_name);
			holder.mLayout2.setTag(position*3+1);
			holder.mLayout2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mgv.layoutClick(_device2);
				}
			});
		}else {
			holder.mLayout2.setVisibility(View.INVISIBLE);
		}
		
		final Device _device3 = (Device)getItem(position*3+2);
		if(null != _device3){
			holder.mLayout3.setVisibility(View.VISIBLE);
			holder.mIcon3.setBackgroundResource(R.drawable.ic_filemanager_remote_small_dlna);
			String _name = _device3.getFriendlyName();
			if (_name != null && _name.length()>12)
			{
				_name = _name.substring(0, 12);
			}
			holder.mName3.setText(_name);
			holder.mLayout3.setTag(position*3+2);
			holder.mLayout3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mgv.layoutClick(_device3);
				}
			});
		}else {
			holder.mLayout3.setVisibility(View.INVISIBLE);
		}

		return _view;
	}
	
	/**
	 * Caches the three cells of one row, each with a clickable layout, an icon and a name.
	 */
	static class ViewHolder {
		View mLayout1;
		View mLayout2;
		View mLayout3;

		ImageView mIcon1;
		ImageView mIcon2;
		ImageView mIcon3;
		
		TextView mName1;
		TextView mName2;
		TextView mName3;

        public ViewHolder(View view) {
        	mLayout1 = view.findViewById(R.id.layout_1);
        	mLayout2 = view.findViewById(R.id.layout_2);
        	mLayout3 = view.findViewById(R.id.layout_3);

        	mIcon1 = (ImageView) view.findViewById(R.id.net_device_icon_1);
        	mIcon2 = (ImageView) view.findViewById(R.id.net_device_icon_2);
        	mIcon3 = (ImageView) view.findViewById(R.id.net_device_icon_3);
        	
        	mName1 = (TextView) view.findViewById(R.id.net_device_name_1);
        	mName2 = (TextView) view.findViewById(R.id.net_device_name_2);
        	mName3 = (TextView) view.findViewById(R.id.net_device_name_3);
        }
    }
}
