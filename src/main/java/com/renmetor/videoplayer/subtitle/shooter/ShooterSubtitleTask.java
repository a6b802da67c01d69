/*
 * Looks up subtitles for a local video on a remote search server in the background and reports the
 * matches to a listener. doInBackground posts the FileHash fingerprint and the path. The reply is
 * decoded as JSON through Gson, or, with isJsonData false as initialised, saved as a binary body
 * and handed to SubtitleExtractor. Each file entry with a supported extension becomes a
 * SubtitleTrackItem, and onPostExecute passes the collected list to the listener.
 */
package com.renmetor.videoplayer.subtitle.shooter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemProperties;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renmetor.videoplayer.bean.SubtitleTrackItem;
import com.renmetor.videoplayer.http.HttpUtils;
import com.renmetor.videoplayer.http.MatchSubtitleListener;
import com.renmetor.videoplayer.utils.SubtitleUtil;
import com.renmetor.videoplayer.utils.VideoLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;

public class ShooterSubtitleTask extends
		AsyncTask<String, Integer, List<SubtitleTrackItem>> {
	/**
	 * With JSON, the request also asks for format json and language Chn.
	 */
	private boolean isJsonData = false;

	private Context mContext;
	private String mVideoFilePath;
	private MatchSubtitleListener mMatchSubtitleListener;
	/**
	 * Filled in doInBackground; this same list object is returned as the task result.
	 */
	private List<SubtitleTrackItem> mSubtitleTrackItems;

	public ShooterSubtitleTask(Context context, String videoFilePath,
			MatchSubtitleListener matchSubtitleListener) {
		VideoLogger.d(getClass(), "DownloadSubtitleTask(), videoFilePath: "
				+ videoFilePath);
		mContext = context;
		mVideoFilePath = videoFilePath;
		mMatchSubtitleListener = matchSubtitleListener;
		mSubtitleTrackItems = new ArrayList<SubtitleTrackItem>();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected List<SubtitleTrackItem> doInBackground(String... params) {
		// Stays -100 when no response arrives, which skips parsing.
		int statusCode = -100;
		Map<String, String> postParams = new HashMap<String, String>();
		// Null when the video cannot be opened, and empty for files under 8 KiB.
		postParams.put("filehash", FileHash.computeFileHash(mVideoFilePath));
		postParams.put("pathinfo", mVideoFilePath);

		if (isJsonData) {
			postParams.put("format", "json");
			postParams.put("lang", "Chn");
		}

		// persist.letv.shooterUrl points the search at another server.
		HttpResponse response = HttpUtils.doPost(
				SystemProperties.get("persist.letv.shooterUrl", "https://www.shooter.cn") + "/api/subapi.php",
				postParams, HttpUtils.getHttpClient());
		if (response != null) {
			statusCode = response.getStatusLine().getStatusCode();
		}
		VideoLogger.d(getClass(), "Http response status code: " + statusCode);

		List<SubInfo> subInfoList;
		if (statusCode == 200) {
			try {
				InputStream serverInputStream = response.getEntity().getContent();
				if (isJsonData){
					subInfoList = parseJsonSubInfo(serverInputStream);
				} else {
					subInfoList = parseRawSubInfo(serverInputStream);
				}

				String[] supportSubtitleSuffix = SubtitleUtil.getSupportSubtitleSuffix();
				for(SubInfo subInfo : subInfoList){
					for(SubInfo.Fileinfo fileinfo : subInfo.Files){
						// Arrays.binarySearch finds a match only if the suffix array is sorted
						// ascending; "srt" is looked up as ".srt".
						if(Arrays.binarySearch(supportSubtitleSuffix, "." + fileinfo.Ext) > -1){
							SubtitleTrackItem subtitleTrackItem = new SubtitleTrackItem();
							subtitleTrackItem.source = SubtitleTrackItem.Source.WAN;
							// In raw mode this is the local cache path where SubtitleExtractor
							// saved the file.
							subtitleTrackItem.path = fileinfo.Link;
							subtitleTrackItem.confidence = 50;
							subtitleTrackItem.language = "chs";

							mSubtitleTrackItems.add(subtitleTrackItem);
						}

					}
				}
			} catch (IOException e) {
				VideoLogger.w(getClass(), "IOException", e);
			}
		}

		return mSubtitleTrackItems;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(List<SubtitleTrackItem> result) {
		// Runs on the main thread; an empty result is reported as failure code -2.
		if (result.size() > 0) {
			mMatchSubtitleListener.onMatchedSubtitles(result);
		} else {
			mMatchSubtitleListener.onMatchedFailed(-2);
		}
	}

	private List<SubInfo> parseJsonSubInfo(InputStream inputStream) {
		VideoLogger.d(getClass(), "parseJsonSubInfo");
		List<SubInfo> subInfos;
		try {
			Gson gson = new Gson();
			if (inputStream != null) {
				Reader reader = new InputStreamReader(inputStream);
				// The anonymous TypeToken keeps the List<SubInfo> element type, which erasure
				// would otherwise lose.
				Type type = new TypeToken<List<SubInfo>>() {
				}.getType();
				subInfos = gson.fromJson(reader, type);
				if (subInfos != null) {
					return subInfos;
				}
			}
		} catch (JsonSyntaxException e) {
			VideoLogger.w(getClass(), "parseJsonSubInfo failed", e);
		}

		// Null input, a null parse result or malformed JSON all give an empty list.
		return new ArrayList<SubInfo>();
	}

	private List<SubInfo> parseRawSubInfo(InputStream inputStream) {
		VideoLogger.d(getClass(), "parseRawSubInfo");
		List<SubInfo> subInfos = null;
		try {
			// The body goes to a fixed cache file named rawdata, replacing any earlier one, since
			// SubtitleExtractor reads from a path.
			String downloadFilePath = mContext.getCacheDir().getPath() + "/" + "rawdata";
			File file = new File(downloadFilePath);
			if (file.exists()) {
				file.delete();
			}
			try {
				FileOutputStream fos = new FileOutputStream(file);
				try {
					int len = -1;
					byte[] buf = new byte[4096];
					while ((len = inputStream.read(buf)) != -1) {
						fos.write(buf , 0 , len);
					}
					fos.flush();
				} finally {
					fos.close();
				}
			} finally {
				// Both streams close even when copying fails; that IOException reaches the outer
				// catch, and an empty list results.
				inputStream.close();
			}
			VideoLogger.d(getClass(), "got raw data");

			SubtitleExtractor extractor = new SubtitleExtractor(mContext);
			subInfos = extractor.extractSubInfos(downloadFilePath);
		} catch (IOException e) {
			VideoLogger.w(getClass(), "parseRawSubInfo failed", e);
		}
		if(subInfos == null){
			subInfos = new ArrayList<SubInfo>();
		}

		return subInfos;
	}

}
