/*
 * Keeps a local cache of app icon images, fetched per screen resolution and stored under the app's
 * files directory in an "appicons" folder. setAppIconList takes a new icon list and compares it
 * with the previous list, which is kept as appicons.json. checkUpdate deletes cached files whose
 * entries were dropped or whose apps are not installed, and queues entries whose update time
 * changed or whose file is missing. It then overwrites the snapshot. Downloads run one at a time:
 * onSuccess, onError, or a missing resolution entry each post message 1, which advances
 * mDownloadIndex on the main thread and starts the next item. Registered listeners hear the key of
 * each icon file that is written or deleted, and getAppIcon decodes a cached file scaled to drawer
 * size.
 */
package com.renmetor.superlauncher.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.db.T2LauncherDao;
import com.renmetor.superlauncher.model.AppIcons;
import com.renmetor.superlauncher.model.AppInfo;
import com.renmetor.superlauncher.model.IconInfo;
import com.renmetor.superlauncher.util.DeviceUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppIconsManager implements HttpRequestCallback{

	/**
	 * Created lazily by getInstance, so the first caller's context supplies the icon size, files
	 * directory and resolution for the life of the process.
	 */
	private static AppIconsManager sAppIconsManager;
	
	/**
	 * Latest list passed to setAppIconList; checkUpdate and removeDeletedIcons iterate it, so it
	 * must be set before they run.
	 */
	private ArrayList<AppIcons> mAppIconList;
	
	/**
	 * Download queue, rebuilt from scratch by each checkUpdate and walked in order through
	 * mDownloadIndex.
	 */
	private ArrayList<AppIcons> mDownloadList = new ArrayList<AppIcons>();
	
	private int mIconWidth;
	private int mIconHeight;
	private File mFile;
	private Handler mHandler;
	/**
	 * Position of the current download in mDownloadList; checkUpdate resets it to 0, and after
	 * that only the handler's message 1 increments it.
	 */
	private int mDownloadIndex;
	
	/**
	 * Copy-on-write so notifyDataSetChanged can iterate from worker threads while listeners are
	 * added or removed.
	 */
	private List<LoadAppIconCallBack> mLoadCallBackList = new CopyOnWriteArrayList<LoadAppIconCallBack>();
	/**
	 * Resolution used to pick the IconInfo to download, whereas checkUpdate compares update times
	 * using the resolution argument it is given.
	 */
	private final String mResolution;
	
	private AppIconsManager(Context context) {
		super();
		mIconWidth = context.getResources().getDimensionPixelSize(R.dimen.drawer_icon_width);
		mIconHeight = context.getResources().getDimensionPixelSize(2131296368);
		mFile = context.getFilesDir();
		mResolution = DeviceUtil.getScreenResolution(context);
		// Bound to the main looper, so the step to the next download always runs on the main
		// thread, whichever thread posted message 1.
		mHandler = new Handler(context.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					mDownloadIndex++;
					downloadNextAppIcon();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public static AppIconsManager getInstance(Context context){
		if(sAppIconsManager == null){
			sAppIconsManager = new AppIconsManager(context);
		}
		return sAppIconsManager;
	}
	
	/**
	 * Order matters: checkUpdate must read the old snapshot before this list overwrites it. If the
	 * snapshot were saved first, every update time would match itself, and only entries with
	 * missing files would be queued.
	 */
	public void setAppIconList(ArrayList<AppIcons> appIconList, Context context, String resolution){
		mAppIconList = appIconList;
		checkUpdate(context, resolution);
		saveAppIconsListJson(mAppIconList, context);
	}
	
	/**
	 * An installed entry is queued when it is new or its update time changed. Example: a matching
	 * package and id whose time for this resolution went from 100 to 200 is queued; one with equal
	 * times but no cached file is also queued.
	 */
	public void checkUpdate(Context context, String resolution){
		ArrayList<AppIcons> appIconsListFromFile = getAppIconsFromFile(context);
		removeDeletedIcons(appIconsListFromFile);
		mDownloadList.clear();
		ArrayList<AppIcons> downloadlist = mDownloadList;
		
		if(appIconsListFromFile != null){
			for(int i = 0; i < mAppIconList.size(); i++){ 
				AppIcons appIcons = mAppIconList.get(i);
				// Entries with no IconInfo list lose their cached file, but the loop goes on to
				// compare them like any other.
				if(appIcons.file == null || appIcons.file.size() == 0){
					deleteUnuseIcon(appIcons);
				}
				String packageName = appIcons.packageName;
				long updateTime = getAppIconUpdateTime(appIcons, resolution);
				boolean isNewAdd = true;
				for(int j = 0; j < appIconsListFromFile.size(); j++){
					AppIcons appIconsFromFile  = appIconsListFromFile.get(j);
					long fileUpdateTime = getAppIconUpdateTime(appIconsFromFile, resolution);
					// A match needs both the package key and the id, so an entry whose id changed
					// is treated as newly added.
					if(packageName.equals(appIconsFromFile.packageName) && (appIcons.id == appIconsFromFile.id)){
						if(updateTime != fileUpdateTime || !isIconFileExists(packageName)){
							boolean isInstalled = isInstalled(context, appIcons);
							if(isInstalled){
								downloadlist.add(appIcons);
							}else{
								deleteUnuseIcon(appIcons);
							}
						}
						isNewAdd = false;
					}
				}
				if(isNewAdd){
					boolean isInstalled = isInstalled(context, appIcons);
					if(isInstalled){
						downloadlist.add(appIcons);
					}else{
						deleteUnuseIcon(appIcons);
					}
				}
			}
		}else{
			for(int i = 0; i < mAppIconList.size(); i++){ 
				AppIcons appIcons = mAppIconList.get(i);
				boolean isInstalled = isInstalled(context, appIcons);
				if(isInstalled){
					downloadlist.add(appIcons);
				}else{
					deleteUnuseIcon(appIcons);
				}
			}
		}
		mDownloadIndex = 0;
		downloadNextAppIcon();
	}
	
	/**
	 * Deletes cached files for snapshot entries whose package key appears nowhere in the new list;
	 * a null key on either side never counts as a match.
	 */
	private void removeDeletedIcons(ArrayList<AppIcons> appIconsListFromFile){
		if(appIconsListFromFile != null){
			for(int i = 0; i < appIconsListFromFile.size(); i++){
				AppIcons appIconsFromFile = appIconsListFromFile.get(i);
				boolean isNeedRemove = true;
				for(int j = 0; j < mAppIconList.size(); j++){
					AppIcons appIcons = mAppIconList.get(j);
					if(appIconsFromFile.packageName != null && appIcons.packageName != null){
						if(appIconsFromFile.packageName.equals(appIcons.packageName)){
							isNeedRemove = false;
						}
					}
				}
				if(isNeedRemove){
					deleteUnuseIcon(appIconsFromFile);
				}
			}
		}
	}
	
	/**
	 * Reloads all apps from the database on each call and looks one level into folders. It matches
	 * the flattened component name against packageName, so that field holds a component key, not a
	 * bare package.
	 */
	private boolean isInstalled(Context context, AppIcons appIcons){
		ArrayList<AppInfo> allApps = T2LauncherDao.getInstance(context).getAllApps();
		AppInfo appInfoTemp;
		ArrayList<AppInfo> appsInFolder;
		AppInfo appInfo;
		for(int i = 0 ; i < allApps.size(); i++){
			appInfoTemp = allApps.get(i);
			// item type 2 is a folder
			if(appInfoTemp.itemType == 2){
				appsInFolder = appInfoTemp.mAppsInFolder;
			
				for(int j = 0; j < appsInFolder.size(); j++){
					appInfo = appsInFolder.get(j);
					if(appInfo.componentName != null && appIcons.packageName != null){
						if(appInfo.componentName.flattenToString().equals(appIcons.packageName)){
							return true;
						}
					}
				}
			}else{
				if(appInfoTemp.componentName != null && appIcons.packageName != null){
					if(appInfoTemp.componentName.flattenToString().equals(appIcons.packageName)){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs on a new thread and notifies listeners only when a file actually existed and was
	 * removed.
	 */
	private void deleteUnuseIcon(final AppIcons appIcons){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					File file = new File(mFile, "appicons" + File.separator + URLEncoder.encode(appIcons.packageName, "utf-8"));
					if(file.exists()){
						file.delete();
						notifyDataSetChanged(appIcons.packageName);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
	
	private boolean isIconFileExists(String packageName){
		try {
			File file = new File(mFile, "appicons" + File.separator + URLEncoder.encode(packageName, "utf-8"));
			return file.exists();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void downloadNextAppIcon(){
		// Does nothing once the index passes the end of the queue, which ends the download chain.
		if(mDownloadList.size() > 0){
			if(mDownloadIndex < mDownloadList.size()){
				AppIcons icons = mDownloadList.get(mDownloadIndex);
				if(icons != null){
					downloadAppIcon(icons, icons.packageName, icons.name);
				}
			}
		}
	}

	
	/**
	 * Target file is appicons/<URL-encoded key>. With no IconInfo for mResolution, message 1 is
	 * posted at once so the queue skips this entry.
	 */
	private void downloadAppIcon(AppIcons appIcons ,String packageName, String name){
		File file = new File(mFile, "appicons");
		try {
			String fileName = URLEncoder.encode(packageName, "utf-8");
			File fileIcon = new File(file, fileName);
			IconInfo iconInfo = getIconInfo(appIcons, mResolution);
			if(iconInfo != null){
				// This manager is the callback and the package key is the identifier, which
				// onSuccess passes on to listeners.
				HttpRequest httpRequest = HttpRequestFactory.createImageHttpRequest(this, iconInfo.url, fileIcon.getAbsolutePath());
				httpRequest.setIdentifier(packageName);
			}else{
				mHandler.sendEmptyMessage(1);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the whole list as Gson JSON, replacing appicons.json; if the write fails, a
	 * zero-length file left behind is deleted.
	 */
	public void saveAppIconsListJson(ArrayList<AppIcons> iconList, Context context){
		if(iconList != null){
			String iconInfo = new Gson().toJson(iconList);
			FileOutputStream fos = null;
			try {
				File file = new File(context.getFilesDir(), "appicons");
				if (!file.exists()) {
					file.mkdirs();
				}
				File file2 = new File(file, "appicons.json");
				 fos = new FileOutputStream(file2.getAbsolutePath());
				fos.write(iconInfo.getBytes());
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch(IOException e){
				e.printStackTrace();
				File file2 = new File(new File(context.getFilesDir(), "appicons"), "appicons.json");
		        if(file2.exists() && file2.length() == 0){
		        	file2.delete();
		        }
		        
			}catch (Exception e) {
				e.printStackTrace();
				File file2 = new File(new File(context.getFilesDir(), "appicons"), "appicons.json");
		        if(file2.exists() && file2.length() == 0){
		        	file2.delete();
		        }
			} finally{
				try {
					if(fos != null){
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the time from the first IconInfo whose resolution matches, or 0 when there is no
	 * list or no match. Two entries that both lack the resolution compare equal at 0, so they are
	 * queued only if their file is missing.
	 */
	private long getAppIconUpdateTime(AppIcons appIcons, String resolution){
		long updateTime = 0;
		ArrayList<IconInfo> iconInfoList = appIcons.file;
		if(iconInfoList == null){
			return updateTime;
		}
		IconInfo iconInfo;
		for(int i = 0; i < iconInfoList.size(); i++){
			iconInfo = iconInfoList.get(i);
			if(iconInfo.resolution.equals(resolution)){
				updateTime = iconInfo.updateTime;
				return updateTime;
			}
		}
		return updateTime;
	}
	
	/**
	 * Same lookup as getAppIconUpdateTime, but returns the matching IconInfo itself or null.
	 */
	private IconInfo getIconInfo(AppIcons appIcons, String resolution){
		IconInfo iconInfo = null;
		ArrayList<IconInfo> iconInfoList = appIcons.file;
		if(iconInfoList == null){
			return iconInfo;
		}
		IconInfo tIconInfo;
		for(int i = 0; i < iconInfoList.size(); i++){
			tIconInfo = iconInfoList.get(i);
			if(tIconInfo.resolution.equals(resolution)){
				iconInfo = tIconInfo;
				return iconInfo;
			}
		}
		return iconInfo;
	}
	
	@Override
	public void onStart(int requestCode) {
		
	}

	/**
	 * Notifies listeners and advances the queue from a new top-priority thread; the advance itself
	 * still happens on the main thread through the handler.
	 */
	@Override
	public void onSuccess(int requestCode, final String identifier, Object object) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged(identifier);
				mHandler.sendEmptyMessage(1);
			}
		});
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
	}
	
	private void notifyDataSetChanged(String identifier){
		for(LoadAppIconCallBack loadAppIconCallBack : mLoadCallBackList){
			loadAppIconCallBack.onLoadFinish(identifier);
		}
	}

	/**
	 * A failed icon still posts message 1, so one error does not stop the rest of the queue.
	 */
	@Override
	public void onError(int requestCode, int errorCode) {
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onCancel(int requestCode) {
		
	}
	
	/**
	 * Returns null when the snapshot is absent or cannot be read. A parse failure deletes the
	 * file, so the next check treats every entry as new. The appicons folder is created as a side
	 * effect.
	 */
	private ArrayList<AppIcons> getAppIconsFromFile(Context context){
		File file = new File(context.getFilesDir(), "appicons");
		if (!file.exists()) {
			file.mkdirs();
		}
		File file2 = new File(file, "appicons.json");
		if(file2.exists()){
			Reader reader = null;
			try {
				reader = new FileReader(file2);
				ArrayList<AppIcons> iconInfos = new Gson().fromJson(reader, new TypeToken<ArrayList<AppIcons>>() {}.getType());
				return iconInfos;
			}  catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (Exception e) {
		        file2.delete();
			} finally {
				try {
					if(reader != null)
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public void addLoadAppIconCallBack(LoadAppIconCallBack callBack){
		mLoadCallBackList.add(callBack);
	}
	
	public void removeLoadAppIconCallBack(LoadAppIconCallBack callBack){
		mLoadCallBackList.remove(callBack);
	}
	
	/**
	 * name is the package key used for the file name; returns null when no file exists or decoding
	 * fails, otherwise a bitmap scaled to the drawer icon width and height.
	 */
	public Bitmap getAppIcon(String name, Context context) {
		Bitmap bitmap = null;
		String fileName;
		try {
			fileName = URLEncoder.encode(name, "utf-8");	
			File file = new File(context.getFilesDir()+File.separator+"appicons", fileName);
			if(!file.exists()){
				return null;
			}
			FileInputStream fis = null;
			BufferedInputStream bis = null;
			try {
				fis = new FileInputStream(file.getAbsolutePath());
				bis = new BufferedInputStream(fis);
				Bitmap bmDecode = BitmapFactory.decodeStream(bis);
				if(bmDecode != null){
					bitmap = Bitmap.createScaledBitmap(bmDecode, mIconWidth, mIconHeight, true);
				}
			} catch (FileNotFoundException foundException) {
				return null;
			}finally{
				try {
					if (fis != null) {
						fis.close();
					}
					if(bis != null){
						bis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	
	/**
	 * Compares against the last queued entry only, and returns false when the queue is empty.
	 */
	public boolean isLastIcon(String componentName){
		boolean last = false;
		if(mDownloadList.size() == 0){
			return last;
		}
		AppIcons last2 = mDownloadList.get(mDownloadList.size() - 1);
		if(componentName.equals(last2.packageName)){
			last = true;
		}
		return last;
	}
	
	/**
	 * onLoadFinish receives the package key and may be called off the main thread.
	 */
	public interface LoadAppIconCallBack{
		void onLoadFinish(String packageName);
	}
}
