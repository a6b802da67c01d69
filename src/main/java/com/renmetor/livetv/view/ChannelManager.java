/*
 * Keeps the live-TV channel list in memory together with per-channel streams, program guides,
 * browsing history, collections and user-defined channels, mirrors them into ContentResolver
 * tables, and tells registered listeners when any of them change. The single instance from
 * getInstance posts a database load through its Handler when it is built. Network lists that
 * arrive through setChannelList replace both the in-memory list and the stored rows on worker
 * threads. After each full list refresh (notification codes 1 and 5) every channel that has a
 * source id and is not user-defined is queued, and guides are fetched one at a time, with
 * onSuccess, onError and updateProgramInfo advancing the queue. History, collection and
 * defined-channel writes go through Handler messages that start threads, and each finished write
 * is posted back as a numbered notification for listeners.
 */
package com.renmetor.livetv.view;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renmetor.superlauncher.R;
import com.renmetor.superlauncher.db.Channel;
import com.renmetor.superlauncher.http.HttpRequestCallback;
import com.renmetor.superlauncher.http.HttpRequestFactory;
import com.renmetor.superlauncher.letv.desktop.DesktopManager;
import com.renmetor.superlauncher.model.ChannelBaseStruct;
import com.renmetor.superlauncher.model.ChannelBaseStruct.Channellist;
import com.renmetor.superlauncher.model.ChannelModel;
import com.renmetor.superlauncher.model.ChannelStreamMode;
import com.renmetor.superlauncher.model.ProgramList;
import com.renmetor.superlauncher.model.ProgramList.ProgramInfo;
import com.renmetor.superlauncher.service.UpdateService;
import com.renmetor.superlauncher.util.CharUtil;
import com.renmetor.superlauncher.util.CommonUtil;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.LoadAssets;
import com.renmetor.superlauncher.util.MD5Util;
import com.renmetor.superlauncher.util.QSPToast;
import com.renmetor.superlauncher.util.TimeUtils;
import com.renmetor.superlauncher.util.Utilities;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Acts as its own HttpRequestCallback, so guide and watermark downloads started in
 * refreshProgramInfo report back to onSuccess and onError here.
 */
public class ChannelManager implements HttpRequestCallback {

	/** 默认频道: cctv-1 **/
	private ChannelModel mDefaultChannel;
	/** 默认频道的码率、播放地址等信息，如果未加载到正式的，就用这个临时频道播放 **/
	private List<ChannelStreamMode> mDefaultStream;
	/** 默认要播放的频道在数据集中的位置(从1开始) **/
	public final int CHANNEL_INDEX_DEFAULT = 1;

	/**
	 * Created on the first getInstance call; the Context given then is kept for the life of the
	 * process and used for resources, preferences, the ContentResolver and services.
	 */
	private static ChannelManager sInstance;
	/** 当前播放频道的index **/
	private int mCurrentChannelIndex;
	/** 最终要播放的频道位置，用来处理快速换台，使频道列表始终定位在最后要播放的频道 **/
	private int mRealPlayedChannelIndex;
	/** 频道列表 **/
	private List<ChannelModel> mChannels = new ArrayList<ChannelModel>();
	/**
	 * Browsing history, newest first; entries are deep copies (or rows read back) whose
	 * channelClass is set to "1", which is the code getChannelList("1") returns this list for.
	 */
	private List<ChannelModel> mChannelHistorys = new ArrayList<ChannelModel>();
	/**
	 * Collected channels, in insertion order; entries are deep copies whose channelClass is set to
	 * "2", the code getChannelList("2") maps to this list.
	 */
	private List<ChannelModel> mChannelCollections = new ArrayList<ChannelModel>();
	/**
	 * User-defined channels (sourceId "1111", channelClass "5"); the same objects are also
	 * appended after the network channels in mChannels, so removing one means removing it from
	 * both lists.
	 */
	private List<ChannelModel> mChannelDefined = new ArrayList<ChannelModel>();

	/**
	 * Private "channel" preferences holding the current channel index, the current channel ename
	 * and the last chosen stream rate.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Both observer lists are guarded by locking on the list itself, both when adding or removing
	 * and while notifying.
	 */
	private List<OnChannelListChangedListener> mchannelObservers;
	private List<OnProgramListChangedListener> mProgramObservers;

	/*** 频道码率列表，用于记忆频道的码率 **/
	public List<ChannelStreamMode> mStreamModes = new ArrayList<ChannelStreamMode>();
	/** 当前频道的可选码率列表 **/
	private List<ChannelStreamMode> mCurrentSortedStream = new ArrayList<ChannelStreamMode>();
	/** 内存里面的频道节目单数据 **/
	private Map<String, List<ProgramList.ProgramInfo>> mProgramInfos = new HashMap<String, List<ProgramList.ProgramInfo>>();
	/***
	 * 频道节目单的请求次数，一直请求不到节目单的频道不再请求
	 ***/
	private Map<String, Integer> mRequestCount = new HashMap<String, Integer>();
	// 用于加载的节目单的频道列表
	private List<ChannelModel> mNeedUpdatePrograms;
	// 当前加载节目单的频道
	private ChannelModel mCurLoadProgram;

	/**
	 * Zone used for every guide time conversion: GMT+8 when the resource flag is set, otherwise
	 * the device default; mDateFormat and the Calendar in updateProgramInfo both use it.
	 */
	private TimeZone mTimeZone;

	/**
	 * Static map from channel ename to the remembered stream rate; filled from the memory column
	 * when the database loads and written back into new channel rows and into the memory column
	 * when a defined source is deleted.
	 */
	public static Map<String, String> mChannelMemory = new HashMap<String, String>();

	/**
	 * Full-second pattern used to parse guides returned with request code 5; code 25 builds its
	 * own minute-precision format instead.
	 */
	private SimpleDateFormat mDateFormat;
	/**
	 * Told the ename of each newly selected channel by setCurrentChannelIndex.
	 */
	private DesktopManager mDesktopManager;
	private Context mContext;
	/**
	 * Static switch read by setCurrentChannelIndex; when true the channel is persisted even if it
	 * is the default channel.
	 */
	public static boolean canWrite = false;
	/**
	 * Set when a network list replaces a non-empty in-memory list; a database load that runs
	 * afterwards sees it, clears it and returns without touching memory.
	 */
	private boolean mChannelFromNet;
	/** 本地频道 **/
	private Map<String, ChannelModel> mDefinedMap = new HashMap<String, ChannelModel>();
	/**
	 * Defined-channel streams keyed by their rate field, which for streams built from channel rows
	 * is the MD5 of ename plus URL; the key check is how duplicate sources are refused.
	 */
	private Map<String, ChannelStreamMode> mDefinedStreamMap = new HashMap<String, ChannelStreamMode>();
	/**
	 * Same defined streams in insertion order; refreshStream reads it for defined channels, and
	 * updateDefinedChannelDB stops adding once it holds 500 entries.
	 */
	public List<ChannelStreamMode> mDefinedStreamList = new ArrayList<ChannelStreamMode>();
	// 支持跳转到指定频道，频道ECode
	private String mJumpChannel = "";
	// 是否需要刷新频道列表，在5秒内不用再请求一次频道列表
	private Boolean mRefreshList = true;

	/**
	 * Codes 11 to 18 make the Handler run work; codes 1 to 10 are passed on unchanged as the what
	 * argument of notifyChannelListChanged.
	 */
	private final int MSG_INIT_CHANNEL = 11;
	private final int MSG_HISTORY_CHANNEL_ADD = 12;
	private final int MSG_COLLECTION_CHANNEL_ADD = 13;
	private final int MSG_COLLECTION_CHANNEL_REMOVE = 14;
	private final int MSG_UPDATE_CHANNEL = 15;
	private final int MSG_RESET_REFRESH_CHANNEL_LIST = 16;

	private final int MSG_UPDATE_DEFINED_FLAG = 17;
	private final int MSG_DELETE_DEFINED_FLAG = 18;

	/**
	 * Built without a Looper argument, so it is bound to the Looper of the thread that first calls
	 * getInstance; that thread must have one, and every message handled here runs there.
	 */
	final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs the database load after the constructor has returned; initChannelFormDB itself
			// moves the work to a worker thread.
			case MSG_INIT_CHANNEL:
				initChannelFormDB();
				break;
			case MSG_HISTORY_CHANNEL_ADD:
				// obj is the ChannelModel the caller just played; a missing or wrongly typed obj
				// is ignored.
				if (msg.obj != null && msg.obj instanceof ChannelModel) {
					ChannelModel channel = (ChannelModel) msg.obj;
					addHistoryChannelDB(channel);
				}
				break;
			case MSG_COLLECTION_CHANNEL_ADD:
				// obj is a single channelId; already-collected channels were filtered out by
				// addCollectionChannel before this message was sent.
				if (msg.obj != null && msg.obj instanceof String) {
					String channelId = (String) msg.obj;
					addCollectionChannelDB(channelId);
				}
				break;
			case MSG_COLLECTION_CHANNEL_REMOVE:
				// obj may be one id or a comma-separated list of quoted ids, which
				// removeColletcionChannelDB splits.
				if (msg.obj != null && msg.obj instanceof String) {
					String channelId = (String) msg.obj;
					removeColletcionChannelDB(channelId);
				}
				break;
			case MSG_UPDATE_CHANNEL:
				// Both calls start their own threads and each sorts the same input separately, so
				// the in-memory list and the stored rows are rewritten independently of each
				// other.
				if (msg.obj != null && msg.obj instanceof List) {
					@SuppressWarnings("unchecked")
					List<Channellist> channels = (List<Channellist>) msg.obj;
					updateChannelList(channels);
					updateChannelDB(channels);
				}
				break;
			case MSG_RESET_REFRESH_CHANNEL_LIST:
				// Reopens the five-second gate that refreshChannelList closed when it started
				// UpdateService.
				synchronized (mRefreshList) {
					mRefreshList = true;
				}
				break;

			case MSG_UPDATE_DEFINED_FLAG:
				 // Rewrites every defined channel and defined stream row from the in-memory lists.
				 updateDefinedDB();
				break;
			case MSG_DELETE_DEFINED_FLAG:
				 // obj is a comma-separated list of quoted values, split by splitQuotedList before
				 // being used as query arguments.
				 removeDefinedChannelDB((String) msg.obj);
				break;
			// Codes 1 to 10 are only forwarded; codes 1 and 5 additionally restart the guide
			// downloads inside notifyChannelListChanged.
			case 1:
				notifyChannelListChanged(1, null);
				break;
			case 2:
				String channelId = (String) msg.obj;
				notifyChannelListChanged(2, channelId);
				break;
			case 3:
				String chIds = (String) msg.obj;
				notifyChannelListChanged(3, chIds);
				break;
			case 4:
				ChannelModel channelInfo = (ChannelModel) msg.obj;
				notifyChannelListChanged(4, channelInfo);
				break;
			case 5:
				notifyChannelListChanged(5, null);
				break;
			case 6:
				notifyChannelListChanged(6, null);
				break;
			case 7:
				notifyChannelListChanged(7, null);
				break;
			case 8:
				notifyChannelListChanged(8, null);
				break;
			case 9:
				notifyChannelListChanged(9, null);
				break;
			case 10:
				notifyChannelListChanged(10, null);
				break;

			default:
				break;
			}
		}
	};

	public ChannelModel getDefaultChannel() {
		return mDefaultChannel;
	}

	/**
	 * 获取频道管理工具类
	 * 
	 * @param context
	 *            An Context Value
	 * @return ChannelManager
	 */
	public static ChannelManager getInstance(Context context) {
		// Double-checked creation under the class lock, so concurrent first calls build only one
		// instance; later calls ignore their context argument.
		if (sInstance == null) {
			synchronized (ChannelManager.class) {
				if (sInstance == null) {
					sInstance = new ChannelManager(context);
				}
			}
		}
		return sInstance;
	}

	private ChannelManager(Context context) {
		mContext = context;
		// The stored index defaults to 1, the first channel, when nothing has been saved yet.
		mPrefs = context.getSharedPreferences("channel", Context.MODE_PRIVATE);
		mCurrentChannelIndex = mPrefs.getInt("pref_key_current_channel_index",
				CHANNEL_INDEX_DEFAULT);

		// Indices are 1-based, so a stored 0 cannot name a channel and is replaced by the default
		// position.
		if (mCurrentChannelIndex == 0) {
			mCurrentChannelIndex = CHANNEL_INDEX_DEFAULT;
		}

		// These lists and maps replace the instances created by the field initialisers; nothing
		// else has been able to reach the old ones yet.
		mNeedUpdatePrograms = new ArrayList<ChannelModel>();
		mchannelObservers = new ArrayList<OnChannelListChangedListener>();
		mProgramObservers = new ArrayList<OnProgramListChangedListener>();
		mStreamModes = new ArrayList<ChannelStreamMode>();
		mCurrentSortedStream = new ArrayList<ChannelStreamMode>();
		mProgramInfos = new HashMap<String, List<ProgramList.ProgramInfo>>();
		mRequestCount = new HashMap<String, Integer>();
		mDefinedMap = new HashMap<String, ChannelModel>();
		mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		mDesktopManager = DesktopManager.get(mContext);
		// Default channel and stream are built before any data loads, so getCurrentChannel and
		// getStreamByChannelEname have something to return while the database is still being read.
		initDefaultChannel();
		initDefaultStream();
		// Boolean resource choosing between a fixed GMT+8 zone and the device zone for guide
		// times.
		boolean useGMTP8TimeZone = context.getResources().getBoolean(
				R.bool.pref_key_use_GMTP8_time_zone);
		if (useGMTP8TimeZone) {
			mTimeZone = TimeZone.getTimeZone("GMT+8:00");
		} else {
			mTimeZone = TimeZone.getDefault();
		}
		mDateFormat.setTimeZone(mTimeZone);
		// Posted rather than called, so the database read starts only once the Handler's Looper
		// processes it, after the instance is fully built.
		mHandler.sendEmptyMessage(MSG_INIT_CHANNEL);
	}

	/**
	 * Null and already registered observers are ignored, so each listener is notified at most once
	 * per event.
	 */
	public void addChannelListObserver(OnChannelListChangedListener observer) {
		if (observer != null) {
			synchronized (mchannelObservers) {
				if (!mchannelObservers.contains(observer)) {
					mchannelObservers.add(observer);
				}
			}
		}
	}

	public void removeChannelListObserver(OnChannelListChangedListener observer) {
		synchronized (mchannelObservers) {
			if (mchannelObservers.contains(observer)) {
				mchannelObservers.remove(observer);
			}
		}
	}

	/**
	 * 
	 * @param channelInfos
	 */
	public synchronized void setChannelList(List<Channellist> channelInfos) {
		LetvLog.d("ChannelManager", "setChannelList");
		// Hands the network list to the Handler thread; the synchronized modifier only serialises
		// posting the message, not the update itself.
		Message msg = new Message();
		msg.what = MSG_UPDATE_CHANNEL;
		msg.obj = channelInfos;
		mHandler.sendMessage(msg);

	}

	/**
	 * Stores the caller's list object itself as mChannels and notifies with code 1 on the calling
	 * thread, which also restarts guide downloads for the new list.
	 */
	public synchronized void setChannelTimeUpdate(List<ChannelModel> channelInfos) {
		mChannels = channelInfos;
		notifyChannelListChanged(1, null);
	}

	/**
	 * Codes 1 and 5 send null to listeners whatever obj is and then rebuild the guide queue; codes
	 * 2 to 4 and 6 to 10 pass obj through; other values do nothing.
	 */
	private void notifyChannelListChanged(int what, final Object obj) {

		switch (what) {
		case 1:
		case 5:
			synchronized (mchannelObservers) {
				for (OnChannelListChangedListener observer : mchannelObservers) {
					observer.onChannelChanged(what, null);
				}
			}
			// The queue is rebuilt from scratch, so a refresh restarts downloads from the first
			// eligible channel even if a previous pass was still running.
			mNeedUpdatePrograms.clear();

			// Channels with a null sourceId and defined channels (sourceId "1111") are skipped,
			// since no guide is requested for them.
			synchronized (mProgramInfos) {
				synchronized (mChannels) {
					for (ChannelModel channelInfo : mChannels) {
						if (channelInfo != null && channelInfo.sourceId != null) {
							if (!channelInfo.sourceId.equals("1111")) {
								mNeedUpdatePrograms.add(channelInfo);
							}
						}
					}
				}
				// Starts only the head request; the rest of the queue is driven by onSuccess,
				// onError and updateProgramInfo as responses come back.
				updateProgramList();
			}
			break;
		case 2:
		case 3:
		case 4:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			synchronized (mchannelObservers) {
				for (OnChannelListChangedListener onChannelChangedListener : mchannelObservers) {
					onChannelChangedListener.onChannelChanged(what, obj);
				}
			}
			break;
		}
	}

	/**
	 * Null and already registered listeners are ignored.
	 */
	public void addProgramListObserver(
			OnProgramListChangedListener onProgramListChangedListener) {
		if (onProgramListChangedListener != null) {
			synchronized (mProgramObservers) {
				if (!mProgramObservers.contains(onProgramListChangedListener)) {
					mProgramObservers.add(onProgramListChangedListener);
				}
			}
		}
	}

	public void removeProgramListObserver(
			OnChannelListChangedListener observer) {
		synchronized (mProgramObservers) {
			if (mProgramObservers.contains(observer)) {
				mProgramObservers.remove(observer);
			}
		}
	}

	/**
	 * A null list is not delivered, so listeners never receive null from this path.
	 */
	public void notifyProgramListChanged(final List<ProgramInfo> programInfos) {
		if (programInfos != null) {
			synchronized (mProgramObservers) {
				for (OnProgramListChangedListener onProgramListChangedListener : mProgramObservers) {
					onProgramListChangedListener
							.onProgramChanged(programInfos);
				}
			}
		}
	}

	/**
	 * Returns the current channel's 1-based position inside the list for lastCategory; for "10" a
	 * miss gives back mCurrentChannelIndex, for other categories a miss gives -1.
	 */
	public int getCurrentChannelIndex(String lastCategory) {
		int index;

		// An empty ename (no current channel data) skips the search and returns the stored index.
		String channelEName = getCurrentChannelEName();
		if (TextUtils.isEmpty(channelEName)) {
			return mCurrentChannelIndex;
		}
		index = getIndexOfChannelInfoWithEName(channelEName, lastCategory);

		return index;
	}

	public String getCurrentChannelEName() {
		String channelEName = "";
		ChannelModel channelInfo = getCurrentChannel();
		if (channelInfo != null && !TextUtils.isEmpty(channelInfo.channel_ename)) {
			channelEName = channelInfo.channel_ename;
		}
		return channelEName;
	}

	/**
	 * Consumes the pending jump: the ename is cleared before searching, so a second call returns
	 * mCurrentChannelIndex until setJumpChannel is called again.
	 */
	public int getJumpChannelIndex() {
		String channelEName = getJumpChannel();
		if (TextUtils.isEmpty(channelEName)) {
			return mCurrentChannelIndex;
		}
		setJumpChannel("");
		return getIndexOfChannelInfoWithEName(channelEName, "10");
	}

	/**
	 * Sets the index first, so getCurrentChannel below already reads the new channel, or the
	 * default channel when the index is out of range.
	 */
	public void setCurrentChannelIndex(int index) {
		mCurrentChannelIndex = index;
		String channelEName = getCurrentChannel().channel_ename;
		// Evaluated as (ename not null and not the default ename) or canWrite, so the default
		// channel is only saved to preferences when canWrite is set.
		if (channelEName != null
				&& !channelEName
						.equals(mDefaultChannel.channel_ename) || canWrite) {
			putChannelEname(channelEName, index);
		}
		// getChannelEnameWithIndex gives null when the index is above the list size, and that null
		// is what the desktop manager then receives.
		mDesktopManager.setCurrentPlayChannel(getChannelEnameWithIndex(index));
	}

	/**
	 * Writes the ename and the index with two separate commits, each synchronous.
	 */
	public void putChannelEname(String channelEname, int index) {
		mPrefs.edit().putString("pref_key_current_channel_ename", channelEname).commit();
		mPrefs.edit().putInt("pref_key_current_channel_index", index).commit();
	}

	/***
	 * 获取上一次播放的频道ecode, 用于界面刷新首页的时候自动跳转上一次播放的频道;
	 * 
	 * @return String
	 */
	public String getLastChannelEname() {
		String channelName = mPrefs.getString("pref_key_current_channel_ename", "");
		// Falls back to the default channel's ename when nothing was saved or the saved ename is
		// listed in LoadAssets.deleteChannelList.
		if (channelName.equals("")|| LoadAssets.deleteChannelList.contains(channelName)) {
			channelName = mDefaultChannel.channel_ename;
		}
		return channelName;
	}

	/**
	 * Linear search returning a 1-based position; for example with channels [a, b, c] and ename
	 * "b" the result is 2. Entries whose channelName is null are skipped even though the match is
	 * on channel_ename.
	 */
	public int getIndexOfChannelInfoWithEName(String channelEname,String lastCategory) {
		int index = -1;
		List<ChannelModel> infos = getChannelList(lastCategory);
		// Category "10" never reports -1: a null ename, an empty list or no match all return
		// mCurrentChannelIndex.
		if ("10".equals(lastCategory)) {
			if (channelEname == null) {
				index = mCurrentChannelIndex;
			} else if (infos == null || infos.size() == 0) {
				index = mCurrentChannelIndex;
			} else {
				for (int i = 0; i < infos.size(); i++) {
					ChannelModel info = infos.get(i);
					if (info != null && info.channelName != null
							&& info.channel_ename.equals(channelEname)) {
						index = i + 1;
						return index;
					}
				}
				index = mCurrentChannelIndex;
			}
		} else {
			// Other categories return -1 when the ename is null, the list is empty, or nothing
			// matches.
			if (channelEname != null && infos != null && infos.size() != 0) {
				for (int i = 0; i < infos.size(); i++) {
					ChannelModel info = infos.get(i);
					if (info != null && info.channelName != null
							&& info.channel_ename.equals(channelEname)) {
						index = i + 1;
						break;
					}
				}
			}
		}
		return index;
	}

	/**
	 * Expects a 1-based index of at least 1; an index above the list size gives null, and the
	 * default channel is seeded into an empty list by getChannelList.
	 */
	public String getChannelEnameWithIndex(int index) {
		String channelName = null;
		List<ChannelModel> infos = getChannelList("10");
		if (infos == null || infos.size() == 0
				|| index > infos.size()) {
			channelName = null;
		} else {
			// index - 1 turns the 1-based position into the list offset, e.g. index 1 reads
			// element 0.
			ChannelModel info = infos.get(index - 1);
			channelName = info.channel_ename;
		}
		return channelName;
	}

	/**
	 * 获取当前频道的节目单列表
	 * 
	 * @return List<ProgramList.ProgramInfo>
	 */
	public List<ProgramList.ProgramInfo> getCurrentProgramList() {

		// Returns the stored list object itself, which is null when no guide has been loaded for
		// the current channel yet.
		synchronized (mProgramInfos) {
			List<ProgramList.ProgramInfo> programInfos = null;
			ChannelModel channelInfo = getCurrentChannel();
			if (channelInfo != null) {
				programInfos = mProgramInfos.get(channelInfo.channel_ename);
			}
			return programInfos;
		}
	}

	/**
	 * Unlike getCurrentProgramList, an empty stored list is reported as null because
	 * getFiltedProgramList returns null for it.
	 */
	public List<ProgramList.ProgramInfo> getFiltedCurrentProgramList() {

		ChannelModel channelInfo = getCurrentChannel();
		return getFiltedProgramList(channelInfo.channel_ename);
	}

	/**
	 * 获取指定频道的节目单列表
	 * 
	 * @return List<ProgramList.ProgramInfo>
	 */
	public List<ProgramList.ProgramInfo> getFiltedProgramList(
			String channel_ename) {

		// Returns null for an empty ename, a missing entry or an empty list, so a non-null result
		// always has at least one program.
		synchronized (mProgramInfos) {
			List<ProgramList.ProgramInfo> programInfos = null;
			if (!TextUtils.isEmpty(channel_ename)) {
				programInfos = mProgramInfos.get(channel_ename);
				if (programInfos != null && programInfos.size() > 0) {
					return programInfos;
				}
			}
			return null;
		}
	}

	/**
	 * 获取所有频道的节目单列表
	 * 
	 * @return Map<String, List<ProgramList.ProgramInfo>>
	 */
	public Map<String, List<ProgramList.ProgramInfo>> getProgramInfosMap() {
		// Returns the live internal map, or null while no guide has been stored; callers see later
		// updates and are not protected by the map lock.
		Map<String, List<ProgramList.ProgramInfo>> programInfosMap = null;
		if (!mProgramInfos.isEmpty()) {
			programInfosMap = mProgramInfos;
		}
		return programInfosMap;
	}

	/***
	 * 
	 * 根据chanenlEname 删除节目单
	 * 
	 * @param channelEname
	 */
	public void clearProgramInfosByChannelEname(String channelEname) {
		// Removal is skipped for a null ename or an empty map; updateProgramInfo calls this before
		// storing a fresh list.
		synchronized (mProgramInfos) {
			if (mProgramInfos != null && mProgramInfos.size() > 0
					&& channelEname != null) {
				mProgramInfos.remove(channelEname);
			}

		}
	}

	/**
	 * 获取可选频道列表
	 * 
	 * @return List<ChannelModel>
	 */
	public List<ChannelModel> getChannelList(String classCode) {

		// Category codes: "10" all channels, "2" collections, "1" history, "5" defined channels;
		// "11" with an empty list yields just the default channel; "11" otherwise and every other
		// code filter mChannels by channelClass.
		List<ChannelModel> lists = null;
		if ("10".equals(classCode)) {
			// Side effect: an empty main list gets the default channel added to it, so category
			// "10" always returns at least one entry.
			if (mChannels.isEmpty()) {
				mChannels.add(mDefaultChannel);
			}

			// Categories "10", "2", "1" and "5" return the live internal lists; only the filtered
			// categories get a new list.
			lists = mChannels;
		} else if ("2".equals(classCode)) {
			lists = mChannelCollections;
		} else if ("1".equals(classCode)) {
			lists = mChannelHistorys;
		}else if ("5".equals(classCode)) {
			lists = mChannelDefined;
		} else if ("11".equals(classCode) && mChannels.isEmpty()) {
			lists = new ArrayList<ChannelModel>();
			lists.add(mDefaultChannel);
		} else {
			// A classCode reaching this branch must be non-null, because it is the receiver of
			// equals below.
			synchronized (mChannels) {
				lists = new ArrayList<ChannelModel>();
				for (int i = 0; i < mChannels.size(); i++) {
					ChannelModel c = mChannels.get(i);
					if (classCode.equals(c.channelClass)) {
						lists.add(c);
					}
				}
			}
		}
		return lists;
	}

	/***
	 * check channel exist
	 * 
	 * @param classCode
	 * @param channel
	 * @return boolean
	 */
	public boolean channelExist(String classCode, ChannelModel channel) {
		// Compares by channel_ename, so channel and its ename must be non-null; the category list
		// is fetched through getChannelList and so follows its codes.
		boolean exist = false;
		List<ChannelModel> lists = getChannelList(classCode);
		for (ChannelModel channelModel : lists) {
			if (channel.channel_ename
					.equals(channelModel.channel_ename)) {
				exist = true;
				break;
			}
		}
		return exist;
	}

	/**
	 * 获取频道数目
	 * 
	 * @return
	 */
	public int getChannelCount(String classCode) {
		// Counts the same categories as getChannelList, but "10" reports mChannels' size without
		// seeding the default channel, so it can return 0.
		int channelCount = 0;
		if ("10".equals(classCode)) {
			if (mChannels != null)
				channelCount = mChannels.size();
		} else if ("2".equalsIgnoreCase(classCode)) {
			if (mChannelCollections != null) {
				if (mChannelCollections.size() == 0)
					channelCount = 0;
				else
					channelCount = mChannelCollections.size() - 1;
			}
		} else if ("1".equalsIgnoreCase(classCode)) {
			if (mChannelHistorys != null) {
				channelCount = mChannelHistorys.size();
			}
		}else if ("5".equalsIgnoreCase(classCode)) {
			if (mChannelDefined != null) {
				channelCount = mChannelDefined.size();
			}
		} else {
			for (int i = 0; i < mChannels.size(); i++) {
				if (classCode.equals(mChannels.get(i).channelClass)) {
					channelCount++;
				}
			}
		}
		return channelCount;
	}

	/**
	 * 获取当前播放的频道信息
	 * 
	 * @return ChannelModel
	 */
	public ChannelModel getCurrentChannel() {
		// Example: index 5 with three channels, or index 0, falls back to the default channel, so
		// the result is never null.
		ChannelModel channelInfo = null;
		synchronized (mChannels) {
			if (mChannels != null && mCurrentChannelIndex >= 1
					&& mCurrentChannelIndex <= mChannels.size()) {
				channelInfo = mChannels.get(mCurrentChannelIndex - 1);
			} else {
				channelInfo = mDefaultChannel;
			}
		}
		return channelInfo;
	}

	/**
	 * 获取当前播放的频道Index
	 * 
	 * @return mCurrentChannelIndex
	 */
	public int getCurrentChannelIndex() {

		// The raw stored index, not checked against the list size.
		return mCurrentChannelIndex;
	}

	/**
	 * 根据channelEname查询出channelInfo
	 * 
	 * @param channelEname
	 * @return ChannelModel
	 */
	public ChannelModel getChannelInfoByChannelEname(final String channelEname) {
		// Returns null for an empty ename and the default channel when no entry in mChannels has
		// that ename.
		ChannelModel channelInfo = null;
		if (!TextUtils.isEmpty(channelEname)) {
			synchronized (mChannels) {
				for (ChannelModel channel : mChannels) {
					if (channel.channel_ename.equals(channelEname)) {
						channelInfo = channel;
						break;
					}
				}
				if (null == channelInfo)
					channelInfo = mDefaultChannel;
			}

		}
		return channelInfo;
	}

	/**
	 * 获取当前频道所有码率列表
	 * 
	 * @return List<ChannelStreamMode>
	 */
	public List<ChannelStreamMode> getCurrentChannelStreamList() {
		// The returned list is the shared buffer that refreshStream clears and refills, so its
		// contents change on the next stream lookup.
		return mCurrentSortedStream;
	}

	/**
	 * 
	 * 根据频道号获取可选流列表
	 * 
	 * @param channelEname
	 * @return List<ChannelStreamMode>
	 */
	public List<ChannelStreamMode> getStreamByChannelEname(
			final String channelEname) {
		// Refreshes mCurrentSortedStream for the ename under the mStreamModes lock and returns
		// that shared list; null when the ename is empty or has no streams and is not the default
		// channel.
		List<ChannelStreamMode> result = null;
		if (!TextUtils.isEmpty(channelEname)) {
			synchronized (mStreamModes) {
				refreshStream(channelEname);
				LetvLog.d("ChannelManager", "getStreamByChannelEname size="
						+ mCurrentSortedStream.size());
				// Network streams are put in ChannelStreamMode's natural order; defined streams
				// keep insertion order, which is the order deleteDefinedChannelDB numbers play
				// sources by.
				if (mCurrentSortedStream.size() > 0) {
					ChannelModel channelInfo = getChannelInfoByChannelEname(channelEname);
					boolean isDefined =isDefinedChannel(channelInfo);
					if(!isDefined){
						Collections.sort(mCurrentSortedStream);
					}
					result = mCurrentSortedStream;
					return result;
				}
			}
			/*** 如果频道初始化没有成功，原集合里面的数据还是null ***/
			if (mDefaultChannel.channel_ename.equals(channelEname)) {
				// After a fallback, mCurrentSortedStream is the same object as mDefaultStream, so
				// a later refreshStream empties it; this size check rebuilds the default stream in
				// that case.
				if (mDefaultStream.size() <= 0) {
					initDefaultStream();
				}
				mCurrentSortedStream = mDefaultStream;
				result = mCurrentSortedStream;
			}

		}
		return result;
	}

	/**
	 * 根据channelEname刷新当前频道的码率列表
	 * 
	 * @param channelEname
	 */
	public void refreshStream(String channelEname) {
		// Clears the shared buffer first, so a channel with no streams leaves it empty rather than
		// holding the previous channel's entries.
		mCurrentSortedStream.clear();
		LetvLog.d("ChannelManager", "refreshStream channelEname="
				+ channelEname);
		// Falls back to the default channel when no channel has this ename, so that channel's
		// streams are looked up from mStreamModes.
		ChannelModel channelInfo = getChannelInfoByChannelEname(channelEname);
		LetvLog.d("ChannelManager", "refreshStream name="
				+ channelInfo.channelName);
		// Defined channels (sourceId "1111") read from mDefinedStreamList; every other channel
		// reads the network streams in mStreamModes, matched on channelEname.
		if (channelInfo != null && channelInfo.sourceId != null&&channelInfo.sourceId.equals("1111")) {
			for (ChannelStreamMode stream : mDefinedStreamList) {
				if (stream.channelEname.equals(channelEname)) {
					mCurrentSortedStream.add(stream);
				}
			}
		}else{
			for (ChannelStreamMode stream : mStreamModes) {
				if (stream.channelEname.equals(channelEname)) {
					mCurrentSortedStream.add(stream);
				}
			}
		}

	}

	/**
	 * 刷新频道列表, 启动UpdateService去请求频道列表和码率列表
	 */
	public void refreshChannelList() {
		
		// The flag is true at most once per five seconds: the first call starts the service and
		// closes the gate, and the delayed message reopens it.
		synchronized (mRefreshList) {
			if (mRefreshList) {
				// 5秒内不重复请求
				LetvLog.d("ChannelManager", "refreshChannelList");
				// Starts UpdateService with this action; the results are expected to come back
				// through setChannelList.
				Intent intent = new Intent("com.renmetor.superlauncher.action.livetv.channellist");
				intent.setClass(mContext, UpdateService.class);
				mContext.startService(intent);
				mRefreshList = false;
				// The delay here is what sets the five-second window in which further refresh
				// calls are ignored.
				mHandler.sendEmptyMessageDelayed(MSG_RESET_REFRESH_CHANNEL_LIST, 5000);
			}
		}
	}

	/**
	 * 更新频道节目单各种流程 1.刷新频道，成功后，调用刷新节目单 2.每当一个频道的节目单返回数据或者一直返回错误，移除一个频道
	 */
	public void updateProgramList() {
		// Only the head channel is requested and it is recorded in mCurLoadProgram; it leaves the
		// queue in onSuccess, after its third failed request in onError, or at once when it is a
		// defined channel.
		if (!mNeedUpdatePrograms.isEmpty()) {
			synchronized (mNeedUpdatePrograms) {
				ChannelModel channelInfo = mNeedUpdatePrograms.get(0);
				mCurLoadProgram = channelInfo;
				refreshProgramInfo(channelInfo);
			}
		}
	}

	/**
	 * 获取频道的节目单数据
	 * 
	 * @param channelInfo
	 */
	public void refreshProgramInfo(ChannelModel channelInfo) {
		// Counts the requests made per ename in mRequestCount; onError reads this count to decide
		// when to give up on a channel.
		if (channelInfo != null) {
			if (mRequestCount.containsKey(channelInfo.channel_ename)) {
				mRequestCount.put(channelInfo.channel_ename,
						(mRequestCount.get(channelInfo.channel_ename) + 1));
			} else {
				mRequestCount.put(channelInfo.channel_ename, 1);
			}
			// Sources "5" and "7" use the play-list request by channelId and ename; defined
			// channels request nothing and are skipped; every other source uses the CCTV request
			// with the whole model.
			if (channelInfo.sourceId != null
					&& (channelInfo.sourceId.equals("5") || channelInfo.sourceId
							.equals("7"))) {
				HttpRequestFactory.createPlayListHttpRequest(this,
						channelInfo.channelId, channelInfo.channel_ename);
			} else if (channelInfo.sourceId != null&&channelInfo.sourceId.equals("1111")) {
				// Defined channels are dropped from the queue right away and the next head is
				// requested, because no response will arrive to advance the queue.
				mNeedUpdatePrograms.remove(channelInfo);
				if (!mNeedUpdatePrograms.isEmpty()) {
					updateProgramList();
				}
			}else {
				HttpRequestFactory.createCCTVPlayListHttpRequest(this,
						channelInfo);
			}

			// A channel with a watermark URL gets its image downloaded once into files/watermark,
			// named by the 16-character lowercase MD5 of the URL; an existing file skips the
			// download.
			if (!TextUtils.isEmpty(channelInfo.watermarkUrl)) {
				File file = new File(mContext.getFilesDir(), "watermark");
				if (!file.exists()) {
					file.mkdirs();
				}
				file = new File(file,
						MD5Util.get16MD5LowerCase(channelInfo.watermarkUrl));
				if (!file.exists()) {
					HttpRequestFactory.createImageHttpRequest(this,
							channelInfo.watermarkUrl, file.getAbsolutePath());
				}
			}
		}

	}

	@Override
	public void onStart(int requestCode) {

	}

	/**
	 * Codes 5 and 25 carry a guide list and requestTag is the channel ename; other codes, such as
	 * watermark images, are ignored.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int requestCode, String requestTag, Object response) {
		if (requestCode == 5 || requestCode == 25) {
			List<ProgramInfo> programInfos = (List<ProgramInfo>) response;
			// Removes mCurLoadProgram, the channel most recently requested, rather than looking up
			// the channel named by requestTag.
			if (!mNeedUpdatePrograms.isEmpty() && mCurLoadProgram != null) {
				mNeedUpdatePrograms.remove(mCurLoadProgram);
			}
			// 刷新节目单列表
			updateProgramInfo(requestTag, programInfos, requestCode);
		}

	}

	/**
	 * Every failing request, watermark downloads included, runs the retry check; only guide codes
	 * 5 and 25 go on to request the next head.
	 */
	@Override
	public void onError(int requestCode, int errocode) {

		if (mCurLoadProgram != null && mCurLoadProgram.channel_ename != null) {
			if (mRequestCount.containsKey(mCurLoadProgram.channel_ename)) {
				int count = mRequestCount.get(mCurLoadProgram.channel_ename);
				// The count is incremented before each request, so the third failure (count 3)
				// drops the channel; earlier failures leave it at the head and it is requested
				// again.
				if (count > 2) {
					mNeedUpdatePrograms.remove(mCurLoadProgram);
				}
			}
		}
		if (requestCode == 5 || requestCode == 25) {
			updateProgramList();
		}

	}

	@Override
	public void onCancel(int requestCode) {

	}

	// 更新节目单列表
	private void updateProgramInfo(String channelName,
			List<ProgramList.ProgramInfo> programList, int requestCode) {

		// An empty or null list stores nothing, but the queue still advances below.
		if (programList != null && !programList.isEmpty()) {
			Calendar calPlay = Calendar.getInstance();
			calPlay.setTimeZone(mTimeZone);
			SimpleDateFormat format = mDateFormat;
			// Code 25 guides are converted with a minute-precision pattern plus today's date from
			// Utilities, while code 5 guides use mDateFormat; both set the play time in
			// milliseconds on each entry.
			if (requestCode == 25) {
				format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String dateString = Utilities.getCurrentDateString();
				for (int i = 0; i < programList.size(); i++) {
					ProgramInfo info = programList.get(i);
					info.updatePlayTimeMillisCCTV(format, calPlay, dateString);
				}
			} else {
				for (int i = 0; i < programList.size(); i++) {
					ProgramInfo info = programList.get(i);
					info.updatePlayTimeMillis(format, calPlay);
				}
			}

			// The old list for the ename is removed and the new one stored under the same key,
			// replacing it rather than merging.
			clearProgramInfosByChannelEname(channelName);
			mProgramInfos.put(channelName, programList);

			// Program observers are told only when the guide belongs to the channel now playing;
			// guides for other channels are stored silently.
			ChannelModel channelInfo = getCurrentChannel();
			if (channelInfo != null) {
				if (channelName.equals(channelInfo.channel_ename)) {
					notifyProgramListChanged(programList);
				}
			}
		}
		// Keeps the download chain going until the queue is empty.
		if (!mNeedUpdatePrograms.isEmpty()) {
			updateProgramList();
		}

	}
	
	/***
	 * 获取指定本地频道的码率源数目
	 * 
	 * @param channelEname
	 * @return int
	 */
	public int getOneDefinedStreamSize(String channelEname){
		// Counts the defined streams for one ename; updateDefinedChannelDB uses it to allow at
		// most six sources per channel.
		int size = 0;
		for (ChannelStreamMode stream : mDefinedStreamList) {
			if(stream.channelEname.equals(channelEname)){
				size++;
			}
		}
		return size;
	}

	/**
	 * 更新本地频道
	 * 
	 * @param map
	 * @param streamMap
	 */
	public void updateDefinedChannelDB(HashMap<String, ChannelModel> map,
			HashMap<String, ChannelStreamMode> streamMap) {
		// Both maps must be non-empty; map must hold a ChannelModel for every stream's
		// channelEname, since a newly seen ename is fetched from it.
		if (map == null || map.size() <= 0) {
			return;
		}

		if (streamMap == null || streamMap.size() <= 0) {
			return;
		}
		int streamSize = 0; // 需要插入的新数据

		List<ChannelModel> tempList = new ArrayList<ChannelModel>();

		// Streams are taken in the key order of streamMap, which decides which ones are kept once
		// a cap is reached.
		Iterator<String> iterMap = map.keySet().iterator();
		Iterator<String> iterStreamMap = streamMap.keySet().iterator();
		
		// Only logs the channels offered; it has no effect on what is added.
		while (iterMap.hasNext()) {
			ChannelModel cm = map.get(iterMap.next());
			LetvLog.d("ChannelManager", "----all chnnanlName=" + cm.channelName
					+ ";ename=" + cm.channel_ename);
		}
		synchronized (mChannels) {
			while (iterStreamMap.hasNext()) {
				ChannelStreamMode stream = streamMap.get(iterStreamMap.next());
				int i = mDefinedStreamList.size();
				// Stops once 500 defined streams are held, leaving the rest of streamMap
				// unprocessed.
				if (i >= 500) {
					break;
				}
				int size = getOneDefinedStreamSize(stream.channelEname);
				// A stream is added only when its rate key is new and its channel holds fewer than
				// six sources, e.g. a channel at five gets one more and later ones are refused.
				if (!mDefinedStreamMap.containsKey(stream.rate)
						&&size < 6 ) {
					LetvLog.d("ChannelManager",
							"--add---stream.channelEname ="
									+ stream.channelEname+";size="+size);
					mDefinedStreamMap.put(stream.rate, stream);
					mDefinedStreamList.add(stream);
					streamSize++;
					
					// The first accepted stream of an unknown ename brings its channel in;
					// channels whose streams were all refused are not added.
					if (!mDefinedMap.containsKey(stream.channelEname)) {
						//新添加的节目
						LetvLog.d("ChannelManager",
								"channels add ename="
										+ stream.channelEname + ";"
										+ mDefinedMap
												.containsKey(stream.channelEname));
						ChannelModel cm = map.get(stream.channelEname);
						tempList.add(cm);
						mDefinedMap.put(cm.channel_ename, cm);
					}
				}
			}
			
			LetvLog.d("ChannelManager",
					"--add---streamSize ="
							+ streamSize);
			
			// When nothing new was accepted there is no notification, database write or toast.
			if(streamSize <= 0){
				return;
			}
			
			// New defined channels go to the end of both the defined list and the main list, after
			// the network channels.
			mChannelDefined.addAll(tempList);
			mChannels.addAll(tempList);
			// Code 8 tells listeners that channels were added, and the next message rewrites all
			// defined rows on a worker thread.
			mHandler.sendEmptyMessage(8); // 添加频道引起的相关操作
			mHandler.sendEmptyMessage(MSG_UPDATE_DEFINED_FLAG); // 更新添加的频道
			// Rebuilds the current channel's stream buffer in case the current channel just gained
			// a source.
			refreshStream(getCurrentChannelEName());
			
			// The toast reports how many streams were accepted, not how many channels.
			String text = String.format(
					mContext.getString(R.string.update_defined_channel),
					streamSize);
			QSPToast.makeText(mContext, text, Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/**
	 * 删除一条频道下面一个码率源，如果只有一个码率，那么删除频道及下面所有的码率
	 * @param channel
	 */
	public void deleteDefinedChannelDB(ChannelModel channel){
		// Only defined channels (sourceId "1111") with an ename are handled; anything else returns
		// with no change.
		if(channel ==null ||TextUtils.isEmpty(channel.channel_ename)||TextUtils.isEmpty(channel.sourceId)){
			return;
		}
		if(!channel.sourceId.equals("1111")){
			return;
		}
		LetvLog.d("ChannelManager", " deleteDefinedChannelDB " + channel.channelName);
		synchronized (mChannels) {
			// This call also refills the shared mCurrentSortedStream, so list is that buffer
			// holding this channel's sources in insertion order.
			List<ChannelStreamMode> list = getStreamByChannelEname(channel.channel_ename);
			ChannelStreamMode current = null;
			if(list !=null&&list.size()>0){
				// The remembered rate chooses which source is deleted; its position i numbers the
				// source in the toast.
				String menory = mChannelMemory.get(channel.channel_ename);
				LetvLog.d("ChannelManager", "deleteDefinedChannelDB menory = " +menory+";list.size()="+list.size());
				int i =0;
				String text = String.format(
						mContext.getString(R.string.delete_defined_channel),
						channel.channelName);
				if(!TextUtils.isEmpty(menory)){
				for (ChannelStreamMode stream : list) {
					LetvLog.d("ChannelManager", "deleteDefinedChannelDB stream.rate = " +stream.rate+";tv="+stream.tv+";currentIndex="+i);
					if(stream.rate != null && stream.rate.equals(mChannelMemory.get(channel.channel_ename))){
						current = stream;
						break;
					}
					i++;
				}
				}
				
				// The stream to delete is the one whose rate equals the remembered rate in
				// mChannelMemory. With no remembered or matching rate, the first stream is used and i is 0.
				if(current==null){
					current = list.get(0);
					i = 0;
				}
				// With a single source left, the whole channel goes: it is removed from the
				// defined, main, history and collection lists and from mDefinedMap.
				if(list.size()==1){
					//删除频道
					mChannelDefined.remove(channel);
					mChannels.remove(channel);
					mDefinedMap.remove(channel.channel_ename);
					
					// History and collections are walked from the end so that removing an entry
					// does not shift the ones not yet checked.
					int size = mChannelHistorys.size();
					for (int j =size -1;j>=0;j--){
						ChannelModel cm = mChannelHistorys.get(j);
						if(cm.channel_ename !=null&&cm.channel_ename.equals(channel.channel_ename)){
							mChannelHistorys.remove(cm);
						}
					}
					
					for (int j =mChannelCollections.size()-1;j>=0;j--){
						ChannelModel cm = mChannelCollections.get(j);
						if(cm.channel_ename !=null&&cm.channel_ename.equals(channel.channel_ename)){
							mChannelCollections.remove(cm);
						}
					}
					
					mDefinedStreamList.remove(current);
					mDefinedStreamMap.remove(current.rate);//删除这一条记录的key
					// Code 9 tells listeners that defined channels were removed.
					mHandler.sendEmptyMessage(9);
					
					Message msg = new Message();
					msg.what = MSG_DELETE_DEFINED_FLAG;
					// Quoted so splitQuotedList can strip the quotes and use the value as an
					// argument for the channel_ename and channelEname columns.
					msg.obj = "'"+channel.channelId+"'";
					mHandler.sendMessage(msg);
					
					// Also removes the channel from the collection table, matching the quoted
					// ename against the channelId column.
					removeColletcionChannel("'"+channel.channel_ename+"'");
					
				}else{
					// With several sources, the next one becomes remembered, wrapping around: of
					// three sources, deleting index 2 picks index 0, deleting index 0 picks index
					// 1.
					ChannelStreamMode next;
					if(i == list.size()-1){
						next = list.get(0);
					}else{
						next = list.get(i+1);
					}
					
					//删除频道下面的码率
					mDefinedStreamList.remove(current);
					// The in-memory entry is removed first, then the matching row is deleted from
					// the stream table by its rate.
					mDefinedStreamMap.remove(current.rate);//删除这一条记录的key
					ContentResolver cResolver = mContext
							.getContentResolver();
					String where = "rate"
							+ " in ( ? )";
					cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM,
							where, new String[] { current.rate });
					
					//更新频道信息
					ContentValues values = new ContentValues(1);
					LetvLog.d("SetingView", "nextrate = " +next.rate );
					// Persists the new remembered rate in the channel row, the static memory map
					// and the shared preferences so all three agree.
					values.put("memory", next.rate);
					cResolver.update(Channel.CONTENT_URI_CHANNEL, values, "channel_ename = ?",
							new String[] { channel.channel_ename });
					//重置全局
					mChannelMemory.put(channel.channel_ename, next.rate);
					mPrefs.edit().putString("pref_key_stream_rate", next.rate)
					.commit();
					
					// Rebuilds the stream buffer without the deleted source, then code 10 asks
					// listeners to refresh the channel list.
					refreshStream(channel.channel_ename);
					mHandler.sendEmptyMessage(10);//刷新频道列表
					
					// Sources are numbered from 1 in the toast, so deleting offset i = 1 reports
					// source 2.
					text = String.format(
							mContext.getString(R.string.delete_defined_channel),
							mContext.getString(R.string.play_source) + (i+1));
				}
				
				
				// Only shown when the channel had at least one source; with none the method
				// changes nothing.
				QSPToast.makeText(mContext, text,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	
	/**
	 * 删除所有本地频道
	 */
	public void deleteAllDefinedChannelDB(){
	
		// The count and the current channel's name are read before anything is removed, because
		// the toast reports them afterwards.
		int total = getChannelCount("5");
		String name = getCurrentChannel().channelName;
		
		
		LetvLog.d("ChannelManager", " deleteAllDefinedChannelDB total=" + total);
		
		// Every list is walked from the end so that removing defined entries does not skip the
		// element after each removal.
		synchronized (mChannels) {
			// Collects "'ename'," per removed channel, e.g. two channels give "'a','b',", for the
			// database deletes below.
			StringBuffer channelIds = new StringBuffer();
			//删除频道
			int size = mChannels.size();
			for (int j =size -1;j>=0;j--){
				ChannelModel cm = mChannels.get(j);
				if(cm.sourceId != null &&cm.sourceId.equals("1111")){
					channelIds.append("'"+cm.channel_ename+"',");
					mChannels.remove(cm);
				}
			}
			
			size = mChannelHistorys.size();
			for (int j =size -1;j>=0;j--){
				ChannelModel cm = mChannelHistorys.get(j);
				if(cm.sourceId != null &&cm.sourceId.equals("1111")){
					mChannelHistorys.remove(cm);
				}
			}
			
			size = mChannelCollections.size();
			for (int j =size -1;j>=0;j--){
				ChannelModel cm = mChannelCollections.get(j);
				if(cm.sourceId != null &&cm.sourceId.equals("1111")){
					mChannelCollections.remove(cm);
				}
			}
			
			//清空本地频道
			mDefinedStreamMap.clear();
			// All defined-stream and defined-channel bookkeeping is emptied in one step, then code
			// 9 notifies listeners.
			mDefinedStreamList.clear();
			mDefinedMap.clear();
			mChannelDefined.clear();
			mHandler.sendEmptyMessage(9);
			
			String temp = channelIds.toString();
			
			// An empty buffer skips the database work; otherwise the trailing comma is cut, e.g.
			// "'a','b'," becomes "'a','b'".
			if(temp != null&&temp.length()>2){
				
				//更新数据库
				Message msg = new Message();
				msg.what = MSG_DELETE_DEFINED_FLAG;
				msg.obj = temp.substring(0,temp.length()-1);
				mHandler.sendMessage(msg);
				
				// The same quoted list clears the collection table, matched against its channelId
				// column.
				removeColletcionChannel(temp.substring(0,temp.length()-1));
			}
		}
		
		String text = String.format(
				mContext.getString(R.string.delete_all_defined_channel),
				name,total);
		QSPToast.makeText(mContext, text,
				Toast.LENGTH_SHORT).show();
		
	}
	
	
	/**
	 * sourceId "1111" is the marker every defined-channel branch in this class tests for.
	 */
	public boolean isDefinedChannel(ChannelModel cm){
		if(cm!=null&&cm.sourceId != null&&cm.sourceId.equals("1111")){
			return true;
		}
		
		return false;
	}
	

	/**
	 * 将网络请求下来的数据更新到队列里面
	 * 
	 * @param channelInfoList
	 */
	public void updateChannelList(final List<Channellist> channelInfoList) {
		// Builds the new lists on a worker thread and swaps them in under locks, so readers see
		// either the old or the new list.
		new Thread() {
			public void run() {
				// LoadAssets.sortChannel fixes the channel order, and the same call is used for
				// database loads so both paths order channels alike.
				List<Channellist> allList = LoadAssets
						.sortChannel(channelInfoList);
				List<ChannelStreamMode> streams = new ArrayList<ChannelStreamMode>();
				List<ChannelModel> tempList = new ArrayList<ChannelModel>();
				for (Channellist channelInfo : allList) {
					// 移除只有下载源的频道
					boolean haveTv = false;
					// A channel without its own streamUrl is kept only if at least one stream has
					// a TV URL.
					if (TextUtils.isEmpty(channelInfo.streamUrl)) {
						for (Channellist.Stream streamBean : channelInfo.stream) {
							if (!TextUtils.isEmpty(streamBean.platform.tv)) {
								haveTv = true;
								break;
							}
						}
						if (!haveTv) {
							continue;
						}
					}
					ChannelModel channel = new ChannelModel();
					channel.numericKeys = channelInfo.channel.numericKeys;
					channel.streamUrl = channelInfo.streamUrl;
					channel.channelId = channelInfo.channel.channelId;
					channel.channelName = channelInfo.channel.channelName;
					channel.channel_ename = channelInfo.channel.channel_ename;
					channel.sourceId = channelInfo.channel.sourceId;
					channel.watermarkUrl = channelInfo.channel.watermarkUrl;
					channel.ch = channelInfo.channel.ch;
					channel.is3D = channelInfo.channel.is3D;
					channel.romOnline = channelInfo.channel.romOnline;
					channel.cid = channelInfo.channel.cid;
					channel.is4K = channelInfo.channel.is4K;
					channel.epg_url = channelInfo.channel.epg_url;
					channel.channelClass = channelInfo.channel.channelClass;
					// The remembered rate for this ename is carried over from the database load
					// into the fresh model.
					channel.memory = mChannelMemory
							.get(channel.channel_ename);
					channel.beginTime = channelInfo.channel.beginTime;
					channel.isRecommend = channelInfo.channel.isRecommend;

					for (Channellist.Stream streamBean : channelInfo.stream) {
						ChannelStreamMode stream = new ChannelStreamMode();
						stream.channelEname = channelInfo.channel.channel_ename;
						stream.channel_id = channel.id;
						stream.rate = streamBean.rate;
						// Streams with rate "350" are dropped, and below only streams with a TV
						// URL are kept.
						if ("350".equals(stream.rate)) {
							continue;
						}
						stream.rate_type = streamBean.rate_type;
						stream.rate_name = rateToName(streamBean.rate);
						stream.stream_name = streamBean.stream_name;
						stream.shield = streamBean.shield;
						stream.tv = streamBean.platform.tv;
						stream.phone = streamBean.platform.phone;
						stream.pc = streamBean.platform.pc;

						if (!TextUtils.isEmpty(streamBean.platform.tv)) {
							streams.add(stream);
						}
					}
					tempList.add(channel);
				}

				synchronized (mChannels) {
					// Replacing a list that already held channels sets mChannelFromNet, so a
					// database load that runs later leaves the newer network data alone.
					if (mChannels.size() > 0) {
						mChannelFromNet = true;
					}
					mChannels.clear();
					mChannels.addAll(tempList);
					// Defined channels are kept after the network channels, so a refresh from the
					// network never drops them.
					mChannels.addAll(mChannelDefined);
				}

				synchronized (mStreamModes) {
					mStreamModes.clear();
					// mStreamModes is replaced by the new list object, not refilled; later code
					// that locks mStreamModes locks the new object.
					mStreamModes = streams;
				}
				// 刷新频道列表
				mHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * 将网络请求下来的数据更新到数据库里面
	 * 
	 * @param channelInfoList
	 */
	private void updateChannelDB(final List<Channellist> channelInfoList) {
		// Rewrites the channel table on a background thread. All non-local channel rows are
		// deleted, and so is every non-local stream row. Each
		// inserted channel's generated row id is then used as the channelId of its streams.
		new Thread() {
			// Sorts the input again, independently of updateChannelList, so the stored rows follow
			// the same order as the in-memory list.
			public void run() {
				List<Channellist> allList = LoadAssets
						.sortChannel(channelInfoList);
				// Defined channels (sourceId "1111") and defined streams (rate_type "1111")
				// survive these deletes; every other row is replaced by the network data.
				ContentResolver cResolver = mContext.getContentResolver();
				// delete channel data
				cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL,
						"sourceId != '"+"1111"+"'", null);
				// delete channel's stream data
				cResolver.delete(Channel.CONTENT_URI_CHANNEL_STREAM,
						"rate_type is null or rate_type != ?", new String[] { "1111" });

				// Uses the same skip rule as updateChannelList, so the stored channels match the
				// in-memory ones.
				for (Channellist channelInfo : allList) {

					// 移除只有下载源的频道
					boolean haveTv = false;
					if (TextUtils.isEmpty(channelInfo.streamUrl)) {
						for (Channellist.Stream streamBean : channelInfo.stream) {
							if (!TextUtils.isEmpty(streamBean.platform.tv)) {
								haveTv = true;
								break;
							}
						}
						if (!haveTv) {
							continue;
						}
					}
					ContentValues values = new ContentValues(24);
					values.put("numericKeys",
							channelInfo.channel.numericKeys);
					values.put("streamUrl",
							channelInfo.streamUrl);
					values.put("channelId",
							channelInfo.channel.channelId);
					values.put("channelName",
							channelInfo.channel.channelName);
					values.put("channel_ename",
							channelInfo.channel.channel_ename);
					values.put("sourceId",
							channelInfo.channel.sourceId);
					values.put("watermarkUrl",
							channelInfo.channel.watermarkUrl);
					values.put("ch", channelInfo.channel.ch);
					values.put("is3D",
							channelInfo.channel.is3D);
					values.put("romOnline",
							channelInfo.channel.romOnline);
					values.put("cid",
							channelInfo.channel.cid);
					values.put("is4K",
							channelInfo.channel.is4K);
					values.put("epg_url",
							channelInfo.channel.epg_url);
					values.put("category",
							channelInfo.channel.channelClass);
					// Keeps each channel's remembered rate across the rewrite by copying it from
					// the static memory map.
					values.put("memory",
							mChannelMemory.get(channelInfo.channel.channel_ename));
					values.put("beginTime",
							channelInfo.channel.beginTime);
					values.put("isRecommend",
							channelInfo.channel.isRecommend);
					// The generated row id becomes the channelId of the stream rows inserted for
					// this channel.
					Uri uri = cResolver.insert(
							Channel.CONTENT_ID_URI_BASE_CHANNEL, values);
					String channelId = Long.toString(ContentUris.parseId(uri));

					// insert stream info
					for (Channellist.Stream streamBean : channelInfo.stream) {
						// Values put before the "350" check are discarded with the skipped stream,
						// since a fresh ContentValues is made per stream.
						ContentValues streamValues = new ContentValues(9);
						streamValues.put(
								"channelEname",
								channelInfo.channel.channel_ename);
						streamValues.put("channelId",
								channelId);
						streamValues.put("rate",
								streamBean.rate);
						if ("350".equals(streamBean.rate)) {
							continue;
						}
						streamValues.put("rate_type",
								streamBean.rate_type);
						// Streams with no TV URL are not stored, matching the in-memory filter in
						// updateChannelList.
						streamBean.rate_name = rateToName(streamBean.rate);
						if (!TextUtils.isEmpty(streamBean.platform.tv)) {
							streamValues.put("rate_name",
									streamBean.rate_name);
							streamValues.put("stream_name",
									streamBean.stream_name);
							streamValues.put("shield",
									streamBean.shield);
							streamValues.put("tv",
									streamBean.platform.tv);
							streamValues.put("phone",
									streamBean.platform.phone);
							streamValues.put("pc",
									streamBean.platform.pc);
							cResolver.insert(
									Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM,
									streamValues);
						}
					}
				}
			}
		}.start();

	}
	
	/**
	 * Runs the full defined-channel rewrite off the Handler thread.
	 */
	public void updateDefinedDB() {
		new Thread() {
			public void run() {
				addDefinedChannelToDatabase();
			}
		}.start();

	}
	
	/**
	 * 将本地频道及其码率写入数据库
	 */
	public void addDefinedChannelToDatabase(){
		// Holds the mChannelDefined lock during the rewrite; an empty list returns before
		// deleting, so stored defined rows then stay as they are.
		synchronized (mChannelDefined) {
			if(mChannelDefined ==null||mChannelDefined.size()<=0){
				return;
			}
			// insert channel and channelstream
			ContentResolver cResolver = mContext.getContentResolver();
			// Deletes every defined channel row, then inserts one row per in-memory defined
			// channel, storing the ename as its channelId.
			int count = cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL, "sourceId = "+"1111"+" ", null);
			LetvLog.d("ChannelManager", "---addDefinedChannelToDatabase -delete count = " + count +"; need insert count = " +mChannelDefined.size());
			int size = mChannelDefined.size();
			for (int i = 0; i < size; i++) {
				// The size is read again on every pass, so indices past the current end are
				// skipped instead of read.
				int temp = mChannelDefined.size();
				// 有更新
				if (i >= temp) {
					continue;
				} else if (temp <= 0) {
					break;
				}
				ChannelModel cm = mChannelDefined.get(i);
				ContentValues values = new ContentValues();
				values.put("streamUrl", cm.streamUrl);
				values.put("channelName", cm.channelName);
				values.put("channel_ename",
						cm.channel_ename);
				values.put("sourceId", cm.sourceId);
				values.put("channelId", cm.channel_ename);
				values.put("category",
						cm.channelClass);
				values.put("memory",
						mChannelMemory.get(cm.channel_ename));

				cResolver.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL, values);
			}
			// Defined stream rows (rate_type "1111") are replaced from mDefinedStreamList, storing
			// only rate_type, rate, channelEname and tv.
			int streamCount = cResolver.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM, "rate_type = "+"1111"+" ", null);
			LetvLog.d("ChannelManager", "---addDefinedChannelToDatabase -delete streamCount = " + streamCount +"; need insert streamCount = " +mDefinedStreamMap.size());
			
			int streamSize = mDefinedStreamList.size();
			for (int i = 0; i < streamSize; i++) {
				int temp = mDefinedStreamList.size();
				// 有更新
				if (i >= temp) {
					continue;
				} else if (temp <= 0) {
					break;
				}
				ChannelStreamMode stream = mDefinedStreamList.get(i);
				ContentValues values = new ContentValues();
				values.put("rate_type",
						stream.rate_type);
				values.put("rate", stream.rate);
				values.put("channelEname",
						stream.channelEname);
				values.put("tv", stream.tv);

				cResolver.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM,
						values);
			}

		}
	}
	
	

	/**
	 * 加入浏览历史
	 * 
	 * @param channel
	 */
	public void addHistoryChannel(ChannelModel channel) {
		// Queued through the Handler, which starts addHistoryChannelDB's thread.
		Message msg = new Message();
		msg.what = MSG_HISTORY_CHANNEL_ADD;
		msg.obj = channel;
		mHandler.sendMessage(msg);
	}

	/** 最大历史频道为20个, 因此如果超过先移除最后一个 **/
	private final int MAX_CHANNEL_HISTORY_COUNT = 19;

	/**
	 * On a worker thread, under the history lock: the channel's old history row is deleted, the
	 * list is trimmed, and a new row is inserted at the front.
	 */
	private void addHistoryChannelDB(final ChannelModel channelInfo) {
		new Thread() {
			public void run() {
				boolean success = false;
				synchronized (mChannelHistorys) {
					ContentResolver cResolver = mContext.getContentResolver();
					String where = "channelId"
							+ " = ?";
					int reslut = cResolver.delete(
							Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY, where,
							new String[] { channelInfo.channelId });
					// Only when a stored row was deleted is the first in-memory entry with the
					// same channelId removed, so memory follows the table.
					if (reslut > 0) {

						for (ChannelModel channel : mChannelHistorys) {
							if (channel.channelId.equals(channelInfo.channelId)) {
								mChannelHistorys.remove(channel);
								break;
							}
						}
					}

					// With MAX_CHANNEL_HISTORY_COUNT at 19, trimming starts once the list holds 20
					// or more entries.
					if (mChannelHistorys.size() > MAX_CHANNEL_HISTORY_COUNT) {
						// 先删除, 再添加进去

						int count = mChannelHistorys.size();
						List<String> whereArgs = new ArrayList<String>();
						// Builds one "channelId = ?" term per entry from offset 19 on; e.g. 21
						// entries give two terms joined by "or".
						for (int i = MAX_CHANNEL_HISTORY_COUNT; i < count; i++) {
							if (i == MAX_CHANNEL_HISTORY_COUNT) {
								where = "channelId"
										+ " = ?";
							} else {
								where += " or "
										+ "channelId"
										+ " = ?";
							}
							whereArgs.add(mChannelHistorys.get(i).channelId);
						}
						// 从数据库删除
						int reslutLast = cResolver
								.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY,
										where, whereArgs.toArray(new String[whereArgs.size()]));
						// Removes as many entries from the tail as rows were deleted; with 21
						// entries that leaves 19, and the insert below makes 20.
						if (reslutLast > 0) {
							for (int j = 0; j < reslutLast; j++) {
								mChannelHistorys
										.remove(mChannelHistorys.size() - 1);
							}
						}

					}

					ContentValues values = new ContentValues();
					values.put("channelId",
							channelInfo.channelId);
					values.put("channelEname",
							channelInfo.channel_ename);
					values.put("showtime",
							System.currentTimeMillis());

					Uri uri = cResolver
							.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY,
									values);
					// A failed insert leaves the list unchanged and sends no notification.
					if (uri != null) {
						success = true;
						// The generated id is written onto the caller's model, before the copy, so
						// both carry it.
						channelInfo.hisotyId = ""
								+ ContentUris.parseId(uri);

						// The copy is tagged "1" and stored, so the history entry's class does not
						// change the caller's model.
						ChannelModel channel = (ChannelModel) CommonUtil
								.deepCopy(channelInfo);
						channel.channelClass = "1";
						mChannelHistorys.add(0, channel);
					}
				}

				// Code 4 is sent with the caller's model, not the stored copy.
				if (success) {
					Message msg = new Message();
					msg.what = 4;
					msg.obj = channelInfo;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 加入收藏
	 * 
	 * @param channelIds
	 */
	public void addCollectionChannel(String channelIds) {
		// 已经存在 则不再添加
		synchronized (mChannelCollections) {
			// A channelId already in the collection list returns without posting, so it is never
			// stored twice.
			for (final ChannelModel channel : mChannelCollections) {
				if (channel.channelId != null
						&& channel.channelId.equals(channelIds)) {
					return;
				}
			}
		}
		Message msg = new Message();
		msg.what = MSG_COLLECTION_CHANNEL_ADD;
		msg.obj = channelIds;
		mHandler.sendMessage(msg);

	}

	private void addCollectionChannelDB(final String channelIds) {
		new Thread() {
			@Override
			public void run() {
				boolean success = false;
				// The collected channel must be in mChannels; an id that matches nothing there
				// writes nothing and sends no notification.
				ContentResolver cResolver = mContext.getContentResolver();
				// 先删除, 再添加进去
				for (final ChannelModel channel : mChannels) {
					if (!channel.channelId.equals(channelIds))
						continue;
					else {
						// Deletes any old row for the id before inserting, so the table holds one
						// row per channelId.
						String where = "channelId"
								+ " = ?";
						// 从数据库删除
						cResolver
								.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION,
										where, new String[] { channelIds });
						ContentValues values = new ContentValues(3);
						values.put("channelId",
								channel.channelId);
						values.put("channelEname",
								channel.channel_ename);

						Uri uri = cResolver
								.insert(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION,
										values);
						success = true;
						// The generated id is stored on the live channel model in mChannels,
						// before the copy is made.
						channel.collectionId = "" + ContentUris.parseId(uri);

						synchronized (mChannelCollections) {
							// A deep copy tagged "2" is appended, so the collection entry does not
							// share state with the main list.
							ChannelModel channel2 = (ChannelModel) CommonUtil
									.deepCopy(channel);
							channel2.channelClass = "2";
							mChannelCollections.add(channel2);
						}

						break;
					}

				}
				// Code 2 is sent with the channelId that was collected.
				if (success) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = channelIds;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 移除收藏
	 * 
	 * @param channelIds
	 */
	public void removeColletcionChannel(String channelIds) {
		// Accepts one id or a comma-separated quoted list such as "'a','b'"; the work runs on a
		// thread started from the Handler.
		Message msg = new Message();
		msg.what = MSG_COLLECTION_CHANNEL_REMOVE;
		msg.obj = channelIds;
		mHandler.sendMessage(msg);
	}

	private void removeColletcionChannelDB(final String channelIds) {
		new Thread() {
			@Override
			public void run() {
				if (channelIds != null) {
					// Quotes are stripped, so the values are passed to the ContentResolver as
					// query arguments with one placeholder each.
					String[] ids = splitQuotedList(channelIds);
					ContentResolver cResolver = mContext.getContentResolver();
					// 从数据库删除
					String where = "channelId"
							+ " in ( " + makePlaceholders(ids.length) + " )";
					int reslut = cResolver
							.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION,
									where, ids);

					// The same split builds a lookup set of bare ids for removing in-memory
					// entries.
					String[] temps = channelIds.split(",");

					Map<String, String> tempMap = new HashMap<String, String>();
					if (temps != null && temps.length > 0) {
						for (int i = 0; i < temps.length; i++) {
							tempMap.put(temps[i].replace("'", "").trim(), "");
						}
					}

					// Memory is only updated and code 3 only sent when the table delete removed at
					// least one row.
					if (reslut > 0) {
						// 从收藏列表中移除
						synchronized (mChannelCollections) {
							int size = mChannelCollections.size();
							for (int i = size - 1; i >= 0; i--) {
								ChannelModel cm = mChannelCollections.get(i);
								if (tempMap.containsKey(cm.channelId)) {
									mChannelCollections.remove(cm);
								}
							}
						}

						Message msg = new Message();
						msg.what = 3;
						msg.obj = channelIds;
						mHandler.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	/**
	 * 从数据库删除本地频道及其收藏、历史记录
	 */
	private void removeDefinedChannelDB(final String channelEnames){
			// Deletes the given names from the channel table and from the collection and history
			// tables on a worker thread, using one placeholder per name.
			new Thread() {
				@Override
				public void run() {
						ContentResolver cResolver = mContext
								.getContentResolver();
						String[] enames = splitQuotedList(channelEnames);
						// The same placeholder string serves all three queries, since each binds
						// the same array of names.
						String placeholders = makePlaceholders(enames.length);
						// 从数据库删除
						String where = "channel_ename"
								+ " in ( " + placeholders + " )";
						cResolver
								.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL,
										where, enames);
						
						String where_col = "channelEname"
								+ " in ( " + placeholders + " )";
						cResolver
						.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION,
								where_col, enames);
						
						String where_his = "channelEname"
								+ " in ( " + placeholders + " ) ";
						cResolver
						.delete(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY,
								where_his, enames);
				}
			}.start();
	}

	/**
	 * Splits on commas, trims, and strips at most one leading and one trailing quote; e.g. "'a',
	 * 'b'" gives {"a", "b"}.
	 */
	private static String[] splitQuotedList(String list) {
		String[] parts = list.split(",");
		String[] values = new String[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String value = parts[i].trim();
			if (value.startsWith("'")) {
				value = value.substring(1);
			}
			if (value.endsWith("'")) {
				value = value.substring(0, value.length() - 1);
			}
			values[i] = value;
		}
		return values;
	}

	/**
	 * Returns count question marks joined by commas; e.g. 3 gives "?,?,?" and 0 gives an empty
	 * string.
	 */
	private static String makePlaceholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	/**
	 * Maps known rate strings to display names; null or unlisted rates, e.g. "350", fall back to
	 * the rate_hd name.
	 */
	private String rateToName(String rate) {
		if (rate != null) {
			if ("1800".equals(rate)) {
				return mContext.getString(R.string.rate_super_hd);
			} else if ("1300".equals(rate)) {
				return mContext.getString(R.string.rate_hd);
			} else if ("800".equals(rate)) {
				return mContext.getString(R.string.rate_sd);
			} else if ("6000".equals(rate) || "5000".equals(rate)
					|| "3000".equals(rate)) {
				return mContext.getString(R.string.rate_blueray);
			}
		}
		return mContext.getString(R.string.rate_hd); // default
	}

	/**
	 * 将数据库信息保存到频道列表里面
	 */
	private void initChannelFormDB() {
		// Loads channels, streams, history and collections in that order on one worker thread;
		// each cursor is closed in the finally block whatever happens.
		new Thread() {
			@Override
			public void run() {
				ContentResolver cResolver = mContext.getContentResolver();
				Cursor channel = null;
				Cursor channelHistory = null;
				Cursor channelCollection = null;
				Cursor channelStream = null;
				
				List<ChannelModel> tempList = new ArrayList<ChannelModel>();
				try {
					// The channel query is ordered by id ascending, so defined channels keep the
					// order they were stored in.
					channel = cResolver.query(
							Channel.CONTENT_ID_URI_BASE_CHANNEL, null, null,
							null, "id" + " asc");
					LetvLog.d("ChannelManager", " mChannelFromNet: "+mChannelFromNet);
					// If a network list has already replaced the channels, the flag is cleared and
					// the whole load is dropped, including streams, history and collections.
					if(mChannelFromNet){
						// 频道已由网络数据刷新，不再从数据库读取
						mChannelFromNet = false;
						return;
					}else{
						synchronized (mChannels) {
							mChannels.clear();
							mChannelDefined.clear();
							mDefinedMap.clear();
							ChannelModel channelInfo; // 临时变量
							if (channel != null && channel.getCount() > 0) {
								while (channel.moveToNext()) {
									channelInfo = new ChannelModel();

									channelInfo.id = channel
											.getString(channel
													.getColumnIndex("id"));
									channelInfo.numericKeys = channel
											.getString(channel
													.getColumnIndex("numericKeys"));
									channelInfo.streamUrl = channel
											.getString(channel
													.getColumnIndex("streamUrl"));
									channelInfo.channelId = channel
											.getString(channel
													.getColumnIndex("channelId"));
									channelInfo.channelName = channel
											.getString(channel
													.getColumnIndex("channelName"));
									channelInfo.channel_ename = channel
											.getString(channel
													.getColumnIndex("channel_ename"));
									
									// Channels named in LoadAssets.deleteChannelList are dropped
									// before anything else is read from their row.
									if(LoadAssets.deleteChannelList.contains(channelInfo.channel_ename)){
										continue;
									}
									channelInfo.sourceId = channel
											.getString(channel
													.getColumnIndex("sourceId"));
									channelInfo.watermarkUrl = channel
											.getString(channel
													.getColumnIndex("watermarkUrl"));
									channelInfo.ch = channel
											.getString(channel
													.getColumnIndex("ch"));
									channelInfo.is3D = channel
											.getString(channel
													.getColumnIndex("is3D"));
									channelInfo.romOnline = channel
											.getString(channel
													.getColumnIndex("romOnline"));
									channelInfo.cid = channel
											.getString(channel
													.getColumnIndex("cid"));
									channelInfo.is4K = channel
											.getString(channel
													.getColumnIndex("is4K"));
									channelInfo.epg_url = channel
											.getString(channel
													.getColumnIndex("epg_url"));
									channelInfo.type = channel
											.getString(channel
													.getColumnIndex("type"));
									channelInfo.channelClass = channel
											.getString(channel
													.getColumnIndex("category"));
									channelInfo.memory = channel
											.getString(channel
													.getColumnIndex("memory"));
									channelInfo.beginTime = channel
											.getString(channel
													.getColumnIndex("beginTime"));
									channelInfo.isRecommend = channel
											.getInt(channel
													.getColumnIndex("isRecommend"));
									// Fills the static memory map so later network refreshes can
									// carry each channel's remembered rate over.
									mChannelMemory.put(channelInfo.channel_ename,channelInfo.memory);
									channelInfo.parseBeginTime();		
									//添加频道
									if(channelInfo.sourceId != null &&(channelInfo.sourceId.equals("5") || channelInfo.sourceId.equals("7") ||channelInfo.sourceId.equals("2"))){
										// Only sources "5", "7" and "2" join the network channel
										// list; rows with other source ids are neither listed nor
										// defined.
										tempList.add(channelInfo);
									}else if("1111".equals(channelInfo.sourceId)){
										// A defined channel's ename is recomputed as the MD5 of
										// its cleaned name, so the same name always gives the same
										// key.
										channelInfo.channelName = CharUtil.removeIllegalCharacter(channelInfo.channelName);
										channelInfo.channel_ename = CharUtil.stringToMD5(channelInfo.channelName);
										
										channelInfo.channelClass = "5";
										// Several rows with the same cleaned name collapse into
										// one defined channel; each row's streamUrl becomes a
										// separate source.
										if(!mDefinedMap.containsKey(channelInfo.channel_ename)){
											mDefinedMap.put(channelInfo.channel_ename, channelInfo);
											mChannelDefined.add(channelInfo);
										}
										// The source key is the MD5 of ename plus URL, so the same
										// URL under one channel is stored only once.
										String key = CharUtil.stringToMD5(channelInfo.channel_ename+channelInfo.streamUrl);
										if(!mDefinedStreamMap.containsKey(key)&&!TextUtils.isEmpty(channelInfo.streamUrl)){
											ChannelStreamMode stream = new ChannelStreamMode();
											stream.channelEname = channelInfo.channel_ename;
											stream.rate = key;
											stream.tv = channelInfo.streamUrl;
											stream.rate_type = "1111";
											mDefinedStreamList.add(stream);
											mDefinedStreamMap.put(stream.rate, stream);
										}
									}
								}
							}
							
							// Wrapping lets LoadAssets.sortChannel order the stored channels the
							// same way it orders network lists.
							List<Channellist> channelInfoList = toChannellist(tempList);
							List<Channellist> allList = LoadAssets
									.sortChannel(channelInfoList);
							List<ChannelModel> channelList = fromChannellist(allList);
							mChannels.addAll(channelList);
							// Defined channels follow the network channels, matching
							// updateChannelList's layout.
							mChannels.addAll(mChannelDefined);
							if(mChannelDefined.size()>0){
								mHandler.sendEmptyMessage(8);
							}
							// Code 8 is sent only when defined channels exist; code 5 is always
							// sent and restarts guide downloads.
							mHandler.sendEmptyMessage(5);
						}
					}

					
					// 从数据库读取码率列表
					channelStream = cResolver.query(
							Channel.CONTENT_ID_URI_BASE_CHANNEL_STREAM, null,
							null, null, null);
					// Streams of defined channels go to the defined lists, and all others with a
					// TV URL go to mStreamModes; rate "350" rows are dropped.
					synchronized (mStreamModes) {
						mStreamModes.clear();
						if (channelStream != null && channelStream.getCount() > 0) {
							ChannelStreamMode stream;
							while (channelStream.moveToNext()) {
								stream = new ChannelStreamMode();
								stream.id = channelStream
										.getString(channelStream
												.getColumnIndex("stream_id"));
								stream.channelEname = channelStream
										.getString(channelStream
												.getColumnIndex("channelEname"));
								stream.channel_id = channelStream
										.getString(channelStream
												.getColumnIndex("channelId"));
								stream.rate = channelStream
										.getString(channelStream
												.getColumnIndex("rate"));
								if ("350".equals(stream.rate)) {
									continue;
								}
								stream.rate_type = channelStream
										.getString(channelStream
												.getColumnIndex("rate_type"));
								stream.rate_name = rateToName(stream.rate);
								stream.stream_name = channelStream
										.getString(channelStream
												.getColumnIndex("stream_name"));
								stream.shield = channelStream
										.getString(channelStream
												.getColumnIndex("shield"));
								stream.phone = channelStream
										.getString(channelStream
												.getColumnIndex("phone"));
								stream.tv = channelStream
										.getString(channelStream
												.getColumnIndex("tv"));
								stream.pc = channelStream
										.getString(channelStream
												.getColumnIndex("pc"));

								// A defined stream is checked against its MD5 of ename plus TV URL
								// but stored under its own rate field.
								if (mDefinedMap
										.containsKey(stream.channelEname)) {
									String key = CharUtil
											.stringToMD5(stream.channelEname
													+ stream.tv);
									if (!mDefinedStreamMap.containsKey(key)) {
										mDefinedStreamList.add(stream);
										mDefinedStreamMap.put(stream.rate,
												stream);
									}
								} else {
									if (!TextUtils.isEmpty(stream.tv)) {
										mStreamModes.add(stream);
									}
								}

							}
						}
					}

					
					// 历史浏览列表
					channelHistory = cResolver
							.query(Channel.CONTENT_ID_URI_BASE_CHANNEL_HISTORY,
									null, null, null, "hisoty_id desc");
					// One map is reused to collapse duplicate defined channels in history and then
					// in collections; it is cleared before each pass.
					Map<String, String> tempMap = new HashMap<String, String>();
					// Rows come newest first (hisoty_id descending), matching the front insertion
					// in addHistoryChannelDB.
					synchronized (mChannelHistorys) {
						mChannelHistorys.clear();
						tempMap.clear();
						if (channelHistory != null && channelHistory.getCount() > 0) {
							ChannelModel channelInfo;
							while (channelHistory.moveToNext()) {
								channelInfo = new ChannelModel();
								channelInfo.id = channelHistory.getString(channelHistory.getColumnIndex("id"));
								channelInfo.hisotyId = channelHistory.getString(channelHistory.getColumnIndex("hisoty_id"));
								channelInfo.numericKeys = channelHistory.getString(channelHistory.getColumnIndex("numericKeys"));
								channelInfo.streamUrl = channelHistory.getString(channelHistory.getColumnIndex("streamUrl"));
								channelInfo.channelId = channelHistory.getString(channelHistory.getColumnIndex("channelId"));
								channelInfo.channelName = channelHistory.getString(channelHistory.getColumnIndex("channelName"));
								channelInfo.channel_ename = channelHistory.getString(channelHistory.getColumnIndex("channel_ename"));
								if(LoadAssets.deleteChannelList.contains(channelInfo.channel_ename)){
									continue;
								}
								channelInfo.sourceId = channelHistory.getString(channelHistory.getColumnIndex("sourceId"));
								channelInfo.watermarkUrl = channelHistory.getString(channelHistory.getColumnIndex("watermarkUrl"));
								channelInfo.ch = channelHistory.getString(channelHistory.getColumnIndex("ch"));
								channelInfo.is3D = channelHistory.getString(channelHistory.getColumnIndex("is3D"));
								channelInfo.romOnline = channelHistory.getString(channelHistory.getColumnIndex("romOnline"));
								channelInfo.cid = channelHistory.getString(channelHistory.getColumnIndex("cid"));
								channelInfo.is4K = channelHistory.getString(channelHistory.getColumnIndex("is4K"));
								channelInfo.epg_url = channelHistory.getString(channelHistory.getColumnIndex("epg_url"));
								channelInfo.type = channelHistory.getString(channelHistory.getColumnIndex("type"));
								// Defined entries get the same MD5 ename as the channel list, and
								// only the first row per ename is kept.
								if(isDefinedChannel(channelInfo)){
									channelInfo.channelName = CharUtil.removeIllegalCharacter(channelInfo.channelName);
									channelInfo.channel_ename = CharUtil.stringToMD5(channelInfo.channelName);
									if(tempMap.containsKey(channelInfo.channel_ename)){
										continue;
									}
									tempMap.put(channelInfo.channel_ename, "");
								}
								channelInfo.channelClass = "1";
								mChannelHistorys.add(channelInfo);
							}
						}
						// Code 7 reports the history reload and code 6 below the collection
						// reload.
						mHandler.sendEmptyMessage(7);
					}

					// 收藏列表
					channelCollection = cResolver.query(
							Channel.CONTENT_ID_URI_BASE_CHANNEL_COLLECTION,
							null, null, null, null);
					// Collections are processed the same way as history, with channelClass "2".
					synchronized (mChannelCollections) {
						tempMap.clear();
						mChannelCollections.clear();
						if (channelCollection != null && channelCollection.getCount() > 0) {
							ChannelModel channelInfo;
							while (channelCollection.moveToNext()) {
								channelInfo = new ChannelModel();
								channelInfo.id = channelCollection
										.getString(channelCollection
												.getColumnIndex("id"));
								channelInfo.collectionId = channelCollection
										.getString(channelCollection
												.getColumnIndex("collection_id"));
								channelInfo.numericKeys = channelCollection
										.getString(channelCollection
												.getColumnIndex("numericKeys"));
								channelInfo.streamUrl = channelCollection
										.getString(channelCollection
												.getColumnIndex("streamUrl"));
								channelInfo.channelId = channelCollection
										.getString(channelCollection
												.getColumnIndex("channelId"));
								channelInfo.channelName = channelCollection
										.getString(channelCollection
												.getColumnIndex("channelName"));
								channelInfo.channel_ename = channelCollection
										.getString(channelCollection
												.getColumnIndex("channel_ename"));
								if(LoadAssets.deleteChannelList.contains(channelInfo.channel_ename)){
									continue;
								}
								channelInfo.sourceId = channelCollection
										.getString(channelCollection
												.getColumnIndex("sourceId"));
								channelInfo.watermarkUrl = channelCollection
										.getString(channelCollection
												.getColumnIndex("watermarkUrl"));
								channelInfo.ch = channelCollection
										.getString(channelCollection
												.getColumnIndex("ch"));
								channelInfo.is3D = channelCollection
										.getString(channelCollection
												.getColumnIndex("is3D"));
								channelInfo.romOnline = channelCollection
										.getString(channelCollection
												.getColumnIndex("romOnline"));
								channelInfo.cid = channelCollection
										.getString(channelCollection
												.getColumnIndex("cid"));
								channelInfo.is4K = channelCollection
										.getString(channelCollection
												.getColumnIndex("is4K"));
								channelInfo.epg_url = channelCollection
										.getString(channelCollection
												.getColumnIndex("epg_url"));
								channelInfo.type = channelCollection
										.getString(channelCollection
												.getColumnIndex("type"));

								if(isDefinedChannel(channelInfo)){
									channelInfo.channelName = CharUtil.removeIllegalCharacter(channelInfo.channelName);
									channelInfo.channel_ename = CharUtil.stringToMD5(channelInfo.channelName);
									if(tempMap.containsKey(channelInfo.channel_ename)){
										continue;
									}
									tempMap.put(channelInfo.channel_ename, "");
								}
								channelInfo.channelClass = "2";
								mChannelCollections.add(channelInfo);
							}
						}
						mHandler.sendEmptyMessage(6);
					}

				} catch (Exception e) {
					// Any failure is only logged, so lists read before the failure stay filled and
					// later ones keep their old contents.
					e.printStackTrace();
				} finally {
					if (channel != null) {
						channel.close();
					}
					if (channelHistory != null) {
						channelHistory.close();
					}
					if (channelCollection != null) {
						channelCollection.close();
					}
					if (channelStream != null) {
						channelStream.close();
					}
				}
			}
		}.start();
	}
	
	private List<Channellist> toChannellist(List<ChannelModel> channelList){
		List<Channellist> channelInfoList = new ArrayList<Channellist>();
		Channellist channellist;
		for(ChannelModel channel:channelList){
			// Channellist is an inner class, so each wrapper needs a ChannelBaseStruct instance;
			// the model itself is shared, not copied.
			channellist = new ChannelBaseStruct().new Channellist();
			channellist.channel = channel;
			channelInfoList.add(channellist);
		}
		
		return channelInfoList;
	}
	
	/**
	 * Unwraps the sorted wrappers back into the same model objects, now in sorted order.
	 */
	private List<ChannelModel> fromChannellist(List<Channellist> channelInfoList){
		List<ChannelModel> channelList = new ArrayList<ChannelModel>();
		for(Channellist channellist:channelInfoList){
			channelList.add(channellist.channel);
		}
		
		return channelList;
	}

	/**
	 * Built from fixed values with ename "cctv1", so playback and lookups have a fallback before
	 * any channel data loads.
	 */
	private void initDefaultChannel() {
		String default_channelname = mContext.getString(R.string.kuaisectv);
		String default_control_code = "1";
		String default_channelname_ename = "cctv1";
		String default_stream_url = "http://live.gslb.letv.com/gslb?stream_id=cctv1&tag=live&ext=m3u8&sign=live_tv";
		mDefaultChannel = new ChannelModel(default_channelname,
				default_control_code, default_stream_url,
				default_channelname_ename);
		mDefaultChannel.id = "1";
		mDefaultChannel.channelId = "133";
		// Class "11" matches the getChannelList branch that returns just this channel when the
		// main list is empty.
		mDefaultChannel.channelClass = "11";
		mDefaultChannel.sourceId = "2";
		mDefaultChannel.watermarkUrl = "";
		mDefaultChannel.channelName = default_channelname;
		mDefaultChannel.ch = "";
		mDefaultChannel.epg_url = "http://www.tvmao.com/servlet/EPGData?c=CCTV1&d=0&v=letv&pwd=EPG_PASSWORD_PLACEHOLDER";
	}

	/**
	 * One stream for the default ename; getStreamByChannelEname hands this list out when no loaded
	 * stream matches that ename.
	 */
	private void initDefaultStream() {
		mDefaultStream = new ArrayList<ChannelStreamMode>();
		ChannelStreamMode stream1 = new ChannelStreamMode();
		stream1.id = "1";
		stream1.channelEname = "cctv1";
		stream1.channel_id = "133";
		stream1.rate = "800";
		stream1.rate_type = "flv_1000";
		stream1.rate_name = "标清";
		stream1.stream_name = "cctv1";
		stream1.shield = "0";
		stream1.tv = "http://live.gslb.letv.com/gslb?stream_id=cctv1&tag=live&ext=m3u8&sign=live_tv";
		stream1.pc = "http://live.gslb.letv.com/gslb?stream_id=cctv1&tag=live&ext=xml";
		mDefaultStream.add(stream1);

	}

	/**
	 * Uses getCurrentChannel, which never returns null, so a null result only means there is no
	 * guide or no program covers the current time.
	 */
	public ProgramList.ProgramInfo getCurrentProgramInfo() {
		String channelEname = getCurrentChannel().channel_ename;
		return getCurrentProgramInfoByChannelEname(channelEname);
	}

	public ProgramList.ProgramInfo getCurrentProgramInfoByChannelEname(
			String channelEname) {
		ProgramList.ProgramInfo result = null;

		List<ProgramList.ProgramInfo> programInfos = getFiltedProgramList(channelEname);
		if (programInfos == null || programInfos.size() == 0) {
			return result;
		}

		return getCurrentProgram(programInfos);
	}

	/**
	 * Assumes programs sorted by start time; it looks at the middle entry and scans forward or
	 * backward from it, using TimeUtils.calendar as the clock.
	 */
	private ProgramInfo getCurrentProgram(List<ProgramInfo> programInfos) {
		ProgramList.ProgramInfo result = null;
		if (programInfos == null || programInfos.size() == 0) {
			return result;
		}
		long currentTime = TimeUtils.calendar.getTimeInMillis();

		int infoSize = programInfos.size();
		int middle = infoSize / 2;
		ProgramList.ProgramInfo middleInfo = programInfos.get(middle);

		// Example: starts at 8,9,10,11,12,13 with no end times and now 11:30: middle is offset 3
		// (11:00); offset 4 starts after now, so offset 3 is returned.
		if (currentTime > middleInfo.playTimeMillis) {
			for (int i = middle; i < programInfos.size(); i++) {
				ProgramList.ProgramInfo programInfo = programInfos.get(i);

				// An entry with an end time after now is returned directly; otherwise the entry
				// before the first one that starts later is chosen.
				if (!TextUtils.isEmpty(programInfo.endTime)
						&& programInfo.endtimeMillis > currentTime) {
					result = programInfos.get(i);
					break;
				}

				else if (programInfo.playTimeMillis > currentTime) {
					result = programInfos.get(i - 1);
					break;
				}
			}

		} else if (currentTime < middleInfo.playTimeMillis) {
			// Example: same guide and now 8:30: walking down from offset 3, offset 0 (8:00) is the
			// first to start before now; before 8:00 the result is null.
			for (int i = middle; i >= 0; i--) {
				ProgramList.ProgramInfo programInfo = programInfos.get(i);
				if (programInfo.playTimeMillis < currentTime) {
					result = programInfo;
					break;
				}
			}

		} else {
			// The current time equals the middle start exactly, so the middle program is the
			// current one.
			result = middleInfo;
		}
		return result;
	}

	/**
	 * Same result as getCurrentProgramInfo, but it reads the stored list under the map lock
	 * instead of going through getFiltedProgramList.
	 */
	public ProgramList.ProgramInfo getCurrentProgramFromAll() {
		String channelEname = getCurrentChannel().channel_ename;

		List<ProgramList.ProgramInfo> programInfos = null;

		synchronized (mProgramInfos) {
			if (!TextUtils.isEmpty(channelEname)) {
				programInfos = mProgramInfos.get(channelEname);
			}
		}

		ProgramInfo result = null;
		if (programInfos == null || programInfos.size() == 0) {
			return null;
		}
		result = getCurrentProgram(programInfos);

		return result;
	}

	/**
	 * Identity comparison works because the current program is taken from the same stored list; -1
	 * means no guide or no current program.
	 */
	public int getCurrentProgramInfoPosition() {

		List<ProgramList.ProgramInfo> programInfos = getFiltedCurrentProgramList();
		if (programInfos == null || programInfos.size() == 0) {
			return -1;
		}
		int result = -1;
		ProgramInfo currentInfo = getCurrentProgramInfo();
		for (int i = 0; i < programInfos.size(); i++) {
			if (programInfos.get(i) == currentInfo) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Mirrors getCurrentProgram: the forward scan returns the first program starting after now,
	 * and the backward scan returns the entry after the first one starting before now.
	 */
	public ProgramInfo getNextProgramInfo() {
		long currentTime = TimeUtils.calendar.getTimeInMillis();
		ProgramList.ProgramInfo result = null;
		List<ProgramList.ProgramInfo> programInfos = getFiltedCurrentProgramList();

		if (programInfos == null || programInfos.size() == 0) {
			return result;
		}
		int infoSize = programInfos.size();
		int middle = infoSize / 2;
		ProgramList.ProgramInfo middleInfo = programInfos.get(middle);

		// Example: starts at 8,9,10,11,12,13 and now 11:30: offset 4 (12:00) is the first to start
		// later and is returned.
		if (currentTime > middleInfo.playTimeMillis) {
			for (int i = middle; i < programInfos.size(); i++) {
				ProgramList.ProgramInfo programInfo = programInfos.get(i);

				if (programInfo.playTimeMillis > currentTime) {
					result = programInfo;
					break;
				}
			}

		} else if (currentTime < middleInfo.playTimeMillis) {
			// Example: same guide and now 9:30: offset 1 (9:00) starts before now, so offset 2
			// (10:00) is returned.
			for (int i = middle; i >= 0; i--) {
				ProgramList.ProgramInfo programInfo = programInfos.get(i);

				if (programInfo.playTimeMillis < currentTime) {
					result = programInfos.get(i + 1);
					break;
				}
			}

		} else {
			// Now equals the middle start exactly, so the entry just after the middle is returned.
			result = programInfos.get(middle + 1);
		}
		return result;
	}

	/**
	 * Receives codes 1 to 10; obj is the channelId for 2, the quoted id list for 3, the
	 * ChannelModel for 4, and null for all others.
	 */
	public interface OnChannelListChangedListener {
		void onChannelChanged(int what, Object obj);
	}

	/**
	 * Called with the newly stored guide of the current channel, never with null.
	 */
	public interface OnProgramListChangedListener {
		void onProgramChanged(final List<ProgramList.ProgramInfo> programInfos);
	}

	/**
	 * Ename read once by getJumpChannelIndex, which then clears it.
	 */
	public void setJumpChannel(String jumpChannel) {
		mJumpChannel = jumpChannel;
	}

	public String getJumpChannel() {
		return mJumpChannel;
	}

	/**
	 * 频道播放的最终位置
	 * 
	 * @param realPlayedChannelIndex
	 */
	public void setRealPlayedChannelIndex(int realPlayedChannelIndex) {
		// 1-based, the same as mCurrentChannelIndex; kept separately so rapid channel switching
		// can track the last target.
		this.mRealPlayedChannelIndex = realPlayedChannelIndex;
	}

	/**
	 * 实际播放的频道信息，可能和reload回来的不一致，因为快速切换频道
	 * 
	 * @return
	 */
	public ChannelModel getRealPlayedChannelInfo() {
		// Falls back to the default channel when the index is 0, negative or above the list size.
		ChannelModel channelInfo = mDefaultChannel;
		if (mRealPlayedChannelIndex > 0
				&& mRealPlayedChannelIndex <= mChannels.size()) {
			channelInfo = mChannels.get(mRealPlayedChannelIndex - 1);
		}
		return channelInfo;
	}

	/**
	 * Linear search by channelId; an empty id returns false and entries with a null channelId are
	 * skipped.
	 */
	public boolean isCollectionChannel(String channelId) {
		boolean collectionFlag = false;
		if (!TextUtils.isEmpty(channelId)) {

			for (ChannelModel channelCollection : mChannelCollections) {
				if (channelCollection.channelId == null) {
					continue;
				}
				if (channelCollection.channelId.equals(channelId)) {
					collectionFlag = true;
					break;
				}

			}
		}
		return collectionFlag;
	}

	/**
	 * True unless some current stream has a numerically smaller rate; e.g. rate "800" against 800
	 * and 1300 gives true, "1300" gives false, and an empty buffer gives true.
	 */
	public boolean isLowestRateOnCurrentChannel(String rate) {
		boolean lowest = true;

		synchronized (mCurrentSortedStream) {
			if (mCurrentSortedStream.size() > 0) {
				try {
					// A rate that is not a number stops the comparison and leaves the result as
					// found so far.
					for (ChannelStreamMode stream : mCurrentSortedStream) {
						if (Integer.parseInt(rate) > Integer
								.parseInt(stream.rate)) {
							lowest = false;
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return lowest;
		}
	}

	/**
	 * Returns the rate, or its display name when rateName is set, of the entry just before the
	 * matching one in mCurrentSortedStream; no match or a first-place match returns the input
	 * unchanged.
	 */
	public String getLowerStreamOnCurrentChannel(String rate, boolean rateName) {

		synchronized (mCurrentSortedStream) {
			if (mCurrentSortedStream.size() > 0) {
				for (int i = 0; i < mCurrentSortedStream.size(); i++) {
					ChannelStreamMode stream = mCurrentSortedStream.get(i);
					if (rate.equals(stream.rate) && i > 0) {
						if (rateName) {
							rate = mCurrentSortedStream.get(i - 1).rate_name;
						} else {
							rate = mCurrentSortedStream.get(i - 1).rate;
						}
						break;
					}
				}
			}
			return rate;
		}
	}

	/**
	 * Compares channelIds by equals, so every history entry must have a non-null channelId.
	 */
	public boolean isHistoryChannel(String channelId) {
		boolean historyFlag = false;
		for (ChannelModel channelHistory : mChannelHistorys) {
			if (channelHistory.channelId.equals(channelId)) {
				historyFlag = true;
				break;
			}
		}
		return historyFlag;
	}

	/**
	 * The literal is the receiver of endsWith, so this is true when the current ename equals the
	 * literal or is a suffix of it.
	 */
	public boolean isCurrentPlay4kChannel() {
		ChannelModel cm = getCurrentChannel();
		return cm != null && !TextUtils.isEmpty(cm.channel_ename)
				&& "letv_4K".endsWith(cm.channel_ename);
	}

	/**
	 * Same test as isCurrentPlay4kChannel against a different literal.
	 */
	public boolean isCurrentPlay1080pChannel() {

		ChannelModel cm = getCurrentChannel();
		return cm != null && !TextUtils.isEmpty(cm.channel_ename)
				&& "letv_1080P".endsWith(cm.channel_ename);
	}
}
