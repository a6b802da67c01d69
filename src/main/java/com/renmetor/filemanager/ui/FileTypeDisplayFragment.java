/*
 * Shows the video, audio and picture tiles built by BaseFragment and opens a list activity for the
 * clicked one. The chosen type is passed as a string extra.
 */
package com.renmetor.filemanager.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renmetor.filemanager.DiskListActivity;
import com.renmetor.filemanager.ui.media.MediaListActivity;

public class FileTypeDisplayFragment extends BaseFragment{
	private static final String TAG=FileTypeDisplayFragment.class.getName().toString();
	@Override
	public void setCategory() {
		// BaseFragment.onCreateView calls this first, and FileType makes it fill the grid with the
		// three media tiles.
		mFragmentType = FragmentType.FileType;
	}
	

	@Override
	public void initClickEvent(){
		mFileTypeDeviceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The positions match the order set in BaseFragment.initFileTypeFragment: 0 is
				// video, 1 is audio and 2 is pictures.
				switch(position){
				case 0:
					Intent videoIntent=new Intent(mActivity,MediaListActivity.class);
					// Video and audio open the same activity; only the value of the file_type
					// extra tells them apart.
					videoIntent.putExtra("file_type", "file_type_video");
					startActivity(videoIntent);
					break;
				case 1:
					Intent audioIntent=new Intent(mActivity,MediaListActivity.class);
					audioIntent.putExtra("file_type", "file_type_audio");
					startActivity(audioIntent);
					break;
				case 2:
					// Pictures open DiskListActivity instead, using the same file_type key.
					Intent picIntent=new Intent(mActivity,DiskListActivity.class);
					picIntent.putExtra("file_type", "file_type_pic");
					startActivity(picIntent);
					break;
				default:
					break;
				}
			}
			
		});
	}

}
