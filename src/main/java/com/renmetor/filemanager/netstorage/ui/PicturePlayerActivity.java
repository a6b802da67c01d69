/*
 * Shows network images one at a time, full screen, from a list that MediaManager already holds for
 * SMB, FTP or DLNA sources. initData picks the source from the intent extras and finds the start
 * index. play turns the current entry into a request URL, and downloadFile passes it to
 * DownLoadHelper, which saves a local copy and reports back through downLoadResult. That callback
 * decodes the saved file with downsampling and hands the bitmap to UIManager. The three list
 * fields and mCurIndex are state shared by play, pre, next and checkIndex, and whichever list is
 * non-empty decides the branch each one takes.
 */
package com.renmetor.filemanager.netstorage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renmetor.filemanager.R;
import com.renmetor.filemanager.netstorage.entity.FTPFileWraper;
import com.renmetor.filemanager.netstorage.entity.SmbFileWraper;
import com.renmetor.filemanager.netstorage.network.Item;
import com.renmetor.filemanager.netstorage.network.ItemFactory;
import com.renmetor.filemanager.netstorage.player.DownLoadHelper;
import com.renmetor.filemanager.netstorage.player.FileManager;
import com.renmetor.filemanager.netstorage.player.MediaManager;
import com.renmetor.filemanager.netstorage.proxy.IDeviceChangeListener;
import com.renmetor.filemanager.netstorage.util.CommonUtil;
import com.renmetor.filemanager.netstorage.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Implements the download callback so finished transfers reach downLoadResult, and the device
 * listener so onDeviceChange and lowStorage are delivered here.
 */
public class PicturePlayerActivity extends Activity implements
		DownLoadHelper.IDownLoadCallback, IDeviceChangeListener {
	
	/** 图片是否是smb图片标志 */
	private boolean isSmbImage;
	/** 图片是否是ftp图片标志 */
	private boolean isFtpImage;
	/** 传递过来的smb图像集合 */
	private List<SmbFileWraper> mSmbImageList;
	/** ftp图像集合 */
	private List<FTPFileWraper> mFtpImageList;
	/** 通过dlna传送过来的图像集合 */
	private List<Item> mItemsList;
	// 解析错误码：内存不足
	private final int PARSE_ERROR_OOM = 1;
	// UI管理类
	private UIManager mUIManager;
	// 进度条
	private ProgressBar mProgressDlg = null;
	/** 播放时的文件路径 */
	private String requestUrl;
	/** 屏幕宽度 */
	private int mScreenWidth = 0;
	/** 屏幕高度 */
	private int mScreenHeight = 0;

	/** DLNA中的图片 */
	private Item item;

	/**
	 * Position in whichever list is loaded; play, pre and next pass it through checkIndex before
	 * every list access, so it wraps instead of running off either end.
	 */
	private int mCurIndex = 0;

	// 解析错误码
	private int mParseError;

	// 下载Helper类
	private DownLoadHelper mDownLoadHelper = new DownLoadHelper();
	// 开始播放的文件名
	private String curImageName;
	// 设备变化时用于延迟跳转到DLNA主界面
	private Handler mHandler;

	/**
	 * UIManager must exist before initData runs, because initData ends in play and downloadFile
	 * calls mUIManager.showProgress.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; Android rejects the request
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.netstorage_picture_player_layout);
		// Message code 1 is sent by onDeviceChange after a 3000 ms delay; it opens
		// DlnaMainActivity without finishing this activity.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Intent intent = new Intent(PicturePlayerActivity.this,
							DlnaMainActivity.class);
					PicturePlayerActivity.this.startActivity(intent);
					break;
				}
			}
		};
		// The UIManager constructor looks up the image view and progress bar, so it needs the
		// layout set just above.
		initView();
		initData(this.getIntent());
	
		// This toast is shown after initData whatever the outcome, including when the list was
		// empty.
		Toast.makeText(PicturePlayerActivity.this,
				R.string.netstorage_file_waiting, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mUIManager = new UIManager();
	}

	/**
	 * 初始化接收的相关数据
	 * 
	 * @param intent
	 */
	private void initData(Intent intent) {
		if (null != intent) {
			// Default index 0; for SMB and FTP it is replaced below when an entry's name matches
			// cur_image_name.
			mCurIndex = intent.getIntExtra("player_index", 0);
			curImageName = intent.getStringExtra("cur_image_name");
			item = ItemFactory.getItemFromIntent(intent);
		}
		// smb_image wins over ftp_image; with neither extra the DLNA picture list is used.
		if (intent.hasExtra("smb_image")) {
			isSmbImage = true;
		} else if (intent.hasExtra("ftp_image")) {
			isFtpImage = true;
		}
		if (isSmbImage) {
			mSmbImageList = MediaManager.getInstance().getmSmbImageList();
			// The flag only selects this branch; later methods test whether the list is non-empty
			// instead.
			isSmbImage = false;

			int mSize = null == mSmbImageList ? 0 : mSmbImageList.size();
			// A null or empty list shows the failure toast and returns before the screen size and
			// download helper are set up, so no download starts.
			if (null == mSmbImageList || 0 >= mSize) {
				finishPlay();
				return;
			} else {
				// The first entry whose name equals cur_image_name sets the index, e.g. [a.jpg,
				// b.jpg] with "b.jpg" gives 1; with no match or no name, player_index stays.
				for (int i = 0; i < mSize; i++) {
					if (null != curImageName
							&& curImageName.equals(mSmbImageList.get(i)
									.getName())) {
						mCurIndex = i;
						break;
					}
				}
			}
		} else if (isFtpImage) {
			mFtpImageList = MediaManager.getInstance().getmFtpImageList();
			isFtpImage = false;

			int mSize = null == mFtpImageList ? 0 : mFtpImageList.size();
			if (null == mFtpImageList || 0 >= mSize) {
				finishPlay();
				return;
			} else {
				for (int i = 0; i < mSize; i++) {
					if (null != curImageName
							&& curImageName.equals(mFtpImageList.get(i)
									.getName())) {
						mCurIndex = i;
						break;
					}
				}
			}
		} else {
			// DLNA items get no name lookup; player_index is used as given and wrapped by
			// checkIndex in play.
			mItemsList = MediaManager.getInstance().getPictureList();
			if (mItemsList == null || mItemsList.size() <= 0) {
				finishPlay();
				return;
			}
		}
		mScreenWidth = CommonUtil.getScreenWidth(this);
		mScreenHeight = CommonUtil.getScreenHeight(PicturePlayerActivity.this);

		// The helper is initialised before play starts the first download.
		mDownLoadHelper.init();
		play(mCurIndex);
	}

	/**
	 * Shows the load-failure toast only.
	 */
	private void finishPlay() {
		Toast
				.makeText(PicturePlayerActivity.this,
						R.string.load_image_fail, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void onDestroy() {

		// Cancels any running transfer and drops this activity's callbacks before the helper is
		// torn down.
		if (mDownLoadHelper != null) {
			mDownLoadHelper.cancelTask();
			mDownLoadHelper.unregisterCallBackAll(this);
			mDownLoadHelper.unInit();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Left steps back and right steps forward; the event still goes to super, whose result is
		// returned.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			pre();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			next();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 开始播放图片
	 * 
	 * @param index
	 */
	private void play(int index) {

		Log.d("PicturePlayerActivity", "play pos = " + index);

		// Wraps an out-of-range index first, e.g. -1 on a five-item list becomes 4.
		mCurIndex = index;
		mCurIndex = checkIndex(mCurIndex);

		// initData fills only one list, so the DLNA-first order here picks the same branch as the
		// SMB-first order in pre, next and checkIndex.
		if (mItemsList != null && !mItemsList.isEmpty()) {
			/********************* 针对DLNA模块中的图片 *************************/
			Log.d("PicturePlayerActivity", "dlna--image");
			requestUrl = mItemsList.get(mCurIndex).getRes();

		} else if (mSmbImageList != null && !mSmbImageList.isEmpty()) {
			/********************* 针对smb模块中的图片 *************************/
			if (null != curImageName) {
				// With a start name, the URL comes from the entry with that name rather than from
				// mCurIndex; the two agree whenever initData found the name.
				for (SmbFileWraper sfw : mSmbImageList) {
					if (curImageName.equals(sfw.getName())) {
						requestUrl = sfw.getPath();
						break;
					}
				}
			} else {
				requestUrl = mSmbImageList.get(mCurIndex).getPath();
			}
			Log.d("PicturePlayerActivity", "smb--image");

			// Set before downloadFile so the helper sees the SMB mode when the transfer starts.
			mDownLoadHelper.smbFileDownload = true;

		} else {

			Log.d("PicturePlayerActivity", "ftp--image");
			// With no FTP list either, play returns without starting a download.
			if (mFtpImageList == null || mFtpImageList.size() <= 0){
				return;
			}
			// Records the size of the entry at mCurIndex in the static field before the download
			// starts.
			mCurFtpFileSize = mFtpImageList.get(mCurIndex).getSize();
			if (null != curImageName) {
				for (FTPFileWraper ffw : mFtpImageList) {
					if (curImageName.equals(ffw.getName())) {
						// FTP paths come from FileUtil.mFtpFilePath, keyed by file name, and
						// parsePath cuts them down to the part from the first '/' after the last
						// ':'.
						requestUrl = parsePath(FileUtil.mFtpFilePath.get(ffw
								.getName()));
						break;
					}
				}
			} else {
				requestUrl = parsePath(FileUtil.mFtpFilePath
						.get(mFtpImageList.get(mCurIndex).getName()));
			}
			mDownLoadHelper.ftpFileDownload = true;

		}
		downloadFile();
	}

	/**
	 * 后退一张图片
	 */
	private void pre() {

		// Steps back one entry; at index 0 checkIndex wraps to the last entry.
		if (mSmbImageList != null && !mSmbImageList.isEmpty()) {

			if(mSmbImageList.size() == 0){
				return;
			}
			/********************* 针对smb模块中的图片 *************************/
			mCurIndex--;
			mCurIndex = checkIndex(mCurIndex);
			requestUrl = mSmbImageList.get(mCurIndex).getPath();
			mDownLoadHelper.smbFileDownload = true;
		} else if (mFtpImageList != null && !mFtpImageList.isEmpty()) {
			/********************* 针对ftp模块中的图片 *************************/
			mCurIndex--;
			mCurIndex = checkIndex(mCurIndex);
			// Refreshes the recorded FTP size for the new entry before requestUrl is rebuilt.
			mCurFtpFileSize = mFtpImageList.get(mCurIndex).getSize();
			requestUrl = parsePath(FileUtil.mFtpFilePath.get(mFtpImageList
					.get(mCurIndex).getName()));
			mDownLoadHelper.ftpFileDownload = true;
		} else {
			/********************* 针对DLNA模块中的图片 *************************/
			
			if (mItemsList != null && !mItemsList.isEmpty()) {
				
				if(mItemsList.size() == 0){
					return;
				}
				
				mCurIndex--;
				mCurIndex = checkIndex(mCurIndex);
				requestUrl = mItemsList.get(mCurIndex).getRes();
			}
		}
		// requestUrl keeps its old value if no list matched, so downloadFile then requests the
		// same image again.
		Log.d("PicturePlayerActivity", "Image url is ---" + requestUrl);
		downloadFile();
	}

	/**
	 * 前进一张图片
	 */
	private void next() {

		// Steps forward one entry; past the last entry checkIndex wraps to 0.
		if (mSmbImageList != null && !mSmbImageList.isEmpty()) {

			if(mSmbImageList.size() == 0){
				return;
			}
			/********************* 针对smb模块中的图片 *************************/
			mCurIndex++;
			mCurIndex = checkIndex(mCurIndex);
			requestUrl = mSmbImageList.get(mCurIndex).getPath();
			mDownLoadHelper.smbFileDownload = true;
		} else if (mFtpImageList != null && !mFtpImageList.isEmpty()) {

			if(mFtpImageList.size() == 0){
				return;
			}
			/********************* 针对ftp模块中的图片 *************************/
			mCurIndex++;
			mCurIndex = checkIndex(mCurIndex);
			requestUrl = parsePath(FileUtil.mFtpFilePath.get(mFtpImageList
					.get(mCurIndex).getName()));
			mDownLoadHelper.ftpFileDownload = true;
		} else {
			/********************* 针对DLNA模块中的图片 *************************/

			if (mItemsList != null && !mItemsList.isEmpty()) {
				
				if(mItemsList.size() == 0){
					return;
				}
				
				mCurIndex++;
				mCurIndex = checkIndex(mCurIndex);
				requestUrl = mItemsList.get(mCurIndex).getRes();
			}
		}
		downloadFile();
	}

	/**
	 * 下载文件
	 */
	public void downloadFile() {
		// A null save path produces the no-storage toast and skips the download.
		if (FileManager.mkSaveIconPath(requestUrl) == null) {
			Toast.makeText(PicturePlayerActivity.this,
					R.string.sdcard_not_exists, Toast.LENGTH_SHORT).show();
		} else {

			// Cancels the previous transfer so fast key presses leave one download running;
			// downLoadResult drops results flagged as cancelled.
			mDownLoadHelper.cancelTask();

			// Saves to a local path derived from the URL, with this activity as the callback that
			// receives the result.
			mDownLoadHelper.syncDownLoadFile(requestUrl, FileManager
					.mkSaveIconPath(requestUrl), this);
			mDownLoadHelper.removeDownloadURL(requestUrl);
			// The progress bar is hidden again in onTransDelLoadResult when the result arrives.
			mUIManager.showProgress(true);
		}
	}
	/**
	 * 检测播放的索引是否有效
	 * 
	 * @param index
	 *            播放列表的索引
	 * @return 处理后的播放列表索引
	 */
	private int checkIndex(int index) {

		// Handles one step past either end only: on a five-item list -1 becomes 4 and 5 becomes 0,
		// but 7 also becomes 0. If every list is empty the index is returned unchanged.
		if (mSmbImageList != null && !mSmbImageList.isEmpty()) {
			/********************* 针对smb模块中的图片 *************************/
			if (index < 0) {
				index = (mSmbImageList.size() - 1);
			} else if (index >= mSmbImageList.size()) {
				index = 0;
			}
		} else if (mFtpImageList != null && !mFtpImageList.isEmpty()) {
			/********************* 针对ftp模块中的图片 *************************/
			if (index < 0) {
				index = (mFtpImageList.size() - 1);
			} else if (index >= mFtpImageList.size()) {
				index = 0;
			}
		} else {
			/********************* 针对DLNA模块中的图片 *************************/
			if (mItemsList != null && !mItemsList.isEmpty()) {
				if (index < 0) {
					index = (mItemsList.size() - 1);
				} else if (index >= mItemsList.size()) {
					index = 0;
				}
			}
		}

		return index;
	}
 

	@Override
	public void downLoadResult(boolean isSuccess, String savePath,
			String reqUrl, boolean cancel) {
		
		// Cancelled transfers, such as those ended by cancelTask in downloadFile, produce no UI
		// change.
		if (!cancel) {
			onTransDelLoadResult(isSuccess, savePath);
		}
	}

	/**
	 * 下载结果处理
	 * 
	 * @param isSuccess
	 * @param savePath
	 */
	private void onTransDelLoadResult(boolean isSuccess, String savePath) {
		// The progress bar is hidden first; on failure showLoadFailTip shows a toast and finishes
		// the activity.
		mUIManager.showProgress(false);
		if (!isSuccess) {
			mUIManager.showLoadFailTip();
		} else {

			// 重置错误标示
			mParseError = 0;
			// mParseError is reset just before this call, so after it the OOM check reflects only
			// this decode.
			Bitmap bitmap = decodeOptionsFile(savePath);
			if (bitmap == null) {
				// 显示提示语句
				if (mParseError == PARSE_ERROR_OOM) {
					mUIManager.showParseFailOOM();
				} else {
					mUIManager.showParseFailTip();
				}
			} else {

				// 显示到ImageView
				mUIManager.setBitmap(bitmap);
			}
		}
	}

	/**
	 * 位图解析
	 * 
	 * @param savePath
	 * @return
	 */
	public Bitmap decodeOptionsFile(String savePath) {

		Bitmap bitmap = null;
		try {
			File file = new File(savePath);
			// 10 * 1024 * 1024 is 10,485,760 bytes; files at or above it go to decodeLarge, which
			// decodes from the file path instead of reading the whole file into a byte array.
			if (file.length() >= 10 * 1024 * 1024) { // over 10M, resize
				Log.v("PicturePlayerActivity", "length : " + file.length());
				bitmap = decodeLarge(file);
			} else {
				// Smaller files clear the flag, so UIManager shows them with CENTER_INSIDE.
				mUIManager.mIsScalBitmap = false;
				InputStream input;
				input = new FileInputStream(file);
				Options options = new Options();

				byte[] data = null;
				try {
					// The whole file is read into memory; readStream returns null on an I/O error,
					// which leaves bitmap null and leads to the generic parse-failure tip.
					data = readStream(input);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (null == data) {
				} else {

					// A bounds-only decode fills outWidth and outHeight without allocating pixels.
					options.inJustDecodeBounds = true;
					options.inSampleSize = 1;
					BitmapFactory.decodeByteArray(data, 0, data.length,
							options);

					// Dimensions of -1 mean the header could not be read; inSampleSize then stays
					// 1.
					if (options.outWidth == -1 || options.outHeight == -1) {
					} else {
						// Caps the result near 1920 * 1080 = 2,073,600 pixels. For 4000x3000:
						// sqrt(12,000,000 / 2,073,600) is about 2.41, ceil gives 3, rounding gives
						// 4, so the decode is 1000x750.
						options.inSampleSize = computeSampleSize(options, -1,
								1920 * 1080);
					}
					options.inJustDecodeBounds = false;
					options.inDither = false;
					bitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length, options);
				}

				Log.v("PicturePlayerActivity", "bitmap00 : " + bitmap);
			}
		} catch (FileNotFoundException e) {
		} catch (OutOfMemoryError e) {

			// OutOfMemoryError is an Error, not an Exception, so only this catch sees it; the code
			// makes onTransDelLoadResult show the OOM tip. A missing file just returns null.
			mParseError = PARSE_ERROR_OOM;
			System.gc();
		}

		return bitmap;
	}

	/**
	 * 大文件压缩读取位图
	 * 
	 * @param file
	 * @return
	 */
	private Bitmap decodeLarge(File file) {

		Options options = null;
		try {
			options = new Options();
			options.inJustDecodeBounds = true;

			// Bounds-only decode; the loop below reads outWidth and outHeight from it.
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			int tmp = 0;
			final int DES_WIDTH = 1800;
			boolean retVal = true;
			while (retVal) {
				Log.i("PicturePlayerActivity", "options.outWidth="
						+ options.outWidth + "options.outHeight="
						+ options.outHeight);
				// Finds the smallest shift that puts both sides at or under 1800. For 6000x4000:
				// shift 1 gives 3000x2000, shift 2 gives 1500x1000, so the sample size is 4.
				// Unreadable sizes of -1 stay -1 under shifting and end the loop at shift 0.
				if (options.outWidth >> tmp <= DES_WIDTH
						&& options.outHeight >> tmp <= DES_WIDTH) {
					options.inSampleSize = (int) Math.pow(2.0d, tmp);
					// 20 * 1024 * 1024 is 20,971,520 bytes; above that the sample size is at least
					// 8, otherwise at least 4.
					if (file.length() > 20 * 1024 * 1024) { // 20M以上
						if (options.inSampleSize < 8) {
							options.inSampleSize = 8;
						}
					} else {
						if (options.inSampleSize < 4) {
							options.inSampleSize = 4;
						}
					}
					// Only this method sets the flag to true; decodeOptionsFile clears it for
					// smaller files.
					mUIManager.mIsScalBitmap = true;
					Log.i("PicturePlayerActivity", "i=" + tmp + " inSampleSize="
							+ options.inSampleSize);
					retVal = false;
				} else {
					tmp += 1;
				}
			}
			options.inJustDecodeBounds = false;
			Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath(),
					options);

			// A failed decode is retried once with the sample size doubled, e.g. 4 becomes 8.
			if (b == null) {
				int newSampleSize = options.inSampleSize;
				if (newSampleSize <= 1) {
					newSampleSize = 2;
				}
				options.inSampleSize = newSampleSize * 2;
				if (options.inSampleSize <= 1) {
					mUIManager.mIsScalBitmap = false;
				} else {
					mUIManager.mIsScalBitmap = true;
				}
				options.inJustDecodeBounds = false;
				b = BitmapFactory
						.decodeFile(file.getAbsolutePath(), options);
			}
			return b;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 读取文件流
	 * 
	 * @param file
	 *            输入流的流
	 * @return 文件字节数组
	 */
	private byte[] readStream(InputStream file) {
		// Copies the stream in 1 KB chunks until read returns -1 and closes both streams on
		// success; on any exception it returns null.
		ByteArrayOutputStream output = null;
		try {
			output = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = file.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			output.close();
			file.close();
			return output.toByteArray();
		} catch (IOException e) {
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Compute the sample size as a function of minSideLength and
	 * maxNumOfPixels. minSideLength is used to specify that minimal width or
	 * height of a bitmap. maxNumOfPixels is used to specify the maximal size in
	 * pixels that is tolerable in terms of memory usage. The function returns a
	 * sample size based on the constraints. Both size and minSideLength can be
	 * passed in as -1 which indicates no care of the corresponding constraint.
	 * The functions prefers returning a sample size that generates a smaller
	 * bitmap, unless minSideLength = -1. Also, the function rounds up the
	 * sample size to a power of 2 or multiple of 8 because BitmapFactory only
	 * honors sample size this way. For example, BitmapFactory downsamples an
	 * image by 2 even though the request is 3. So we round up the sample size to
	 * avoid OOM.
	 */
	public int computeSampleSize(Options options, int minSideLength,
			int maxNumOfPixels) {
		// Sizes up to 8 round up to a power of two and larger ones to a multiple of 8, e.g. 3
		// gives 4, 8 gives 8, 9 gives 16 and 17 gives 24.
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private int computeInitialSampleSize(Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// lowerBound is the smallest factor that keeps w*h under maxNumOfPixels; upperBound is 128
		// when minSideLength is -1.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h
						/ minSideLength));

		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		// This class passes minSideLength -1, so the result is lowerBound; a lowerBound above 128
		// is already returned by the check above.
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * 获取图片路径
	 * 
	 * @param str
	 *            :图片路径
	 * @return
	 */
	private String parsePath(String str) {
		String result = null;

		if ((null != str) && (0 < str.length())) {
			str = str.substring(str.lastIndexOf(":") + 1, str.length());
			char[] cha = str.toCharArray();
			int i = 0;
			for (i = 0; i < cha.length; i++) {
				if (cha[i] == '/') {
					break;
				}
			}
			result = str.substring(i);
		}

		return result;
	}

	/**
	 * Holds the image view and the previous bitmap and fills the outer mProgressDlg field; every
	 * view change is posted with runOnUiThread, so these methods can be called from any thread.
	 */
	class UIManager {
		// Imageview用来显示图片
		public ImageView mImageView;
		// 记录原图位图，以便在下张图片加载完毕后进行回收
		public Bitmap recycleBitmap;
		/**
		 * True when decodeLarge downsampled the image; setBitmap then uses FIT_CENTER instead of
		 * CENTER_INSIDE.
		 */
		public boolean mIsScalBitmap = false;

		public UIManager() {
			initView();
		}

		private void initView() {
			mImageView = (ImageView) findViewById(R.id.imageview);
			mProgressDlg = ((ProgressBar) PicturePlayerActivity.this
					.findViewById(R.id.image_netstorage_progressBar));

		}

		// 显示到UI
		public void setBitmap(final Bitmap bitmap) {

			PicturePlayerActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					Log
							.v(
									"PicturePlayerActivity",
									"recycle : "
											+ (null != recycleBitmap && !recycleBitmap
													.isRecycled()));
					// The old bitmap is detached from the view before it is recycled, so the view
					// never holds a recycled bitmap.
					if (null != recycleBitmap && !recycleBitmap.isRecycled()) {
						mImageView.setImageBitmap(null);
						recycleBitmap.recycle();
						recycleBitmap = null;
					}
					if (mIsScalBitmap) {
						mImageView.setScaleType(ScaleType.FIT_CENTER);
					} else {

						mImageView.setScaleType(ScaleType.CENTER_INSIDE);
					}
					// The new bitmap is kept so the next setBitmap can recycle it.
					recycleBitmap = bitmap;
					mImageView.setImageBitmap(recycleBitmap);
				}
			});
		}

		// 显示进度
		public void showProgress(final boolean bShow) {

			PicturePlayerActivity.this.runOnUiThread(new Runnable() {
				public void run() {

					if (bShow) {
						mProgressDlg.setVisibility(View.VISIBLE);
					} else {
						mProgressDlg.setVisibility(View.INVISIBLE);
					}
				}
			});
		}

		// 显示载入图片失败Toast
		public void showLoadFailTip() {
			// Each failure tip shows its toast and then finishes the activity.
			PicturePlayerActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					showToast(R.string.load_image_fail);
					finish();
				}
			});
		}

		// 显示解析图片OOM失败Toast
		public void showParseFailOOM() {
			PicturePlayerActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					showToast(R.string.parse_image_fail);
					finish();
				}
			});
		}

		// 显示解析图片失败Toast
		public void showParseFailTip() {
			PicturePlayerActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					showToast(R.string.image_decode_falied);
					finish();
				}
			});
		}

		private void showToast(int iResID) {
			Toast
					.makeText(PicturePlayerActivity.this, iResID,
							Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 选中设备变化时的回调函数
	 * 
	 * @param isSelDeviceChange
	 *            选中设备是否已变化
	 */
	@Override
	public void onDeviceChange(boolean isSelDeviceChange) {
		// Only a change of the selected device reacts; after the toast, message code 1 opens the
		// DLNA main screen 3000 ms later.
		if (isSelDeviceChange) {
			Toast.makeText(PicturePlayerActivity.this,
					R.string.dlna_device_unmount, Toast.LENGTH_SHORT).show();
			// 延迟3秒后跳转到DLNA主界面
			mHandler.sendEmptyMessageDelayed(1, 3000);
		}
	}

	/**
	 * Static, so it is shared by every instance; play and pre set it from the current FTP entry.
	 */
	public static long mCurFtpFileSize = 0;

	@Override
	public void lowStorage() {
		// Posted to the UI thread so the toast can be raised from any thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(PicturePlayerActivity.this, R.string.not_enough_space, Toast.LENGTH_SHORT).show();
			}
		});

	}
}
