/*
 * Adapts the now-playing list held by the PlayLists singleton to list rows, each showing a display
 * name for its entry. A row turns blue when its path equals the path of the entry now playing,
 * unless highlight updating has been switched off. The adapter keeps its own reference to the list
 * and re-reads it only in the constructor and in notifyDataSetChanged, so that method must be
 * called after the list changes. getSelection returns the row index of the playing entry, and 0
 * when there is none.
 */
package com.renmetor.videoplayer.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.bean.VideoBean;
import com.renmetor.videoplayer.playlist.PlayLists;
import com.renmetor.videoplayer.utils.Utils;

import java.util.List;

/**
 * 播放列表适配器
 */
public class PlayListAdapter extends BaseAdapter {

	private PlayLists mPlayList;
	private Context mContext;
	/**
	 * May be null; every method treats a null list as empty.
	 */
	private List<VideoBean> mHistoryList;

	/**
	 * 是否更新高亮
	 */
	private boolean mIsUpdateHighlight;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param v
	 *            视图
	 */
	public PlayListAdapter(Context context, View v) {
		mContext = context;
		mPlayList = PlayLists.getInstance();
		// Reads the list once here; until notifyDataSetChanged is called, rows come from this
		// reference.
		mHistoryList = mPlayList.getNowPlaying().getPlayList();
		mIsUpdateHighlight = true;
	}

	/**
	 * 重写该函数确保数据集更新时句柄正确
	 * 
	 * @see android.widget.BaseAdapter#notifyDataSetChanged()
	 */
	@Override
	public void notifyDataSetChanged() {
		// Re-reads the list before notifying, so a list replaced in PlayLists since the last call
		// is the one the rows show.
		mHistoryList = mPlayList.getNowPlaying().getPlayList();
		super.notifyDataSetChanged();
	}

	/**
	 * 获取数据数目
	 * 
	 * @return int 数据长度
	 */
	@Override
	public int getCount() {
		return (mHistoryList == null) ? 0 : mHistoryList.size();
	}

	/**
	 * 获取某个数据项
	 * 
	 * @param position
	 *            索引值
	 * @return Object 一个VideoBean对象
	 */
	@Override
	public Object getItem(int position) {
		return (mHistoryList == null) ? null : mHistoryList.get(position);
	}

	/**
	 * 获取某个数据项的ID
	 * 
	 * @param position
	 *            索引值
	 * @return long 数据项的ID
	 */
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not stay with an entry when the list changes.
		return (mHistoryList == null) ? 0 : position;
	}

	/**
	 * 将视图与数据绑定
	 * 
	 * @param position
	 *            获取的数据的索引值
	 * @param convertView
	 *            不为空则是需要返回的视图
	 * @param parent
	 *            返回视图的父视图
	 * @return View 返回绑定好数据的视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (convertView == null) {
			// Inflated with no parent, so layout params on the row's root element are not applied.
			v = LayoutInflater.from(mContext).inflate(R.layout.playlist_item_view, null);
		} else {
			v = convertView;
		}
		TextView desc = (TextView) v.findViewById(R.id.item_name_tv);
		if (mHistoryList == null) {
			v = null;
		} else {
			VideoBean vb = mHistoryList.get(position);
			if (vb.path.startsWith("content://")) {
				desc.setText(vb.path);
			} else {
				if (vb.path.startsWith("http://")) {
					desc.setText(vb.filename);
				} else {
					desc.setText(Utils.getFileName(vb.path));
				}
			}
			
			// When the row matches the playing entry but highlight updating is off, no colour is
			// set, so a recycled row keeps whatever colour it last had.
			if (mPlayList.getNowPlaying().getNowPlaying() == null) {
				desc.setTextColor(mContext.getResources().getColorStateList(R.color.common_text_color));
			} else {
				if (mPlayList.getNowPlaying().getNowPlaying().path.equals(vb.path)) {
					if (mIsUpdateHighlight) {
						desc.setTextColor(mContext.getResources().getColor(R.color.blue));
					}
				} else {
					desc.setTextColor(mContext.getResources().getColorStateList(R.color.common_text_color));
				}
			}
		}
		return v;
	}
	
	public int getSelection() {
		// Linear scan by path; the first match wins when paths repeat. Returns 0 when nothing is
		// playing or no path matches, so 0 does not tell the first row from no match.
		if (mHistoryList == null || mPlayList.getNowPlaying().getNowPlaying() == null) return 0;
		
		for (int i = 0; i < mHistoryList.size(); i++) {
			if (mHistoryList.get(i).path.equals(mPlayList.getNowPlaying().getNowPlaying().path)) return i;
		}
		return 0;
	}
	
	/**
	 * Only affects rows that match the playing entry, and only from the next getView call; it does
	 * not refresh the list itself.
	 */
	public void setUpdateHighlight(boolean isUpdate) {
		mIsUpdateHighlight = isUpdate;
	}

}
