/*
 * Keeps six ranking lists (types 0 to 5: hot search, movie, soap opera, anime, variety and
 * you-like), each with a poster cache, in step across memory, JSON files and poster image files
 * under the app's files directory. On creation a background thread rebuilds each category's merged
 * list from its saved JSON, keeping only entries whose poster file is on disk; the hot-search list
 * alone can fall back to bundled asset entries. setRankingSearchList queues a new list, and
 * downloadNextImage walks that queue one entry at a time, sending an HTTP image request for each
 * missing poster and resuming from onSuccess or onError through handleResponse. When the queue is
 * empty, the new list is merged with the old one by position, listeners are told, stale poster
 * files are deleted and the merged list is saved back as JSON. getBitmap serves rounded-corner
 * posters from memory, disk, assets or a direct download, and each category's merged list object
 * is the lock for rebuilding, cleaning and saving it.
 */
package com.renmetor.superlauncher.search;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renmetor.superlauncher.http.HttpRequestCallback;
import com.renmetor.superlauncher.http.HttpRequestFactory;
import com.renmetor.superlauncher.model.RankingSearchList.RankingSearchInfo;
import com.renmetor.superlauncher.util.IMEUtil;
import com.renmetor.superlauncher.util.JsonUtil;
import com.renmetor.superlauncher.util.LetvLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 排行榜相关数据的存储和数据加载
 */
public class RankingListManager implements HttpRequestCallback {

	/**
	 * Single shared instance, created on the first getInstance call and reused afterwards.
	 */
	private static RankingListManager mInstance;
	/**
	 * Corner radius in pixels used by createRoundedCornerBitmap for both x and y, so every poster
	 * gets the same 6-pixel rounding whatever its size.
	 */
	private int mRadis = 6;
	/**
	 * App files directory. Each category has a subfolder here, such as rankinglist/movie, holding
	 * its JSON file plus one poster file per entry named by getImageId.
	 */
	private File mFile;
	/**
	 * Shared white anti-aliased paint; createRoundedCornerBitmap changes its transfer mode between
	 * its two draws.
	 */
	private Paint mPaint;
	private Gson mGson = new Gson();
	/**
	 * Each category has four containers. The merged list is what getMergeList hands out and what
	 * gets saved as JSON. The load-image list is a queue that downloadNextImage drains one entry
	 * per step. The copy list keeps the full incoming list intact, so mergeList can still walk it
	 * after the queue is empty. The same pattern repeats for the five categories below.
	 */
	private List<RankingSearchInfo> mHotSearchMergeList = new ArrayList<RankingSearchInfo>(); // 混合列表
	private List<RankingSearchInfo> mHotSearchLoadImageList = new ArrayList<RankingSearchInfo>(); // 待加载图片列表
	private List<RankingSearchInfo> mHotSearchLoadCopyList = new ArrayList<RankingSearchInfo>();
	/**
	 * Keys are getImageId values, so one key names both the cached rounded bitmap and its poster
	 * file on disk.
	 */
	private HashMap<String, Bitmap> mHotSearchCacheMap = new HashMap<String, Bitmap>();

	private List<RankingSearchInfo> mMovieMergeList = new ArrayList<RankingSearchInfo>(); // 混合列表
	private List<RankingSearchInfo> mMovieLoadImageList = new ArrayList<RankingSearchInfo>(); // 待加载图片列表
	private List<RankingSearchInfo> mMovieLoadCopyList = new ArrayList<RankingSearchInfo>();
	private HashMap<String, Bitmap> mMovieCacheMap = new HashMap<String, Bitmap>();

	private List<RankingSearchInfo> mSoapOperaMergeList = new ArrayList<RankingSearchInfo>(); // 混合列表
	private List<RankingSearchInfo> mSoapOperaLoadImageList = new ArrayList<RankingSearchInfo>(); // 待加载图片列表
	private List<RankingSearchInfo> mSoapOperaLoadCopyList = new ArrayList<RankingSearchInfo>();
	private HashMap<String, Bitmap> mSoapOperaCacheMap = new HashMap<String, Bitmap>();

	private List<RankingSearchInfo> mAnimeMergeList = new ArrayList<RankingSearchInfo>(); // 混合列表
	private List<RankingSearchInfo> mAnimeLoadImageList = new ArrayList<RankingSearchInfo>(); // 待加载图片列表
	private List<RankingSearchInfo> mAnimeLoadCopyList = new ArrayList<RankingSearchInfo>();
	private HashMap<String, Bitmap> mAnimeCacheMap = new HashMap<String, Bitmap>();

	private List<RankingSearchInfo> mVarietyMergeList = new ArrayList<RankingSearchInfo>(); // 混合列表
	private List<RankingSearchInfo> mVarietyLoadImageList = new ArrayList<RankingSearchInfo>(); // 待加载图片列表
	private List<RankingSearchInfo> mVarietyLoadCopyList = new ArrayList<RankingSearchInfo>();
	private HashMap<String, Bitmap> mVarietyCacheMap = new HashMap<String, Bitmap>();

	private List<RankingSearchInfo> mYouLikeMergeList = new ArrayList<RankingSearchInfo>(); // 混合列表
	private List<RankingSearchInfo> mYouLikeLoadImageList = new ArrayList<RankingSearchInfo>(); // 待加载图片列表
	private List<RankingSearchInfo> mYouLikeLoadCopyList = new ArrayList<RankingSearchInfo>();
	private HashMap<String, Bitmap> mYouLikeCacheMap = new HashMap<String, Bitmap>();

	private ExecutorService mThreadPool = Executors.newFixedThreadPool(3);

	/**
	 * Creates the instance on first use. Only the Context of that first call matters, and only its
	 * files directory is kept; Contexts passed later are ignored.
	 */
	public static RankingListManager getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new RankingListManager(context);
		}
		return mInstance;
	}

	private RankingListManager(Context context) {
		mFile = context.getApplicationContext().getFilesDir();
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		// Loading runs off the caller's thread because it reads JSON files and checks poster
		// files. Each category is rebuilt under its own merged-list lock, so mergeList, the
		// stale-file cleanup and saving, which take the same lock, cannot run against a half-built
		// list. Listeners hear types 0 through 5 in that order, each while that lock is still
		// held.
		new Thread() { // 初始化所有排行榜数据
			public void run() {
				synchronized (mHotSearchMergeList) {
					initHotSearchRankingList(context);// /hotsearch.txt
				}

				synchronized (mMovieMergeList) {
					initMovieRankingList(context);// /movie.txt
				}

				synchronized (mSoapOperaMergeList) {
					initSoapOperaRankingList(context);// /soapopera.txt
				}

				synchronized (mAnimeMergeList) {
					initAnimeRankingList(context);// /anime.txt
				}

				synchronized (mVarietyMergeList) {
					initVarietyRankingList(context);// /variety.txt
				}
				
				synchronized (mYouLikeMergeList) {
					initYouLikeRankingList(context);// /youlike.txt
				}
			};
		}.start();
	}

	/**
	 * 清理所有排行榜数据
	 */
	public void clearData() {
		// Clears every category's pending queue, copy list and bitmap cache. Merged lists and
		// files on disk are left alone, so getMergeList still returns the last lists.
		LetvLog.d("RankingListSearchManager", "--clearData--");
		clearHotSearch();
		clearMovieData();
		clearSoapOperaData();
		clearAnimdData();
		clearVarietyData();
		clearYouLikeData();
	}

	private void clearHotSearch() {
		mHotSearchLoadImageList.clear();
		mHotSearchLoadCopyList.clear();
		// Each cached bitmap is recycled before the map is emptied, so no bitmap returned earlier
		// by getBitmap or getBitmapCache for this category may be drawn afterwards.
		Iterator<String> iterator = mHotSearchCacheMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Bitmap bitmap = mHotSearchCacheMap.get(key);
			if (bitmap != null && bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mHotSearchCacheMap.clear();
	}

	/**
	 * Same steps as clearHotSearch, applied to the movie queue, copy list and cache.
	 */
	private void clearMovieData() {
		mMovieLoadImageList.clear();
		mMovieLoadCopyList.clear();
		Iterator<String> iterator = mMovieCacheMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Bitmap bitmap = mMovieCacheMap.get(key);
			if (bitmap != null && bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mMovieCacheMap.clear();
	}

	/**
	 * Same steps as clearHotSearch for the soap opera category.
	 */
	private void clearSoapOperaData() {
		mSoapOperaLoadImageList.clear();
		mSoapOperaLoadCopyList.clear();
		Iterator<String> iterator = mSoapOperaCacheMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Bitmap bitmap = mSoapOperaCacheMap.get(key);
			if (bitmap != null && bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mSoapOperaCacheMap.clear();
	}

	private void clearAnimdData() {
		mAnimeLoadImageList.clear();
		mAnimeLoadCopyList.clear();
		Iterator<String> iterator = mAnimeCacheMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Bitmap bitmap = mAnimeCacheMap.get(key);
			if (bitmap != null && bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mAnimeCacheMap.clear();
	}

	private void clearVarietyData() {
		mVarietyLoadImageList.clear();
		mVarietyLoadCopyList.clear();
		Iterator<String> iterator = mVarietyCacheMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Bitmap bitmap = mVarietyCacheMap.get(key);
			if (bitmap != null && bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mVarietyCacheMap.clear();
	}

	private void clearYouLikeData() {
		mYouLikeLoadImageList.clear();
		mYouLikeLoadCopyList.clear();
		Iterator<String> iterator = mYouLikeCacheMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			Bitmap bitmap = mYouLikeCacheMap.get(key);
			if (bitmap != null && bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		mYouLikeCacheMap.clear();
	}

	//初始化热门搜索，由本地配置文件和asset工程文件混合而来
	private void initHotSearchRankingList(Context context) {
		// Both the saved list and the bundled asset list are read first; the saved one wins at
		// every position where its poster file exists.
		List<RankingSearchInfo> localList = getRankingSearchListFromFile("hotsearch.txt", "rankinglist/hotsearch");
		List<RankingSearchInfo> assetList = getRankingSearchListFromAsset("hotsearch.txt", context);
		mHotSearchMergeList.clear();
		// No saved list, as on first run or after a corrupt file was deleted, means the asset list
		// is used whole without checking poster files, because loadBitmapFromFile falls back to
		// assets for those posters.
		if (localList.isEmpty()) {
			mHotSearchMergeList.addAll(assetList);
		} else {
			// Fallback by position: a saved entry whose poster is missing is replaced by the asset
			// entry at the same index, or dropped when the asset list is shorter. Example: saved
			// [A,B,C] with B's poster gone and asset [P,Q] gives [A,Q,C].
			for (int i = 0; i < localList.size(); i++) {
				RankingSearchInfo rankingSearchInfo = localList.get(i);
				if (!checkFileExisted(rankingSearchInfo, "rankinglist/hotsearch")) {
					if (i < assetList.size()) {
						mHotSearchMergeList.add(assetList.get(i));
					}
				} else {
					mHotSearchMergeList.add(rankingSearchInfo);
				}
			}
		}
		notifyDataChanged(0);
	}

	//初始化电影排行榜，本地获取
	private void initMovieRankingList(Context context) {
		// Categories other than hot search have no asset fallback. Only saved entries whose poster
		// file is on disk are kept, so a missing or corrupt JSON file leaves the list empty.
		List<RankingSearchInfo> localList = getRankingSearchListFromFile("movie.txt", "rankinglist/movie");
		mMovieMergeList.clear();
		if (!localList.isEmpty()) {
			for (int i = 0; i < localList.size(); i++) {
				RankingSearchInfo rankingSearchInfo = localList.get(i);
				if (checkFileExisted(rankingSearchInfo, "rankinglist/movie")) {
					mMovieMergeList.add(rankingSearchInfo);
				}
			}
		}
		// Listeners are notified of type 1 even when the list came out empty.
		notifyDataChanged(1);
	}

	//初始化电视剧排行榜，本地获取
	private void initSoapOperaRankingList(Context context) {
		List<RankingSearchInfo> localList = getRankingSearchListFromFile("soapopera.txt", "rankinglist/soapopera");
		mSoapOperaMergeList.clear();
		if (!localList.isEmpty()) {
			for (int i = 0; i < localList.size(); i++) {
				RankingSearchInfo rankingSearchInfo = localList.get(i);
				if (checkFileExisted(rankingSearchInfo, "rankinglist/soapopera")) {
					mSoapOperaMergeList.add(rankingSearchInfo);
				}
			}
		}
		notifyDataChanged(2);
	}

	//初始化动漫排行榜，本地获取
	private void initAnimeRankingList(Context context) {
		List<RankingSearchInfo> localList = getRankingSearchListFromFile("anime.txt", "rankinglist/anime");
		mAnimeMergeList.clear();
		if (!localList.isEmpty()) {
			for (int i = 0; i < localList.size(); i++) {
				RankingSearchInfo rankingSearchInfo = localList.get(i);
				if (checkFileExisted(rankingSearchInfo, "rankinglist/anime")) {
					mAnimeMergeList.add(rankingSearchInfo);
				}
			}
		}
		notifyDataChanged(3);
	}

	//初始化综艺排行榜，本地获取
	private void initVarietyRankingList(Context context) {
		List<RankingSearchInfo> localList = getRankingSearchListFromFile("variety.txt", "rankinglist/variety");
		mVarietyMergeList.clear();
		if (!localList.isEmpty()) {
			for (int i = 0; i < localList.size(); i++) {
				RankingSearchInfo rankingSearchInfo = localList.get(i);
				if (checkFileExisted(rankingSearchInfo, "rankinglist/variety")) {
					mVarietyMergeList.add(rankingSearchInfo);
				}
			}
		}
		notifyDataChanged(4);
	}
	
	//初始化猜你喜欢排行榜，本地获取
	private void initYouLikeRankingList(Context context) {
		List<RankingSearchInfo> localList = getRankingSearchListFromFile("youlike.txt", "rankinglist/youlike");
		mYouLikeMergeList.clear();
		if (!localList.isEmpty()) {
			for (int i = 0; i < localList.size(); i++) {
				RankingSearchInfo rankingSearchInfo = localList.get(i);
				if (checkFileExisted(rankingSearchInfo, "rankinglist/youlike")) {
					mYouLikeMergeList.add(rankingSearchInfo);
				}
			}
		}
		notifyDataChanged(5);
	}

	// 根据poster20图片链接生成图片ID
	public static String getImageId(String poster20) {
		// Returns null for a null or empty link. Otherwise the filtered string is kept whole when
		// it is shorter than 24 characters, or cut to the 21 characters that end 3 before its end.
		// Example: a filtered length of 40 gives substring(16, 37). The result is both the file
		// name and the cache key, so changing this rule makes existing poster files no longer
		// match, and the next cleanup deletes them.
		String rankingsearchId = null;
		if (!TextUtils.isEmpty(poster20)) {
			rankingsearchId = IMEUtil.filterString(poster20);
			int length = rankingsearchId.length();
			if (length >= 24) {
				rankingsearchId = rankingsearchId.substring(length - 24, length - 3);
			}
		}
		return rankingsearchId;
	}

	/**
	 * True only when the category folder exists and holds a non-empty file named by the entry's
	 * image id. A zero-length file, such as one that was created but never written, counts as
	 * missing.
	 */
	private boolean checkFileExisted(RankingSearchInfo rankingSearchInfo, String path) {
		boolean isFileExisted = false;
		File file = new File(mFile, path);
		if (file.exists()) {
			String poster20 = rankingSearchInfo.poster20;
			String rankingListId = getImageId(poster20);
			File imageFile = new File(file, rankingListId);
			if (imageFile.exists() && imageFile.length() > 0) {
				isFileExisted = true;
			}
		}
		return isFileExisted;
	}

	@Override
	public void onStart(int type) {

	}

	@Override
	public void onSuccess(int requestCode, String encrypt, Object object) {
		handleResponse(requestCode);
	}

	@Override
	public void onError(int requestCode, int errCode) {
		handleResponse(requestCode);
	}

	@Override
	public void onCancel(int type) {

	}

	/**
	 * Maps request codes 14 to 19 back to types 0 to 5, the reverse of
	 * updateRankingSearchInfoImage. Any other code belongs to a different request and is ignored.
	 */
	private void handleResponse(int requestCode) {
		int type = -1;
		if (requestCode == 14) {
			type = 0;
		} else if (requestCode == 15) {
			type = 1;
		} else if (requestCode == 16) {
			type = 2;
		} else if (requestCode == 17) {
			type = 3;
		} else if (requestCode == 18) {
			type = 4;
		} else if (requestCode == 19) {
			type = 5;
		}
		if (type != -1) {
			downloadNextImage(type);
		}
	}
	
	/**
	 * 设置排行榜数据并开始下载图片
	 * @param rankingSearchList 解析的数据
	 * @param type 排行榜类型：热门、电影、电视剧、动漫、综艺、猜你喜欢
	 */
	public void setRankingSearchList(List<RankingSearchInfo> rankingSearchList, int type) {
		// Types 0 to 5 match those of getMergeList, getBitmap and the listener callback; any other
		// type is ignored.
		switch (type) {
		case 0:
			setHotSearchList(rankingSearchList);
			break;
		case 1:
			setMovieRankingList(rankingSearchList);
			break;
		case 2:
			setSoapOperaRankingList(rankingSearchList);
			break;
		case 3:
			setAnimeRankingList(rankingSearchList);
			break;
		case 4:
			setVarietyRankingList(rankingSearchList);
			break;
		case 5:
			setYouLikeRankingList(rankingSearchList);
			break;
		default:
			break;
		}
	}

	private void setHotSearchList(List<RankingSearchInfo> typeList) {
		// A null or empty list is ignored, so the current data and any queue in progress stay as
		// they are.
		if (typeList == null || typeList.size() == 0) {
			return;
		}

		// 保存新的数据
		clearHotSearch();
		// The queue and the copy list receive the same entries. The queue is consumed as posters
		// are fetched, while the copy list survives for mergeList.
		mHotSearchLoadImageList.addAll(typeList);
		mHotSearchLoadCopyList.addAll(typeList);
		// 初始化下载，后续串行
		downloadNextImage(0);
	}

	private void setMovieRankingList(List<RankingSearchInfo> typeList) {
		if (typeList == null || typeList.size() == 0) {
			return;
		}

		// 保存新的数据
		clearMovieData();
		// Movie data follows the same reset, fill and start sequence as hot search.
		mMovieLoadImageList.addAll(typeList);
		mMovieLoadCopyList.addAll(typeList);
		// 初始化下载，后续串行
		downloadNextImage(1);
	}

	private void setSoapOperaRankingList(List<RankingSearchInfo> typeList) {
		if (typeList == null || typeList.size() == 0) {
			return;
		}

		// 保存新的数据
		clearSoapOperaData();
		mSoapOperaLoadImageList.addAll(typeList);
		mSoapOperaLoadCopyList.addAll(typeList);
		// 初始化下载，后续串行
		downloadNextImage(2);
	}

	private void setAnimeRankingList(List<RankingSearchInfo> typeList) {
		if (typeList == null || typeList.size() == 0) {
			return;
		}

		// 保存新的数据
		clearAnimdData();
		mAnimeLoadImageList.addAll(typeList);
		mAnimeLoadCopyList.addAll(typeList);
		// 初始化下载，后续串行
		downloadNextImage(3);
	}

	private void setVarietyRankingList(List<RankingSearchInfo> typeList) {
		if (typeList == null || typeList.size() == 0) {
			return;
		}

		// 保存新的数据
		clearVarietyData();
		mVarietyLoadImageList.addAll(typeList);
		mVarietyLoadCopyList.addAll(typeList);
		// 初始化下载，后续串行
		downloadNextImage(4);
	}
	
	private void setYouLikeRankingList(List<RankingSearchInfo> typeList) {
		if (typeList == null || typeList.size() == 0) {
			return;
		}

		// 保存新的数据
		clearYouLikeData();
		mYouLikeLoadImageList.addAll(typeList);
		mYouLikeLoadCopyList.addAll(typeList);
		// 初始化下载，后续串行
		downloadNextImage(5);
	}

	/**
	 * 逐个请求剩余未下载的条目，全部完成后合并列表并保存
	 */
	private void downloadNextImage(int type) {
		// Runs one step of a category's chain. While entries remain, the head is removed and
		// passed to updateRankingSearchInfoImage, which either calls back here at once when the
		// poster file exists or sends a request whose callback returns here. Once the queue is
		// empty the chain ends: merge, notify, clean the folder in the background, then save.
		switch (type) {
		case 0:
			if (mHotSearchLoadImageList.isEmpty()) {
				mergeList(type); // 合并列表，并通知更新
				notifyDataChanged(type);
				// The cleanup thread deletes every file in the category folder whose name is
				// neither a merged entry's image id nor the list's own JSON file, so posters of
				// entries that left the list do not pile up. It takes the merged-list lock, so it
				// runs wholly before or after saveHotSearchInfo, never during it.
				new Thread() { // 删除废文件数据
					public void run() {
						synchronized (mHotSearchMergeList) {
							File folder = new File(mFile, "rankinglist/hotsearch");
							if (folder.exists()) {
								String[] fileNames = folder.list();
								if (fileNames != null) {
									for (String fileName : fileNames) {
										boolean exist = false;
										for (RankingSearchInfo info : mHotSearchMergeList) {
											// Matching the JSON file name here keeps hotsearch.txt
											// from being deleted as if it were an unused poster.
											if (getImageId(info.poster20).equals(fileName) || "hotsearch.txt".equals(fileName)) {
												exist = true;
												break;
											}
										}
										if (!exist) {
											File file = new File(folder, fileName);
											if (file.exists()) {
												file.delete();
											}
										}
									}
								}
							}
						}
					};
				}.start();
				// Writes the merged list just built; initHotSearchRankingList reads it back on the
				// next start.
				saveHotSearchInfo();
			} else {
				// remove(0) shrinks the queue, so each entry is handled at most once per
				// setRankingSearchList call.
				RankingSearchInfo hotSearchInfo = mHotSearchLoadImageList.remove(0);
				updateRankingSearchInfoImage(hotSearchInfo, type, "rankinglist/hotsearch");
			}
			break;
		// Same end-of-queue work as type 0, keeping movie.txt and cleaning rankinglist/movie.
		case 1:
			if (mMovieLoadImageList.isEmpty()) {
				mergeList(type); // 合并列表，并通知更新
				notifyDataChanged(type);
				new Thread() { // 删除废文件数据
					public void run() {
						synchronized (mMovieMergeList) {
							File folder = new File(mFile, "rankinglist/movie");
							if (folder.exists()) {
								String[] fileNames = folder.list();
								if (fileNames != null) {
									for (String fileName : fileNames) {
										boolean exist = false;
										for (RankingSearchInfo info : mMovieMergeList) {
											if (getImageId(info.poster20).equals(fileName) || "movie.txt".equals(fileName)) {
												exist = true;
												break;
											}
										}
										if (!exist) {
											File file = new File(folder, fileName);
											if (file.exists()) {
												file.delete();
											}
										}
									}
								}
							}
						}
					};
				}.start();
				saveMovieInfo();
			} else {
				RankingSearchInfo hotSearchInfo = mMovieLoadImageList.remove(0);
				updateRankingSearchInfoImage(hotSearchInfo, type, "rankinglist/movie");
			}
			break;
		// Same chain for soap operas, using rankinglist/soapopera and soapopera.txt.
		case 2:
			if (mSoapOperaLoadImageList.isEmpty()) {
				mergeList(type); // 合并列表，并通知更新
				notifyDataChanged(type);
				new Thread() { // 删除废文件数据
					public void run() {
						synchronized (mSoapOperaMergeList) {
							File folder = new File(mFile, "rankinglist/soapopera");
							if (folder.exists()) {
								String[] fileNames = folder.list();
								if (fileNames != null) {
									for (String fileName : fileNames) {
										boolean exist = false;
										for (RankingSearchInfo info : mSoapOperaMergeList) {
											if (getImageId(info.poster20).equals(fileName) || "soapopera.txt".equals(fileName)) {
												exist = true;
												break;
											}
										}
										if (!exist) {
											File file = new File(folder, fileName);
											if (file.exists()) {
												file.delete();
											}
										}
									}
								}
							}
						}
					};
				}.start();
				saveSoapOperaInfo();
			} else {
				RankingSearchInfo hotSearchInfo = mSoapOperaLoadImageList.remove(0);
				updateRankingSearchInfoImage(hotSearchInfo, type, "rankinglist/soapopera");
			}
			break;
		// Same chain for anime, using rankinglist/anime and anime.txt.
		case 3:
			if (mAnimeLoadImageList.isEmpty()) {
				mergeList(type); // 合并列表，并通知更新
				notifyDataChanged(type);
				new Thread() { // 删除废文件数据
					public void run() {
						synchronized (mAnimeMergeList) {
							File folder = new File(mFile, "rankinglist/anime");
							if (folder.exists()) {
								String[] fileNames = folder.list();
								if (fileNames != null) {
									for (String fileName : fileNames) {
										boolean exist = false;
										for (RankingSearchInfo info : mAnimeMergeList) {
											if (getImageId(info.poster20).equals(fileName) || "anime.txt".equals(fileName)) {
												exist = true;
												break;
											}
										}
										if (!exist) {
											File file = new File(folder, fileName);
											if (file.exists()) {
												file.delete();
											}
										}
									}
								}
							}
						}
					};
				}.start();
				saveAnimeInfo();
			} else {
				RankingSearchInfo hotSearchInfo = mAnimeLoadImageList.remove(0);
				updateRankingSearchInfoImage(hotSearchInfo, type, "rankinglist/anime");
			}
			break;
		// Same chain for variety, using rankinglist/variety and variety.txt.
		case 4:
			if (mVarietyLoadImageList.isEmpty()) {
				mergeList(type); // 合并列表，并通知更新
				notifyDataChanged(type);
				new Thread() { // 删除废文件数据
					public void run() {
						synchronized (mVarietyMergeList) {
							File folder = new File(mFile, "rankinglist/variety");
							if (folder.exists()) {
								String[] fileNames = folder.list();
								if (fileNames != null) {
									for (String fileName : fileNames) {
										boolean exist = false;
										for (RankingSearchInfo info : mVarietyMergeList) {
											if (getImageId(info.poster20).equals(fileName) || "variety.txt".equals(fileName)) {
												exist = true;
												break;
											}
										}
										if (!exist) {
											File file = new File(folder, fileName);
											if (file.exists()) {
												file.delete();
											}
										}
									}
								}
							}
						}
					};
				}.start();
				saveVarietyInfo();
			} else {
				RankingSearchInfo hotSearchInfo = mVarietyLoadImageList.remove(0);
				updateRankingSearchInfoImage(hotSearchInfo, type, "rankinglist/variety");
			}
			break;
		// Same chain for you-like, using rankinglist/youlike and youlike.txt.
		case 5:
			if (mYouLikeLoadImageList.isEmpty()) {
				mergeList(type); // 合并列表，并通知更新
				notifyDataChanged(type);
				new Thread() { // 删除废文件数据
					public void run() {
						synchronized (mYouLikeMergeList) {
							File folder = new File(mFile, "rankinglist/youlike");
							if (folder.exists()) {
								String[] fileNames = folder.list();
								if (fileNames != null) {
									for (String fileName : fileNames) {
										boolean exist = false;
										for (RankingSearchInfo info : mYouLikeMergeList) {
											if (getImageId(info.poster20).equals(fileName) || "youlike.txt".equals(fileName)) {
												exist = true;
												break;
											}
										}
										if (!exist) {
											File file = new File(folder, fileName);
											if (file.exists()) {
												file.delete();
											}
										}
									}
								}
							}
						}
					};
				}.start();
				saveYouLikeInfo();
			} else {
				RankingSearchInfo hotSearchInfo = mYouLikeLoadImageList.remove(0);
				updateRankingSearchInfoImage(hotSearchInfo, type, "rankinglist/youlike");
			}
			break;
		default:
			break;
		}
    }

    private void updateRankingSearchInfoImage(RankingSearchInfo rankingSearchInfo, int type, String path) {
    	if (rankingSearchInfo != null) {
			String poster20 = rankingSearchInfo.poster20;
			String rankingListId = getImageId(poster20);
			File folder = new File(mFile, path);
			// The folder is created so the file path passed with the request points into an
			// existing directory.
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(folder, rankingListId);
			// Here any existing file counts as present, even an empty one, whereas
			// checkFileExisted needs a non-zero length.
			if (file.exists()) { // 如果文件已经存在，则尝试下载下一个
				downloadNextImage(type);
			} else { // 如果文件不存在，则尝试下载
			    // Request codes 14 to 19 carry the category, so handleResponse can resume the
			    // right queue.
			    int requestCode = 3;
				if (type == 0) {
					requestCode = 14;
				} else if(type == 1) {
					requestCode = 15;
				} else if(type == 2) {
					requestCode = 16;
				} else if(type == 3) {
					requestCode = 17;
				} else if(type == 4) {
					requestCode = 18;
				} else if(type == 5) {
					requestCode = 19;
				}
				// Posters are fetched one at a time per category; the next step waits for this
				// request's onSuccess or onError.
				HttpRequestFactory.createRankingImageHttpRequest(this, poster20, requestCode, file.getAbsolutePath());
			}
		}
    }
    
	/**
	 * 合并数据。
	 */
	private void mergeList(int type) {
		// Rebuilds the merged list from the incoming copy list by position. An incoming entry is
		// used when its poster is on disk; otherwise the old entry at the same index is kept, and
		// the slot is dropped when the old list is shorter. Example: old [A,B,C] and incoming
		// [X,Y,Z,W] with only X and Z downloaded give [X,B,Z]. The result never has more entries
		// than the copy list.
		switch (type) {
		case 0:
			synchronized (mHotSearchMergeList) {
				// A snapshot of the old list is needed because the merged list is cleared before
				// it is refilled.
				List<RankingSearchInfo> tempList = new ArrayList<RankingSearchInfo>(); // 存放老版本的目标列表

				tempList.addAll(mHotSearchMergeList);
				mHotSearchMergeList.clear();
				for (int i = 0; i < mHotSearchLoadCopyList.size(); i++) { //从copy中取数据
					RankingSearchInfo rankingSearchInfo = mHotSearchLoadCopyList.get(i);
					if (checkFileExisted(rankingSearchInfo, "rankinglist/hotsearch")) {
						mHotSearchMergeList.add(rankingSearchInfo);
					} else if (tempList.size() > i) {
						mHotSearchMergeList.add(tempList.get(i));
					}
				}
				// Runs inside the merged-list lock, so the cache is pruned against the finished
				// list.
				deleteGarbagesFromCache(type);
			}
			break;
		case 1:
			synchronized (mMovieMergeList) {
				List<RankingSearchInfo> tempList = new ArrayList<RankingSearchInfo>(); // 存放老版本的目标列表

				tempList.addAll(mMovieMergeList);
				mMovieMergeList.clear();
				for (int i = 0; i < mMovieLoadCopyList.size(); i++) { //从copy中取数据
					RankingSearchInfo rankingSearchInfo = mMovieLoadCopyList.get(i);
					if (checkFileExisted(rankingSearchInfo, "rankinglist/movie")) {
						mMovieMergeList.add(rankingSearchInfo);
					} else if (tempList.size() > i) {
						mMovieMergeList.add(tempList.get(i));
					}
				}
				deleteGarbagesFromCache(type);
			}
			break;
		case 2:
			synchronized (mSoapOperaMergeList) {
				List<RankingSearchInfo> tempList = new ArrayList<RankingSearchInfo>(); // 存放老版本的目标列表

				tempList.addAll(mSoapOperaMergeList);
				mSoapOperaMergeList.clear();
				for (int i = 0; i < mSoapOperaLoadCopyList.size(); i++) { //从copy中取数据
					RankingSearchInfo rankingSearchInfo = mSoapOperaLoadCopyList.get(i);
					if (checkFileExisted(rankingSearchInfo, "rankinglist/soapopera")) {
						mSoapOperaMergeList.add(rankingSearchInfo);
					} else if (tempList.size() > i) {
						mSoapOperaMergeList.add(tempList.get(i));
					}
				}
				deleteGarbagesFromCache(type);
			}
			break;
		case 3:
			synchronized (mAnimeMergeList) {
				List<RankingSearchInfo> tempList = new ArrayList<RankingSearchInfo>(); // 存放老版本的目标列表

				tempList.addAll(mAnimeMergeList);
				mAnimeMergeList.clear();
				for (int i = 0; i < mAnimeLoadCopyList.size(); i++) { //从copy中取数据
					RankingSearchInfo rankingSearchInfo = mAnimeLoadCopyList.get(i);
					if (checkFileExisted(rankingSearchInfo, "rankinglist/anime")) {
						mAnimeMergeList.add(rankingSearchInfo);
					} else if (tempList.size() > i) {
						mAnimeMergeList.add(tempList.get(i));
					}
				}
				deleteGarbagesFromCache(type);
			}
			break;
		case 4:
			synchronized (mVarietyMergeList) {
				List<RankingSearchInfo> tempList = new ArrayList<RankingSearchInfo>(); // 存放老版本的目标列表

				tempList.addAll(mVarietyMergeList);
				mVarietyMergeList.clear();
				for (int i = 0; i < mVarietyLoadCopyList.size(); i++) { //从copy中取数据
					RankingSearchInfo rankingSearchInfo = mVarietyLoadCopyList.get(i);
					if (checkFileExisted(rankingSearchInfo, "rankinglist/variety")) {
						mVarietyMergeList.add(rankingSearchInfo);
					} else if (tempList.size() > i) {
						mVarietyMergeList.add(tempList.get(i));
					}
				}
				deleteGarbagesFromCache(type);
			}
			break;
		case 5:
			synchronized (mYouLikeMergeList) {
				List<RankingSearchInfo> tempList = new ArrayList<RankingSearchInfo>(); // 存放老版本的目标列表

				tempList.addAll(mYouLikeMergeList);
				mYouLikeMergeList.clear();
				for (int i = 0; i < mYouLikeLoadCopyList.size(); i++) { //从copy中取数据
					RankingSearchInfo rankingSearchInfo = mYouLikeLoadCopyList.get(i);
					if (checkFileExisted(rankingSearchInfo, "rankinglist/youlike")) {
						mYouLikeMergeList.add(rankingSearchInfo);
					} else if (tempList.size() > i) {
						mYouLikeMergeList.add(tempList.get(i));
					}
				}
				deleteGarbagesFromCache(type);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Drops cache entries whose key is no longer the image id of any merged entry, so
	 * getBitmapCache stops returning posters for removed items. Keys are copied to an array first,
	 * so entries can be removed during the loop without a ConcurrentModificationException.
	 */
	private void deleteGarbagesFromCache(int type) {
		// 清理缓存的无效ImageId
		switch (type) {
		case 0:
			// Locks the cache map itself. Callers already hold the matching merged-list lock, so
			// the lock order here is merged list, then cache.
			synchronized (mHotSearchCacheMap) {
				String[] keys = mHotSearchCacheMap.keySet().toArray(new String[0]);
				if (keys != null && keys.length > 0) {
					for (String key : keys) {
						boolean isKeyExist = false;
						for (RankingSearchInfo hotSearchInfo : mHotSearchMergeList) {
							if (getImageId(hotSearchInfo.poster20).equals(key)) {
								isKeyExist = true;
								break;
							}
						}
						if (!isKeyExist) {
							mHotSearchCacheMap.remove(key);
						}
					}
				}
			}
			break;
		case 1:
			synchronized (mMovieCacheMap) {
				String[] keys = mMovieCacheMap.keySet().toArray(new String[0]);
				if (keys != null && keys.length > 0) {
					for (String key : keys) {
						boolean isKeyExist = false;
						for (RankingSearchInfo hotSearchInfo : mMovieMergeList) {
							if (getImageId(hotSearchInfo.poster20).equals(key)) {
								isKeyExist = true;
								break;
							}
						}
						if (!isKeyExist) {
							mMovieCacheMap.remove(key);
						}
					}
				}
			}
			break;
		case 2:
			synchronized (mSoapOperaCacheMap) {
				String[] keys = mSoapOperaCacheMap.keySet().toArray(new String[0]);
				if (keys != null && keys.length > 0) {
					for (String key : keys) {
						boolean isKeyExist = false;
						for (RankingSearchInfo hotSearchInfo : mSoapOperaMergeList) {
							if (getImageId(hotSearchInfo.poster20).equals(key)) {
								isKeyExist = true;
								break;
							}
						}
						if (!isKeyExist) {
							mSoapOperaCacheMap.remove(key);
						}
					}
				}
			}
			break;
		case 3:
			synchronized (mAnimeCacheMap) {
				String[] keys = mAnimeCacheMap.keySet().toArray(new String[0]);
				if (keys != null && keys.length > 0) {
					for (String key : keys) {
						boolean isKeyExist = false;
						for (RankingSearchInfo hotSearchInfo : mAnimeMergeList) {
							if (getImageId(hotSearchInfo.poster20).equals(key)) {
								isKeyExist = true;
								break;
							}
						}
						if (!isKeyExist) {
							mAnimeCacheMap.remove(key);
						}
					}
				}
			}
			break;
		case 4:
			synchronized (mVarietyCacheMap) {
				String[] keys = mVarietyCacheMap.keySet().toArray(new String[0]);
				if (keys != null && keys.length > 0) {
					for (String key : keys) {
						boolean isKeyExist = false;
						for (RankingSearchInfo hotSearchInfo : mVarietyMergeList) {
							if (getImageId(hotSearchInfo.poster20).equals(key)) {
								isKeyExist = true;
								break;
							}
						}
						if (!isKeyExist) {
							mVarietyCacheMap.remove(key);
						}
					}
				}
			}
			break;
		case 5:
			synchronized (mYouLikeCacheMap) {
				String[] keys = mYouLikeCacheMap.keySet().toArray(new String[0]);
				if (keys != null && keys.length > 0) {
					for (String key : keys) {
						boolean isKeyExist = false;
						for (RankingSearchInfo hotSearchInfo : mYouLikeMergeList) {
							if (getImageId(hotSearchInfo.poster20).equals(key)) {
								isKeyExist = true;
								break;
							}
						}
						if (!isKeyExist) {
							mYouLikeCacheMap.remove(key);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void saveHotSearchInfo() {
		// Serializes under the merged-list lock, so the JSON reflects one complete list and never
		// one that mergeList is halfway through refilling.
		synchronized (mHotSearchMergeList) {
			String hotSearchinfo = mGson.toJson(mHotSearchMergeList);
			saveRankingListInfo(hotSearchinfo, "hotsearch.txt", "rankinglist/hotsearch");
		}
	}

	private void saveMovieInfo() {
		synchronized (mMovieMergeList) {
			String hotSearchinfo = mGson.toJson(mMovieMergeList);
			saveRankingListInfo(hotSearchinfo, "movie.txt", "rankinglist/movie");
		}
	}

	private void saveSoapOperaInfo() {
		synchronized (mSoapOperaMergeList) {
			String hotSearchinfo = mGson.toJson(mSoapOperaMergeList);
			saveRankingListInfo(hotSearchinfo, "soapopera.txt", "rankinglist/soapopera");
		}
	}

	private void saveAnimeInfo() {
		synchronized (mAnimeMergeList) {
			String hotSearchinfo = mGson.toJson(mAnimeMergeList);
			saveRankingListInfo(hotSearchinfo, "anime.txt", "rankinglist/anime");
		}
	}

	private void saveVarietyInfo() {
		synchronized (mVarietyMergeList) {
			String hotSearchinfo = mGson.toJson(mVarietyMergeList);
			saveRankingListInfo(hotSearchinfo, "variety.txt", "rankinglist/variety");
		}
	}
	
	private void saveYouLikeInfo() {
		synchronized (mYouLikeMergeList) {
			String hotSearchinfo = mGson.toJson(mYouLikeMergeList);
			saveRankingListInfo(hotSearchinfo, "youlike.txt", "rankinglist/youlike");
		}
	}

	/**
	 * 保存list到文件
	 * @param rankingList 待保存的JSON字符串
	 * @param fileName 文件名
	 * @param path 文件路径
	 */
	private void saveRankingListInfo(String rankingList, String fileName, String path) {
		// Replaces path/fileName under the files directory with the JSON bytes in the platform
		// default charset. I/O errors are only printed, so callers cannot tell that a save failed.
		FileOutputStream out = null;
		try {
			File folder = new File(mFile, path);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(folder, fileName);
			String filePath = file.getAbsolutePath();
			out = new FileOutputStream(filePath);
			out.write(rankingList.getBytes());
			out.flush();
		} catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
			// Closing in finally releases the stream even when write throws.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Receives the type (0 to 5) that changed. It runs on whichever thread caused the change, such
	 * as the constructor's loader thread or the thread that ran the last download step.
	 */
	public interface RankingListChangeListener {
		void onRankingSearchChanged(int type);
    }
	
	/**
	 * Copy-on-write list, so listeners can register or unregister while notifyDataChanged is
	 * iterating.
	 */
	private List<RankingListChangeListener> mListenerList = new CopyOnWriteArrayList<RankingListChangeListener>();

	public void registerListener(RankingListChangeListener listener) {
		mListenerList.add(listener);
	}

	public void unregisterListener(RankingListChangeListener listener) {
		// registerListener allows duplicates, and remove drops only the first occurrence, so a
		// listener added twice has to be unregistered twice.
		if (mListenerList.contains(listener)) {
			mListenerList.remove(listener);
		}
	}

	/**
	 * Calls listeners synchronously in registration order. During the initial load this happens
	 * while the loader thread holds that category's merged-list lock.
	 */
	private void notifyDataChanged(int type) {
		for (RankingListChangeListener listener : mListenerList) {
			listener.onRankingSearchChanged(type);
		}
	}

	/**
	 * Returns the live merged list, not a copy, or null for an unknown type. mergeList and the
	 * initial load clear and refill this same object under its own lock.
	 */
	public List<RankingSearchInfo> getMergeList(int type) {
		List<RankingSearchInfo> rankingSearchList = null;
		switch (type) {
		case 0:
			rankingSearchList = mHotSearchMergeList;
			break;
		case 1:
			rankingSearchList = mMovieMergeList;
			break;
		case 2:
			rankingSearchList = mSoapOperaMergeList;
			break;
		case 3:
			rankingSearchList = mAnimeMergeList;
			break;
		case 4:
			rankingSearchList = mVarietyMergeList;
			break;
		case 5:
			rankingSearchList = mYouLikeMergeList;
			break;
		default:
			break;
		}
		return rankingSearchList;
	}

	/**
	 * 从asset文件夹的初始文件中拿初始数据
	 * 
	 * @param path
	 */
	private List<RankingSearchInfo> getRankingSearchListFromAsset(String path, Context context) {
		Reader reader = null;
		List<RankingSearchInfo> rankingSearchList = new ArrayList<RankingSearchInfo>();
		Type token = new TypeToken<List<RankingSearchInfo>>() {
		}.getType();
		try {
			// Reads the bundled asset at path as JSON through JsonUtil. A missing asset or a read
			// error yields an empty list rather than null.
			reader = new InputStreamReader(context.getResources().getAssets().open(path, AssetManager.ACCESS_BUFFER));
			List<RankingSearchInfo> list = JsonUtil.parseNewRankingListInfo(reader);
			if (list != null) {
				rankingSearchList.addAll(list);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rankingSearchList;
	}

	private List<RankingSearchInfo> getRankingSearchListFromFile(String fileName, String path) {
		Reader reader = null;
		List<RankingSearchInfo> list = new ArrayList<RankingSearchInfo>();
		File folder = new File(mFile, path);
		File rankingSearchFile = new File(folder, fileName);
		Type token = new TypeToken<List<RankingSearchInfo>>() {
		}.getType();
		// A missing file yields an empty list, which the init methods treat as having no saved
		// data.
		if (rankingSearchFile.exists()) {
			try {
				reader = new FileReader(rankingSearchFile.getAbsolutePath());
				try {
					// Any parse failure deletes the file, so the next load starts with no saved
					// data instead of failing again.
					List<RankingSearchInfo> result = mGson.fromJson(reader, token);
					if (result != null) {
						list.addAll(result);
					}
				} catch (Exception e) {
					// 文件内容损坏，删除
					rankingSearchFile.delete();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return list;
	}

	public Bitmap getBitmap(String url, int type, Context context) {
		Bitmap bitmap = null;
		// Sends the request to the category's cache map and folder; an unknown type returns null.
		switch (type) {
		case 0:
			bitmap = getBitmap(url, mHotSearchCacheMap, "rankinglist/hotsearch", context);
			break;
		case 1:
			bitmap = getBitmap(url, mMovieCacheMap, "rankinglist/movie", context);
			break;
		case 2:
			bitmap = getBitmap(url, mSoapOperaCacheMap, "rankinglist/soapopera", context);
			break;
		case 3:
			bitmap = getBitmap(url, mAnimeCacheMap, "rankinglist/anime", context);
			break;
		case 4:
			bitmap = getBitmap(url, mVarietyCacheMap, "rankinglist/variety", context);
			break;
		case 5:
			bitmap = getBitmap(url, mYouLikeCacheMap, "rankinglist/youlike", context);
			break;
		default:
			break;
		}
		return bitmap;
	}

	public Bitmap getBitmapCache(String url, int type, Context context) {
		Bitmap bitmap = null;
		// Looks only in memory by image id, with no disk read or download. It returns null until
		// getBitmap has cached that poster, and again after clearData or deleteGarbagesFromCache
		// removes it.
		String id = getImageId(url);
		switch (type) {
		case 0:
			bitmap = mHotSearchCacheMap.get(id);
			break;
		case 1:
			bitmap = mMovieCacheMap.get(id);
			break;
		case 2:
			bitmap = mSoapOperaCacheMap.get(id);
			break;
		case 3:
			bitmap = mAnimeCacheMap.get(id);
			break;
		case 4:
			bitmap = mVarietyCacheMap.get(id);
			break;
		case 5:
			bitmap = mYouLikeCacheMap.get(id);
			break;
		default:
			break;
		}
		return bitmap;
	}

	/**
	 * Looks in the memory cache first, then the category folder, then an asset with the same name,
	 * and finally downloads into the category folder. Whatever is found is replaced by its rounded
	 * copy and cached under the image id, so later calls get that copy. The download runs on the
	 * calling thread, and Android rejects network I/O on the main thread.
	 */
	public Bitmap getBitmap(String url, final HashMap<String, Bitmap> dataList, String path, Context context) {
		final String id = getImageId(url);
		Bitmap bm = dataList.get(id);
		if (bm == null) {
			// 从本地取
			bm = loadBitmapFromFile(id, path, context);
			if (bm == null) {
				File folder = new File(mFile, path);
				if (!folder.exists()) {
					folder.mkdirs();
				}
				File file = new File(folder, id);
				try {
					URL url1 = new URL(url);
					HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
					// The 5000 ms limit covers only connecting; no read timeout is set here.
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					InputStream is = null;
					OutputStream os = null;
					try {
						is = conn.getInputStream();
						// Only a 200 response is written to disk and decoded. For any other status
						// bm stays null, and nothing is cached.
						if (conn.getResponseCode() == 200) {
							os = new FileOutputStream(file);
							// Copies in 8192-byte chunks until read returns -1 at the end of the
							// stream.
							byte[] bytes = new byte[8192];
							int len = 0;
							while ((len = is.read(bytes, 0, 8192)) != -1) {
								os.write(bytes, 0, len);
							}
							os.close();
							is.close();
							Options options = new Options();
							// RGB_565 takes 2 bytes per pixel instead of 4; a 200x300 poster
							// decodes to 120,000 bytes rather than 240,000.
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inPurgeable = true;
							options.inInputShareable = true;
							bm = BitmapFactory.decodeFile(file.getPath(), options);
						}
					} finally {
						// These closes also cover an exception thrown during the copy. Closing
						// streams that were already closed on the success path has no further
						// effect.
						if (os != null) {
							try {
								os.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						conn.disconnect();
					}
					// A failed decode leaves bm null, so nothing is cached and null is returned.
					if (bm != null) {
						bm = createRoundedCornerBitmap(bm);
						dataList.put(id, bm);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// Bitmaps from disk or assets get the same rounding before caching, so every
				// non-null cached bitmap is a rounded copy.
				bm = createRoundedCornerBitmap(bm);
				dataList.put(id, bm);
			}
		}
		return bm;
	}

	/**
	 * Decodes the poster file named id in the category folder. When the folder or the file is
	 * missing, it tries an asset of the same name at the assets root. A file that exists but fails
	 * to decode returns null without trying assets.
	 */
	private Bitmap loadBitmapFromFile(String id, String path, Context context) {
		Bitmap bitmap = null;
		File file = new File(mFile, path);
		if (file.exists()) {
    		file = new File(file, id);
    		if (file.exists()) {
    			String poster20Path = file.getAbsolutePath();
    			if (!TextUtils.isEmpty(poster20Path)) {
    				Options options = new Options();
    				options.inPreferredConfig = Bitmap.Config.RGB_565;
    				options.inPurgeable = true;
    				options.inInputShareable = true;
    				bitmap = BitmapFactory.decodeFile(poster20Path, options);
    			}
    		} else {
    			bitmap = loadBitmapFromAsset(id, context);
    		}
        } else {
        	bitmap = loadBitmapFromAsset(id, context);
        }
        return bitmap;
	}
	
	/**
	 * 从asset文件夹的初始图片中拿初始数据
	 * @param path
	 * @return
	 */
	private Bitmap loadBitmapFromAsset(String path, Context context) {
		Bitmap bitmap = null;
		// An empty name returns null at once. A missing or undecodable asset also returns null,
		// because every exception is swallowed.
		if (!TextUtils.isEmpty(path)) {
			InputStream is = null;
			BufferedInputStream in = null;
			try {
				is = context.getAssets().open(path);
				in = new BufferedInputStream(is);
				Options options = new Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bitmap = BitmapFactory.decodeStream(in, null, options);
			} catch (Exception e) {
				// asset中没有该图片时返回null
			} finally {
				// Closing the inner stream and then its wrapper does no harm. An IOException from
				// the first close skips the second.
				try {
					if (is != null) is.close();
					if (in != null) in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Draws a white rounded rectangle of radius mRadis on a transparent canvas the size of the
	 * input. It then draws the input with SRC_IN, so only pixels inside the rectangle survive and
	 * the corners stay transparent. The input bitmap is recycled, so callers must keep only the
	 * returned one. An input that is already recycled gives null.
	 */
	public Bitmap createRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap roundedCornerBitmap = null;
		if (bitmap.isRecycled()) {
			return roundedCornerBitmap;
		}
		// ARGB_4444 keeps an alpha channel for the cut-off corners at 2 bytes per pixel.
		roundedCornerBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(roundedCornerBitmap);

		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		// The shared paint still carries SRC_IN from the previous call, so its transfer mode is
		// reset before the mask is drawn.
		mPaint.setXfermode(null);
		canvas.drawRoundRect(rectF, mRadis, mRadis, mPaint);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, mPaint);
		bitmap.recycle();
		return roundedCornerBitmap;
	}

}
