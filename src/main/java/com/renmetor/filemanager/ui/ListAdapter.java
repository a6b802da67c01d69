/*
 * Binds a list of FileTypeDeviceInfo tiles to grid cells, resolving each tile's resource ids into
 * a background, an icon, a label and a count text. The list is held by reference, so changes the
 * caller makes show up on the next getView. Cells are recycled through a ViewHolder stored as each
 * cell's tag.
 */
package com.renmetor.filemanager.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.filemanager.R;

import java.util.ArrayList;

public class ListAdapter extends BaseAdapter {
	private static final String TAG=ListAdapter.class.getName().toString();
	/**
	 * Replaced by the constructor's argument, which may be null; getCount treats null as empty.
	 */
	private ArrayList<FileTypeDeviceInfo> mFileTypeInfoList = new ArrayList<FileTypeDeviceInfo>();
	private LayoutInflater mInflater;
	/**
	 * Reassigned on every getView call and used only within that call.
	 */
	ViewHolder viewHolder;
	Context mContext;
	Resources mResources;

	static class ViewHolder {
		public View mBackgroundImg;
		public ImageView mImage;
		public TextView mText;
		public TextView mCount;
	}

	public ListAdapter(Activity activity, ArrayList<FileTypeDeviceInfo> list) {
		mContext=activity;
		mResources=mContext.getResources();
		mInflater =LayoutInflater.from(mContext);
		mFileTypeInfoList = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell is inflated and its child views are looked up once. A recycled cell takes the
		// holder from its tag, which avoids repeated findViewById calls. Because the cell is
		// inflated with no parent, the layout_ attributes on the item's root are not applied.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.file_type_device_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.mBackgroundImg= convertView.findViewById(R.id.file_type_item);
			viewHolder.mImage = (ImageView) convertView
					.findViewById(R.id.class_img);
			viewHolder.mText = (TextView) convertView
					.findViewById(R.id.class_text);
			viewHolder.mCount = (TextView) convertView
					.findViewById(R.id.class_count);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			viewHolder.mBackgroundImg.setBackgroundResource(mFileTypeInfoList.get(position)
					.getImageBg());
			viewHolder.mImage.setImageResource(mFileTypeInfoList.get(position)
					.getImageId());
			// Resources.getText keeps any styling in the string resource.
			CharSequence cs = mResources.getText(mFileTypeInfoList.get(position).getTextId());
			viewHolder.mText.setText(cs);
			viewHolder.mCount.setText(mFileTypeInfoList.get(position).getCount());
		} catch (Exception e) {

		}
		return convertView;
	}

	@Override
	public int getCount() {
		return (mFileTypeInfoList != null) ? mFileTypeInfoList.size() : 0;
	}

	@Override
	public FileTypeDeviceInfo getItem(int position) {
		// A position at or past the end returns null instead of throwing.
		return (position >= mFileTypeInfoList.size()) ? null : mFileTypeInfoList
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids follow positions.
		return position;
	}

}
