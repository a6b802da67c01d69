/*
 * Shows the storage, share and cloud tiles built by BaseFragment and opens a separate list
 * activity for whichever one is clicked.
 */
package com.renmetor.filemanager.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.renmetor.filemanager.CloudListActivity;
import com.renmetor.filemanager.DiskListActivity;
import com.renmetor.filemanager.RemoteListActivity;

public class FileDeviceDisplayFragment extends BaseFragment{
	private static final String TAG=FileDeviceDisplayFragment.class.getName().toString();
	@Override
	public void setCategory() {
		// BaseFragment.onCreateView calls this first, and FileDevice makes it fill the grid with
		// the three device tiles.
		mFragmentType = FragmentType.FileDevice;
	}
	
	/**
	 * The positions match the order set in BaseFragment.initFileDeviceFragment: 0 is storage, 1 is
	 * share, 2 is the cloud.
	 */
	@Override
	public void initClickEvent(){
		mFileTypeDeviceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				switch(position){
				case 0:
					// None of the three intents carries extras; only the target activity differs,
					// and any other position does nothing.
					Intent diskIntent=new Intent(mActivity,DiskListActivity.class);
					startActivity(diskIntent);
					break;
				case 1:
					Intent remoteIntent=new Intent(mActivity,RemoteListActivity.class);
					startActivity(remoteIntent);
					break;
				case 2:
					Intent cloudIntent=new Intent(mActivity,CloudListActivity.class);
					startActivity(cloudIntent);
					break;
				default:
					break;
				}
			}
			
		});
	}
}
