/*
 * Shows an FTP directory listing of ftp4j FTPFile entries as list rows built from the inherited
 * mLayoutId layout. getView picks an icon from the entry type and, for files, from
 * FileIconHelper's category of the name. It adds a jump action for folders and a play action for
 * video, music and pictures, and badges entries whose path, found by name in
 * FileUtil.mFtpFilePath, is held by NetDownloadContainer. It dims the icon and shows a spinner for
 * the entry whose link equals the path given to setPath.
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
import com.renmetor.filemanager.netstorage.util.FileUtil;
import com.renmetor.filemanager.netstorage.util.NetDownloadContainer;
import com.renmetor.filemanager.util.FileIconHelper;
import com.renmetor.filemanager.util.FileUtils;

import it.sauronsoftware.ftp4j.FTPFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FtpFileAdapter extends BaseListAdapter {
	private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static String TAG = "FtpFileAdapter";
	LayoutInflater mInfater = null;
	/**
	 * The adapter's own copy. The constructor and refreshData add the given entries to it, so the
	 * list passed in is not kept.
	 */
	private List<FTPFile> mFileList = new ArrayList<FTPFile>();
	private Context mContext = null;
	private String mPath;

	@SuppressWarnings("deprecation")
	public FtpFileAdapter(Context context, List<FTPFile> list) {
		mContext = context;
		mInfater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFileList.addAll(list);

	}

	@Override
	public int getCount() {
		// Logs the count on every call, and the list calls this often.
		Log.v(TAG, "getCount  ###" + mFileList.size());
		return mFileList.size();
	}

	/*
	 * current view url
	 */

	public void setPath(String path) {
		// getView compares this path with each entry's getLink(). The matching row shows the
		// progress spinner and a half-transparent icon.
		mPath = path;
	}

	@Override
	public FTPFile getItem(int position) {
		// A position at or past the end returns the last entry.
		if (position >= mFileList.size())
			return mFileList.get(mFileList.size() - 1);
		return mFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup viewGroup) {
		ViewHolder holder = null;
		View _view = convertview;
		
		if (_view == null || _view.getTag() == null) {
			_view = mInfater.inflate(mLayoutId, viewGroup, false);
			holder = new ViewHolder(_view);
			_view.setTag(holder);
		} else {
			holder = (ViewHolder) _view.getTag();
		}
		
		if(null != holder.mImageAction){
			// Clears the action image first, because a recycled row would otherwise keep the jump
			// or play icon for entries that get no action, such as documents or unknown types.
			holder.mImageAction.setImageDrawable(null);
		}
		
		FTPFile _file = getItem(position);
		if (null != _file) {
			if(null != holder.mImageStatus){
				// The download lookup goes through a map keyed by the bare entry name to find the
				// path checked in NetDownloadContainer.
				String _filePath = (String) FileUtil.mFtpFilePath.get(_file.getName());
				if(NetDownloadContainer.getInstance().hasDownloadItem(_filePath)) {
					holder.mImageStatus.setImageResource(R.drawable.ic_filemanager_download);
					holder.mImageStatus.setVisibility(View.VISIBLE);
				} else {
					holder.mImageStatus.setVisibility(View.GONE);
				}
			}
			// Directories and plain files get a type icon; other entries get the unknown icon.
			if (_file.getType() == FTPFile.TYPE_DIRECTORY) {
				holder.ivIcon.setImageResource(R.drawable.ic_file_folder_small);
				if(null != holder.mImageAction){
					holder.mImageAction.setImageResource(R.drawable.ic_filemanager_jump);
				}
			} else if (_file.getType() == FTPFile.TYPE_FILE) {
				FileIconHelper.FileCategory filecat = FileIconHelper
						.getCategoryFromPath(_file.getName());
				if (filecat == FileIconHelper.FileCategory.VIDEO) {
					holder.ivIcon.setImageResource(R.drawable.ic_file_movie_small);
				} else if (filecat == FileIconHelper.FileCategory.MUSIC) {
					holder.ivIcon.setImageResource(R.drawable.ic_file_music_small);
				} else if (filecat == FileIconHelper.FileCategory.PICTURE) {
					holder.ivIcon.setImageResource(R.drawable.ic_file_photo_small);
				} else if (filecat == FileIconHelper.FileCategory.APK) {
					holder.ivIcon.setImageResource(R.drawable.ic_file_apk_small);
				} else if (filecat == FileIconHelper.FileCategory.DOC) {
					holder.ivIcon.setImageResource(R.drawable.ic_file_document_small);
				} else {
					holder.ivIcon.setImageResource(R.drawable.ic_file_unknown_small);
				}
				
				// Only playable media categories get the play action. Other files keep the
				// cleared, empty action image.
				if(filecat == FileIconHelper.FileCategory.VIDEO || filecat == FileIconHelper.FileCategory.MUSIC || filecat == FileIconHelper.FileCategory.PICTURE){
					if(null != holder.mImageAction){
						holder.mImageAction.setImageResource(R.drawable.ic_filemanager_play);
					}
				}						
			} else {
				holder.ivIcon.setImageResource(R.drawable.ic_file_unknown_small);
			}

			String _path = _file.getLink();
			if (mPath != null && mPath.equals(_path)) {
				holder.mProgress.setVisibility(View.VISIBLE);
				// ImageView.setAlpha(int) takes 0 to 255, so 127 draws the icon at about half
				// opacity while 255 restores it fully.
				holder.ivIcon.setAlpha(127);
			} else {
				holder.mProgress.setVisibility(View.GONE);
				holder.ivIcon.setAlpha(255);
			}

			String _textStr = _file.getName();
			int _index = _textStr.lastIndexOf(".");
			// _index > 0 keeps names that start with a dot whole, and directories keep their dots.
			// For example, "movie.mkv" shows "movie" and ".profile" shows ".profile".
			if (_file.getType() != FTPFile.TYPE_DIRECTORY && _index != -1
					&& _index > 0) {
				_textStr = _textStr.substring(0, _index);
			}
			// Removes every slash from the displayed name, so "docs/" shows as "docs".
			_textStr = _textStr.replace("/", "");
			holder.tvName.setText(_textStr);

			if (_file.getType() != FTPFile.TYPE_DIRECTORY) {
				if(null != holder.tvType){
					String _index2_str = "";
					// _index comes from the full name, so ".profile" still gets the description
					// "<size>/profile" even though its name was not shortened.
					if (_index != -1) {
						_index2_str = "/" + _file.getName().substring(_index + 1);
					}
					String _vvv = FileUtils.convertStorage(_file.getSize(), mContext)
							+  _index2_str		;
					holder.tvType.setText(_vvv);
				}
			} else {
				if(null != holder.tvType){
					holder.tvType.setText("");
				}
			}

		}
		return _view;

	}

	@Override
	public void refreshData(ArrayList contentList) {
		// The list is cleared first, so a null argument leaves the adapter empty. The unchecked
		// cast assumes the elements are FTPFiles.
		mFileList.clear();
		if (null != contentList) {
			ArrayList<FTPFile> _list = contentList;
			mFileList.addAll(_list);
		}
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
		ProgressBar mProgress;
		ImageView mImageAction;
		ImageView mImageStatus;
		TextView tvType;

        public ViewHolder(View view) {
        	ivIcon = (ImageView) view.findViewById(R.id.image_type);
    		tvName = (TextView) view.findViewById(R.id.text_name);
    		mProgress = (ProgressBar) view.findViewById(R.id.progress_wait);
    		mImageAction = (ImageView) view.findViewById(R.id.image_cation);
    		mImageStatus = (ImageView) view.findViewById(R.id.image_status);
    		tvType = (TextView) view.findViewById(R.id.text_description);
        }
    }
}
