/*
 * Binds a list of SMB file entries to list rows, choosing each row's icon, action image, download
 * badge, trimmed name and size text from the entry. refreshData replaces the backing list and asks
 * the list to redraw, after which getCount, getItem and getView read from that list. setPath marks
 * one entry as busy: its row shows a progress bar and a dimmed icon. Rows reuse a ViewHolder
 * stored in the view's tag, so every field a row may show is reset on each bind.
 */
package com.renmetor.filemanager.netstorage.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmetor.filemanager.R;
import com.renmetor.filemanager.adapter.BaseListAdapter;
import com.renmetor.filemanager.netstorage.entity.SmbFileWraper;
import com.renmetor.filemanager.netstorage.util.NetDownloadContainer;
import com.renmetor.filemanager.util.FileIconHelper;
import com.renmetor.filemanager.util.FileIconHelper.FileCategory;
import com.renmetor.filemanager.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SmbFileAdapter extends BaseListAdapter{
	private static String TAG = SmbFileAdapter.class.getSimpleName();
	/**
	 * Backing list owned by the adapter; refreshData copies callers' entries into it instead of
	 * keeping their list.
	 */
	private List<SmbFileWraper> mFileList = new ArrayList<SmbFileWraper>();
	LayoutInflater mInfater = null;
	private Context mContext = null;
	/**
	 * Path of the entry shown as busy; null means no row is busy. Changing it does not notify the
	 * list, so rows change only when they are next bound.
	 */
	private String mPath;
	private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat(
	"yyyy-MM-dd");
	public SmbFileAdapter(Context context) {
		super();
		mContext = context;
		mInfater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
		Log.v(TAG, "getCount  ###" + mFileList.size());
		return mFileList.size();
	}

	@Override
	public SmbFileWraper getItem(int position) {
		// An index past the end returns the last entry, e.g. position 7 with 5 entries gives the
		// item at index 4.
		return position >= (mFileList.size())?mFileList.get(mFileList.size() - 1):mFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	public void setPath(String path){
		mPath = path;
	}
	@Override
	public View getView(int position, View convertview, ViewGroup viewGroup) {
		View view;
		ViewHolder holder;
		// A recycled view without a ViewHolder tag is inflated again, from the layout id held by
		// the base adapter.
		if (convertview == null || convertview.getTag() == null) {
            view = mInfater.inflate(mLayoutId, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
        	view = convertview;
            holder = (ViewHolder) convertview.getTag();
        }
		// Only folders and video, music or picture files set an action image, so it is cleared
		// first; otherwise a recycled row would keep the previous entry's image.
		if(holder.mImageAction != null){
			holder.mImageAction.setImageDrawable(null);
		}
		SmbFileWraper item = getItem(position);
		if (item != null) {
			
			if(holder.mImageStatus!= null){
				// The download badge depends on the shared download container holding this entry's
				// path.
				if(NetDownloadContainer.getInstance().hasDownloadItem(item.getPath())){
					holder.mImageStatus.setImageResource(R.drawable.ic_filemanager_download);
					holder.mImageStatus.setVisibility(View.VISIBLE);
				}else{
					holder.mImageStatus.setVisibility(View.GONE);
				}
			}
			if(item.isDirctory()){
				holder.ivIcon.setImageResource(R.drawable.ic_file_folder_small);
				if(holder.mImageAction != null){
					holder.mImageAction.setImageResource(R.drawable.ic_filemanager_jump);
				}
			}else{
				FileCategory filecat = FileIconHelper.getCategoryFromPath(item.getPath());
				if (filecat == FileCategory.VIDEO) {
					holder.ivIcon.setImageResource(R.drawable.ic_file_movie_small);
	            } else if (filecat == FileCategory.MUSIC) {
	            	 holder.ivIcon.setImageResource(R.drawable.ic_file_music_small);
                } else if (filecat == FileCategory.PICTURE) {
                	holder.ivIcon.setImageResource(R.drawable.ic_file_photo_small);
                }else if (filecat == FileCategory.APK) {
                	holder.ivIcon.setImageResource(R.drawable.ic_file_apk_small);
                }else if (filecat == FileCategory.DOC) {
                	holder.ivIcon.setImageResource(R.drawable.ic_file_document_small);
                }else {
                	holder.ivIcon.setImageResource(R.drawable.ic_file_unknown_small);
                }
				// Only media categories get the play image; other files keep the action image
				// cleared above.
				if(filecat == FileCategory.VIDEO || filecat == FileCategory.MUSIC||filecat == FileCategory.PICTURE){
					if(holder.mImageAction != null){
						holder.mImageAction.setImageResource(R.drawable.ic_filemanager_play);
					}
				}
			}
			String path = item.getPath();
			if(mPath!= null&&mPath.equals(path)){
				holder.mProgress.setVisibility(View.VISIBLE);
				// 127 out of 255 draws the busy entry's icon at about half opacity.
				holder.ivIcon.setAlpha(127);
			}else{
				holder.mProgress.setVisibility(View.GONE);
				holder.ivIcon.setAlpha(255);
			}
			String nameStr = item.getName();
			int lastPoint = nameStr.lastIndexOf(".");
			// Only files lose their extension, and a dot at index 0 is kept, so ".hidden" stays
			// whole while "report.final.pdf" becomes "report.final".
			if(!item.isDirctory()&&lastPoint != -1&&lastPoint> 0){
				nameStr = nameStr.substring(0, lastPoint);
			}
			//去除名称中的/
			nameStr = nameStr.replace("/", "");
			holder.tvName.setText(nameStr);
			if(!item.isDirctory()){
				if (holder.tvType != null) {
					String ext = "";
					// The extension is read from the original name after the last dot, so
					// "report.final.pdf" adds "/pdf" after the size text.
					if(lastPoint != -1){
						ext = "/"+item.getName().substring(lastPoint + 1);
					}
				String des = FileUtils.convertStorage(item.getSize(), mContext)+ext;
				holder.tvType.setText(des);
				}
			}else{
				// Folders show no size or type text.
				if(holder.tvType != null)
					holder.tvType.setText("");
			}
		}
		return view;
	}
	/**
	 * Caches the row's child views so findViewById runs once per inflated row; a child the layout
	 * lacks stays null.
	 */
	static class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		TextView tvType;
		ProgressBar mProgress;
		ImageView mImageStatus;
		ImageView mImageAction;
		public ViewHolder(View view) {
			ivIcon = (ImageView) view.findViewById(R.id.image_type);
			tvName = (TextView) view.findViewById(R.id.text_name);
			mProgress = (ProgressBar) view.findViewById(R.id.progress_wait);
			mImageAction = (ImageView) view.findViewById(R.id.image_cation);
			mImageStatus = (ImageView) view.findViewById(R.id.image_status);
			tvType = (TextView) view.findViewById(R.id.text_description);
		}

	}
	@Override
	public void refreshData(ArrayList value) {
		// Clearing before copying means a null argument leaves the list empty.
		mFileList.clear();
		if(value != null){
			// The raw list is assumed to hold only SmbFileWraper entries.
			ArrayList<SmbFileWraper> data = value;
			mFileList.addAll(data);
		}
		notifyDataSetChanged();
	}


}
