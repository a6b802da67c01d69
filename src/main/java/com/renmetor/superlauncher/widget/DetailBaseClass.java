/*
 * A FrameLayout base for video detail views: it builds a detail query URL from a search result,
 * takes the parsed video for that item, and starts a native or web player. getDetail stores data
 * and sends the request. The flvcd success callbacks fill mVideoList, mFileName and mDuration,
 * then startPlayer hands them to the player together with data.category, so getDetail must have
 * set data before a success arrives. Error codes are turned into toast messages, and a null error
 * goes through mHandler to a no-network toast. The HttpRequestCallback methods are left empty
 * here.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.VideoPlayerActivity;
import com.renmetor.superlauncher.WebPlayerActivity;
import com.renmetor.superlauncher.http.HttpRequestCallback;
import com.renmetor.superlauncher.http.HttpRequestFactory;
import com.renmetor.superlauncher.http.flvcd.FLVCDTask;
import com.renmetor.superlauncher.http.flvcd.Response;
import com.renmetor.superlauncher.model.SearchResult;
import com.renmetor.superlauncher.model.VideoDetailInfo;
import com.renmetor.superlauncher.util.AppUtil;
import com.renmetor.superlauncher.util.QSPToast;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetailBaseClass extends FrameLayout implements HttpRequestCallback, FLVCDTask.RequestCallBack {
	//播放视频
	protected String format = "high";
	/**
	 * Filled by the flvcd success callbacks and read by both startPlayer overloads, together with
	 * mFileName and mDuration.
	 */
	protected String[] mVideoList;
	protected SearchResult.Data data;
	protected VideoDetailInfo detailInfo;
	protected String mFileName;
	protected int mDuration;

	protected long onClickTime = 0;
	/**
	 * Page number and page size, sent as pn and ps only on the vrs query; the defaults ask for
	 * page 1 with up to 500 entries.
	 */
	protected int mPn = 1;
	protected int mPs = 500;
	/**
	 * Static, so one pool of at most ten threads is shared by every instance and subclass.
	 */
	public static ExecutorService mThreadPool = Executors.newFixedThreadPool(10);
	protected boolean clickFlage;


	public DetailBaseClass(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The video detail API, its host read from persist.letv.openApiUrl. */
	protected static String openApi() {
		// Uses open.api.letv.com when the property is unset.
		return "http://" + SystemProperties.get("persist.letv.openApiUrl", "open.api.letv.com");
	}

	protected void startPlayer() {

		Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
		intent.putExtra("file_name", mFileName);
		intent.putExtra("duration", mDuration);
		intent.putExtra("videoList", mVideoList);
		intent.putExtra("category", data.category);
		AppUtil.isStartVideoPlayerActivity = true;
		getContext().startActivity(intent);
	}

	protected void startPlayer(int current_index, List videoBeans, String format) {

		Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
		intent.putExtra("file_name", mFileName);
		intent.putExtra("duration", mDuration);
		intent.putExtra("videoList", mVideoList);
		intent.putExtra("current_index", current_index);
		// The cast throws ClassCastException if the given list type is not Serializable.
		intent.putExtra("videoBeans", (Serializable) videoBeans);
		intent.putExtra("format", format);
		intent.putExtra("category", data.category);
		AppUtil.isStartVideoPlayerActivity = true;
		getContext().startActivity(intent);
	}

	protected void showToast(int resId) {
		QSPToast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();

	}

	public void getDetail(SearchResult.Data data) {
		String url = null;
		this.data = data;
		String type;
		String id;
		// dataType 1 queries by album id with "a", 2 by video id with "v", and any other value by
		// sid with "s".
		if(data.dataType == 1){
			type="a";
			id = data.aid;
		}else{
			if (data.dataType == 2){
				type="v";
				id =data.vid;
			}else{
				type="s";
				id =data.sid;
			}
		}
		// For example, src null, dataType 2 and vid 123 give sk=mms_vrs_v_123&vls=10&pn=1&ps=500,
		// while src "2" gives sk=mms_leso_v_123 with no paging.
		if(data.src != null && data.src.equals("2")){
			String orgin_ = "leso";
			url = openApi() + "/cbase/q?sk=mms_" + orgin_ + "_" + type + "_" + id;
		}else{
			String orgin_ = "vrs";
			url = openApi() + "/cbase/q?sk=mms_" + orgin_ + "_" + type + "_" + id + "&vls=10&pn=" +mPn +"&ps="+mPs;
		}
		// The reply comes back through this object's HttpRequestCallback methods.
		HttpRequestFactory.createMovieDetailHttpRequest(this, url);
	}

	@Override
	public void onStart(int id) {

	}

	@Override
	public void onSuccess(int id, String resultJson, Object result) {

	}

	@Override
	public void onError(int id, int errorCode) {

	}

	@Override
	public void onCancel(int id) {

	}

	@Override
	public void onSuccess(Response response) {

		// Assigned before the check, so an empty result replaces any earlier list.
		mVideoList = response.getVideoList();

		if (mVideoList == null || mVideoList.length <= 0) {
			QSPToast.makeText(getContext(), R.string.tips_video_parse_error, Toast.LENGTH_LONG).show();
		} else {

			mFileName = response.getTitle();
			mDuration = response.getDuration();
			showToast(R.string.tips_begin_play);
			if (mVideoList != null) {
				startPlayer();
			}
		}

	}

	@Override
	public void onSuccess(Response response, int current_index, List videoBeans, String format) {
		// Same path as the single-video success, but it passes the index, the bean list and the
		// format on to the player.
		mVideoList = response.getVideoList();

		if (mVideoList == null || mVideoList.length <= 0) {
			QSPToast.makeText(getContext(), R.string.tips_video_parse_error, Toast.LENGTH_LONG).show();
		} else {

			mFileName = response.getTitle();
			mDuration = response.getDuration();
			showToast(R.string.tips_begin_play);
			if (mVideoList != null) {
				startPlayer( current_index, videoBeans, format);
			}
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so a message
	 * sent from another thread shows its toast on that thread.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3:
					showToast(R.string.tips_nonet_try_again);
					break;
			}
		};
	};

	protected void openWebPlayer(String webUrl){
		Intent intent = new Intent(getContext(), WebPlayerActivity.class);
		intent.putExtra("web_url", webUrl);
		getContext().startActivity(intent);
	}

	@Override
	public void onError(com.renmetor.superlauncher.http.flvcd.Error error) {
		if (error == null) {
			mHandler.sendEmptyMessage(3);
			return;
		}
		// A non-empty code that is not one of those below keeps the generic parse-error text.
		if (!TextUtils.isEmpty(error.getCode())) {
			int notice = R.string.tips_video_parse_error;
			if (error.getCode().equals("CAN_NOT_PLAY")) {
				notice = R.string.tips_overseas_play;
			} else if (error.getCode().equals("FRIEND_VIDEO")) {
				notice = R.string.tips_friend_play;
			} else if (error.getCode().equals("NEED_PAY")) {
				notice = R.string.tips_pay_can_not_paly;
			} else if (error.getCode().equals("NEED_PWD")) {
				notice = R.string.tips_need_password;
			} else if (error.getCode().equals("NOT_SUPPORT_URL")) {
				notice = R.string.tips_page_can_not_play;
			} else if (error.getCode().equals("PARSE_ERROR")) {
				notice = R.string.tips_video_parse_failed;
			}

			QSPToast.makeText(getContext(), notice, Toast.LENGTH_LONG).show();
		} else {
			QSPToast.makeText(getContext(), R.string.tips_video_parse_error, Toast.LENGTH_LONG).show();
		}
	}

}
