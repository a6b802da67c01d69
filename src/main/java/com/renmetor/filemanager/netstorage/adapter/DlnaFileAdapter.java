/*
 * Shows the items of a browsed DLNA folder as list rows built from the row layout mLayoutId of
 * BaseListAdapter. getView picks the icon from UpnpUtil's audio, picture and video checks, and
 * treats an item that matches none of them as a folder. It badges items whose resource
 * NetDownloadContainer reports. For media items it shows the title without its extension, with the
 * size and extension underneath. refreshData refills the adapter's own list in place and triggers
 * a redraw.
 */
package com.renmetor.filemanager.netstorage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmetor.filemanager.R;
import com.renmetor.filemanager.adapter.BaseListAdapter;
import com.renmetor.filemanager.netstorage.network.Item;
import com.renmetor.filemanager.netstorage.network.UpnpUtil;
import com.renmetor.filemanager.netstorage.util.NetDownloadContainer;
import com.renmetor.filemanager.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DlnaFileAdapter extends BaseListAdapter {
	private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	private LayoutInflater mInflater;
	private Context mContext = null;
	/**
	 * Owned by the adapter. refreshData copies elements into it and never keeps the caller's list.
	 */
	private List<Item> contentItem = new ArrayList<Item>();
	private static final String TAG = DlnaFileAdapter.class.getSimpleName();

	@SuppressWarnings("deprecation")
	public DlnaFileAdapter(Context context) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
	}

	// 清空
	public void clear() {
		if (contentItem != null) {
			contentItem.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		if (contentItem == null) {
			return 0;
		}
		return contentItem.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end returns the last item instead.
		if (position >= contentItem.size())
			return contentItem.get(contentItem.size() - 1);
		return contentItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View _view = convertView;
		
		if (_view == null || _view.getTag() == null) {
			_view = mInflater.inflate(mLayoutId, parent, false);
			holder = new ViewHolder(_view);
			_view.setTag(holder);
		} else {
			holder = (ViewHolder) _view.getTag();
		}

		Item _item = (Item) getItem(position);
		if (null != _item) {
			// Optional views are null-checked because findViewById returns null when the inflated
			// layout lacks them.
			if(null != holder.mImageStatus){
				if(NetDownloadContainer.getInstance().hasDownloadItem(_item.getRes())) {
					holder.mImageStatus.setImageResource(R.drawable.ic_filemanager_download);
					holder.mImageStatus.setVisibility(View.VISIBLE);
				} else {
					holder.mImageStatus.setVisibility(View.GONE);
				}
			}

			// -1: not of that kind, 1: a recognised item of that kind
			int _audioType = UpnpUtil.isAudioItem(_item);
			int _videoType = UpnpUtil.isVideoItem(_item);
			int _pictureType = UpnpUtil.isPictureItem(_item);

			// Play is the default action icon; the folder branch below switches it to the jump
			// icon.
			if(null != holder.mImageAction){
				holder.mImageAction.setImageResource(R.drawable.ic_filemanager_play);
			}			
			// Audio is tested before picture and video, so an item matched by several checks gets
			// the first match's icon. Any value other than -1 and 1 shows the unknown-file icon.
			if (_audioType != -1) {
				if(_audioType == 1)
				{
					holder.ivIcon.setBackgroundResource(R.drawable.ic_file_music_small);
				}
				else{
					holder.ivIcon.setBackgroundResource(R.drawable.ic_file_unknown_small);
				}
			}else if(_pictureType != -1){
				if(_pictureType == 1)
				{
					holder.ivIcon.setBackgroundResource(R.drawable.ic_file_photo_small);
				}
				else{
					holder.ivIcon.setBackgroundResource(R.drawable.ic_file_unknown_small);
				}
			}else if(_videoType != -1){
				if(_videoType == 1)
				{
					holder.ivIcon.setBackgroundResource(R.drawable.ic_file_movie_small);
				}
				else{
					holder.ivIcon.setBackgroundResource(R.drawable.ic_file_unknown_small);
				}
			} else {
				// An item matching none of the three media checks is shown as a folder.
				holder.ivIcon.setBackgroundResource(R.drawable.ic_file_folder_small);
				if(null != holder.mImageAction){
					holder.mImageAction.setImageResource(R.drawable.ic_filemanager_jump);
				}
			}
			String _textStr = _item.getTitle();
			if (_audioType == -1
					&& _videoType == -1
					&& _pictureType == -1) {
				if(null != holder.tvType){
					holder.tvType.setText("");
				}
			} else {
				if(null != holder.tvType){
					// For example, title "song.mp3" shows the name "song" and the description
					// "<size>/mp3". A title with no dot keeps its full name and gets no "/ext".
					// The extension is cut only when the row has a description view.
					int _index = _textStr.lastIndexOf(".");
					if (_index != -1) {
						_textStr = _textStr.substring(0, _index);
					}
					String _index2_str = "";
					if (_index != -1) {
						_index2_str = "/" + _item.getTitle().substring(_index + 1);
					}
					String _vvv = FileUtils.convertStorage(_item.getSize(), mContext)
							+  _index2_str		;
					holder.tvType.setText(_vvv);
				}
			}
			holder.tvName.setText(_textStr);
		}
		return _view;

	}

	@Override
	public void refreshData(ArrayList contentList) {
		// The list is cleared first, so a null argument leaves the adapter empty.
		contentItem.clear();
		if (null != contentList) {
			// Unchecked conversion: the elements are assumed to be Items, as getView casts them.
			ArrayList<Item> _list = contentList;
			contentItem.addAll(_list);
		}
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		ImageView mImageAction;
		ImageView mImageStatus;
		TextView tvType;

		public ViewHolder(View view) {
			ivIcon = (ImageView) view.findViewById(R.id.image_type);
			tvName = (TextView) view.findViewById(R.id.text_name);
			mImageAction = (ImageView) view.findViewById(R.id.image_cation);
			mImageStatus = (ImageView) view.findViewById(R.id.image_status);
			tvType = (TextView) view.findViewById(R.id.text_description);
	 	}
	}

}
