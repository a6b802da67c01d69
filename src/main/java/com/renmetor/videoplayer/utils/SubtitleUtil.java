/*
 * Finds, scores and plays external subtitle files that go with a video, and returns the subtitle
 * line for a playback position. Local files are found by scanning the video's directory with
 * isSubtitleMatched. Each hit becomes a SubtitleTrackItem scored by calculateSubtitleConfidence
 * from name match, format and language tag, and the list is then sorted and numbered. LAN lists
 * are filtered the same way. selectSubtitleTrack starts a Parser for an external track, and
 * getSubtitle then searches that parser's elements from mLastElementPosition. That static index is
 * shared between the two methods.
 */
package com.renmetor.videoplayer.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.renmetor.videoplayer.bean.SubtitleTrackItem;
import com.renmetor.videoplayer.db.VideoSession;
import com.renmetor.videoplayer.porting.MediaPlayerHelper;
import com.renmetor.videoplayer.subtitle.Parser;
import com.renmetor.videoplayer.subtitle.SubtitleElement;
import com.renmetor.videoplayer.subtitle.SubtitleElements;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SubtitleUtil {

	/**
	 * Callbacks for changes to subtitle settings; nothing in this class calls them.
	 */
	public interface OnSubtitleChangedListener {
		public void onSwitchChanged();

		public void onSubtitleChanged();

		public void onSubtitleFontSizeChanged();

		public void onSubtitleFontColorChanged();

		public void onSubtitleFontStyleChanged();

		public void onSubtitleSyncTime();

		public void onFocusChange();

		public void onManualSubtitle();

		public void onAdjustPosition();

		public void onSwitchOnlineChanged();

		public void onChangeStyle();
	}

	/**
	 * 根据Level对字幕优先级进行区分。 Level为阶梯优先级，可根据需求调节
	 */
	private static final Object SUFFIX[][] = { { ".srt", 20 }, { ".lrc", 20 }, { ".ssa", 15 }, { ".ass", 15 },
			{ ".smi", 10 }, { ".sami", 10 } };
	/**
	 * Scores for the language tag before the extension, used in calculateSubtitleConfidence; after
	 * the static block sorts it, the order is "", .ch, .chn, .chs, .cht, .eng.
	 */
	private static final Object LANGUAGE[][] = { { ".chs", 20 }, { ".ch", 15 }, { ".chn", 15 }, { ".cht", 10 },
			{ ".eng", 5 }, { "", 10 } };

	/**
	 * Index of the last element getSubtitle matched; getSubtitle starts its search here, and
	 * selectSubtitleTrack resets it to 0 for a new external track.
	 */
	private static int mLastElementPosition;
	// 所有的字幕后缀名，排序以便二分查找
	private static final String SUBTITLE_SUFFIXES[] = new String[SUFFIX.length];

	// 所有的语言标识后缀，排序以便二分查找
	private static final String SUBTITLE_LANGUAGE_SUFFIXES[] = new String[LANGUAGE.length];

	static {
		// 分值表按后缀名排序，使其下标与二分查找数组的下标一致
		Comparator<Object[]> byName = new Comparator<Object[]>() {
			@Override
			public int compare(Object[] lhs, Object[] rhs) {
				return ((String) lhs[0]).compareTo((String) rhs[0]);
			}
		};
		Arrays.sort(SUFFIX, byName);
		Arrays.sort(LANGUAGE, byName);

		for (int i = 0; i < SUFFIX.length; ++i) {
			SUBTITLE_SUFFIXES[i] = (String) SUFFIX[i][0];
		}
		// This is the same natural String order used for SUFFIX, so an index found by binary
		// search here reads the matching score from SUFFIX[index][1]; for example, .srt is at
		// index 4 in both.
		Arrays.sort(SUBTITLE_SUFFIXES);

		for (int i = 0; i < LANGUAGE.length; ++i) {
			SUBTITLE_LANGUAGE_SUFFIXES[i] = (String) LANGUAGE[i][0];
		}
		Arrays.sort(SUBTITLE_LANGUAGE_SUFFIXES);
	}

	/**
	 * 扫描字幕文件，匹配关键字匹配语言
	 */
	private static final String[] MATCH_ARRAY_EN = new String[] { "English", "en", "eng" };
	private static final String[] MATCH_ARRAY_CHS = new String[] { "Chinese", "Chinese_Simplified", "ch", "chi", "chn",
			"chs" };
	private static final String[] MATCH_ARRAY_CHT = new String[] { "Chinese_Traditional", "cht" };
	private static final String[] MATCH_ARRAY_EN_CHS = new String[] { "中英", "中英文", "中英文字幕", "英中" };

	/**
	 * Checks simplified Chinese, then English, then traditional Chinese, then bilingual. Each
	 * literal table is already in ascending String order as binarySearch needs, and matching is
	 * exact and case-sensitive. For example, "eng" gives "en", "ENG" gives "", and "cht" gives
	 * "cht".
	 */
	public static String formatLanguageType(String format) {
		if (Arrays.binarySearch(MATCH_ARRAY_CHS, format) >= 0) {
			return "chs";
		}
		if (Arrays.binarySearch(MATCH_ARRAY_EN, format) >= 0) {
			return "en";
		}
		if (Arrays.binarySearch(MATCH_ARRAY_CHT, format) >= 0) {
			return "cht";
		}
		if (Arrays.binarySearch(MATCH_ARRAY_EN_CHS, format) >= 0) {
			return "en_chs";
		}
		return "";
	}

	/**
	 * 获取外挂字幕列表
	 * 
	 * @param videoPath
	 * @return
	 */
	public static List<SubtitleTrackItem> getSubtitleList(Context context, String videoPath) {
		// Stays null for any path not starting with "/", so callers get null rather than an empty
		// list for network videos.
		List<SubtitleTrackItem> subtitleList = null;
		// 本地视频
		if (videoPath.startsWith("/")) {
			subtitleList = new ArrayList<SubtitleTrackItem>();
			// 1、获取Video目录下同名字幕（含语言标识）
			getMatchedSubtitleList(videoPath, subtitleList);
			// 2、按字幕匹配分数进行排序
			Utils.ComparatorScore comparator = new Utils.ComparatorScore();
			// Track ids are assigned after sorting, so ids follow the comparator's order, starting
			// at 0.
			Collections.sort(subtitleList, comparator);
			// 3、设置track id
			int trackId = 0;
			for (SubtitleTrackItem subtitle : subtitleList) {
				subtitle.trackId = trackId++;
			}
		}
		return subtitleList;
	}

	/**
	 * 扫描同目录、同名字幕文件
	 * 
	 * @param videoPath
	 * @param subtitleList
	 * @return
	 */
	private static List<SubtitleTrackItem> getMatchedSubtitleList(String videoPath, List<SubtitleTrackItem> subtitleList) {
		File videoFile = new File(videoPath);
		// getParent returns null for a path with no parent, and the list is then left unchanged.
		String directoryPath = videoFile.getParent();
		// 验证此路径是否可用
		if (directoryPath != null) {
			File currentDirectory = new File(directoryPath);
			if (!currentDirectory.exists() || !currentDirectory.isDirectory()) {
				subtitleList = null;
			} else {
				File[] subtitles = currentDirectory.listFiles();
				// listFiles returns null on an I/O error, so an empty array is used instead.
				// Matching looks only at names, and getSubtitleTrackItem drops files whose
				// extension is not supported.
				for (File subtitle : subtitles != null ? subtitles : new File[0]) {
					if (isSubtitleMatched(videoPath, subtitle.getPath(), false)) {
						SubtitleTrackItem subtitleTrackItem = getSubtitleTrackItem(subtitle, videoPath);
						if (null != subtitleTrackItem) {
							subtitleList.add(subtitleTrackItem);
						}
					}
				}
			}
		}
		return subtitleList;
	}

	/**
	 * 生成字幕 item
	 * 
	 * @param subtitle
	 * @param videoPath
	 * @return
	 */
	private static SubtitleTrackItem getSubtitleTrackItem(File subtitle, String videoPath) {
		String subtitlePath = subtitle.getAbsolutePath();
		// 获取后缀名（如：.srt）
		String subtitleSuffix = "." + Utils.getFileNameExtension(subtitlePath);
		// 获取semantic
		String subtitleSemantic = Utils.getFileNameExtension(Utils.getFileNameBody(subtitlePath));
		SubtitleTrackItem subtitleTrackItem = new SubtitleTrackItem();
		// 验证是否是支持字幕
		if (Arrays.binarySearch(SUBTITLE_SUFFIXES, subtitleSuffix) >= 0) {
			subtitleTrackItem.path = subtitlePath;
			subtitleTrackItem.title = Utils.getFileName(subtitlePath);
			subtitleTrackItem.source = SubtitleTrackItem.Source.EXTERNAL;
			subtitleTrackItem.confidence = calculateSubtitleConfidence(subtitlePath, videoPath);
			String language = formatLanguageType(subtitleSemantic);
			subtitleTrackItem.language = language;
		} else {
			VideoLogger.w("SubtitleUtil", "It can not create subtitle item !!!");// 不是支持的字幕类型
			subtitleTrackItem = null;
		}
		return subtitleTrackItem;
	}

	/**
	 * 用户手动选择的字幕文件转换成SubtitleTrackItem
	 * 
	 * @param subtitlePath
	 * @param videoPath
	 * @return
	 */
	public static SubtitleTrackItem getManualSubtitleTrackItem(String subtitlePath, String videoPath) {
		SubtitleTrackItem manualSubtitle = null;
		File subtitleFile = new File(subtitlePath);
		if (subtitleFile.exists() && subtitleFile.isFile()) {
			manualSubtitle = getSubtitleTrackItem(subtitleFile, videoPath);
			if (manualSubtitle != null) {
				// Overrides the computed score. External scores reach at most 90 (50 + 20 + 20),
				// so 100 ranks a manual pick above any scanned file.
				manualSubtitle.source = SubtitleTrackItem.Source.MANUAL;
				// 手动加载字幕认为匹配度是100 所以曾加此字幕的优先级
				manualSubtitle.confidence = 100;
			}
		}
		return manualSubtitle;
	}

	/**
	 * 计算字幕匹配分数 当字幕名字与视频名称完全匹配的时候进行加分
	 * 
	 * @param subtitlePath
	 * @param videoPath
	 * @return
	 */
	public static int calculateSubtitleConfidence(String subtitlePath, String videoPath) {
		int score = 0;

		String decodeVideoPath = videoPath;
		try {
			// Only network paths are URL-decoded, so escaped names compare with the subtitle name.
			// If decoding fails, the raw path is used.
			if (Utils.isNetPlayer(videoPath)) {
				decodeVideoPath = URLDecoder.decode(videoPath, "utf-8");

			}
		} catch (UnsupportedEncodingException e) {
			VideoLogger.w("SubtitleUtil", "Decode failed !", e);
		}
		// 1、字幕名称与视频文件名的匹配
		if (isSubtitleMatched(decodeVideoPath, subtitlePath, false)) {
			// Example: a matching name with extension srt and tag chs scores 50 + 20 + 20 = 90. A
			// name that does not match scores 0, whatever its format.
			score += 50;

			String subtitleSuffix = Utils.getFileNameExtension(subtitlePath);
			String subtitleSemantic = Utils.getFileNameExtension(Utils.getFileNameBody(subtitlePath));

			// 2、按字幕格式进行赋分
			int index = Arrays.binarySearch(SUBTITLE_SUFFIXES, "." + subtitleSuffix);
			if (index >= 0) {
				score += (Integer) SUFFIX[index][1];
			}
			// 3、按字幕语义进行赋分
			index = Arrays.binarySearch(SUBTITLE_LANGUAGE_SUFFIXES, "." + subtitleSemantic);
			if (index >= 0) {
				score += (Integer) LANGUAGE[index][1];
			}
		}

		return score;
	}

	/**
	 * 过滤局域网字幕：保留与视频匹配的字幕并补全信息，移除不匹配的字幕
	 * 
	 * @param subtitlesFromLAN
	 * @param videoPath
	 */
	public static void filterMatchedLANSubtitles(List<SubtitleTrackItem> subtitlesFromLAN, String videoPath) {
		// A null or empty list is left as it is.
		if (subtitlesFromLAN == null || subtitlesFromLAN.size() <= 0) {
			VideoLogger.d("SubtitleUtil", "video.subtitles is null");
			return;
		}
		List<SubtitleTrackItem> mismatchedSubtitles = new ArrayList<SubtitleTrackItem>();
		String decodeVideoPath = "";
		try {
			// If decoding fails, decodeVideoPath stays "", and matching is done against an empty
			// name.
			decodeVideoPath = URLDecoder.decode(videoPath, "utf-8");
		} catch (UnsupportedEncodingException e) {
			VideoLogger.w("SubtitleUtil", "Decode failed !", e.getCause());
		}
		for (SubtitleTrackItem subtitle : subtitlesFromLAN) {
			VideoLogger.d("SubtitleUtil", "item path = " + subtitle.path);
			// 只处理http地址的字幕
			if (!subtitle.path.startsWith("http://")) {
				continue;
			}
			if (isSubtitleMatched(decodeVideoPath, subtitle.path, false)) {
				subtitle.source = SubtitleTrackItem.Source.LAN;
				// The raw videoPath is passed, because calculateSubtitleConfidence does its own
				// decoding for network paths.
				subtitle.confidence = calculateSubtitleConfidence(subtitle.path, videoPath);
				subtitle.language = formatLanguageType(Utils.getFileNameExtension(Utils.getFileNameBody(subtitle.path)));
			} else {
				mismatchedSubtitles.add(subtitle);
			}
		}
		// Entries are removed after the loop, since removing them while iterating with for-each
		// would throw ConcurrentModificationException.
		subtitlesFromLAN.removeAll(mismatchedSubtitles);
	}

	/**
	 * 本地判断视频与字幕文件名匹配规则
	 * 
	 * @param videoFilePath
	 * @param subtitleFilePath
	 * @param isContainsDirectory
	 * @return
	 */
	public static boolean isSubtitleMatched(String videoFilePath, String subtitleFilePath, boolean isContainsDirectory) {
		boolean result = false;
		// 剔除特殊字符以作匹配
		String videoFileMatchedChars = getMatchedChars(Utils.getFileNameBody(videoFilePath));
		String subtitleFileMatchedChars = getMatchedChars(Utils.getFileNameBody(subtitleFilePath));
		// Prefixing the directories makes the match also require the same directory.
		if (isContainsDirectory) {
			videoFileMatchedChars = Utils.getFileDirectory(videoFilePath) + videoFileMatchedChars;
			subtitleFileMatchedChars = Utils.getFileDirectory(subtitleFilePath) + subtitleFileMatchedChars;
		}
		// 完全匹配
		if (subtitleFileMatchedChars.equals(videoFileMatchedChars)) {
			result = true;
		} else if (subtitleFileMatchedChars.startsWith(videoFileMatchedChars)) {
			// 前缀匹配，剩余部分含语言标识（en、ch）时认为匹配
			subtitleFileMatchedChars = subtitleFileMatchedChars.replace(videoFileMatchedChars, "");
			if (subtitleFileMatchedChars.contains("en") || subtitleFileMatchedChars.contains("ch")) {
				result = true;
			}
		}
		return result;
	}

	private static String getMatchedChars(String string) {
		// Keeps only backslash, dot, CJK ideographs, ASCII letters and digits, and their fullwidth
		// forms. Spaces, hyphens, underscores and brackets are removed.
		return string.replaceAll("[^\\\\.\\u4e00-\\u9fa5a-z\\uff41-\\uff5aA-Z\\uff21-\\uff3a0-9\\uff10-\\uff19]", "");
	}

	/**
	 * 获取支持的字幕后缀
	 * 
	 * @return
	 */
	public static String[] getSupportSubtitleSuffix() {
		// Builds a new array on each call, so callers may change it without affecting SUFFIX.
		String[] suffix = new String[SUFFIX.length];
		for (int i = 0; i < SUFFIX.length; ++i) {
			suffix[i] = String.valueOf(SUFFIX[i][0]);
		}
		Arrays.sort(suffix);
		return suffix;
	}

	/**
	 * 选择字幕轨道
	 * 
	 * @param track
	 */
	public static void selectSubtitleTrack(MediaPlayerHelper mediaPlayer, MediaPlayer mp, SubtitleTrackItem track) {
		// 1、是内挂还是外挂（或在线）
		if (track.source == SubtitleTrackItem.Source.INTERNAL) {
			// 2、两套绘制字幕方法的切换
			mediaPlayer.onSubtitleTrack();
			// 3、内挂选择字幕
			mediaPlayer.selectInternalSubtitleTrack(mp, track);
			VideoLogger.d("SubtitleUtil", "new track id:" + track.trackId);
		} else {
			// 2、两套绘制字幕方法的切换
			mediaPlayer.offSubtitleTrack();
			// 3、开始解析外挂字幕
			Parser parser = Parser.getInstance(track.path);
			// A missing parser is skipped. The row index is then reset to 0, so getSubtitle does
			// not start from a position in the previous track's element list, which could be past
			// the end of the new list.
			if (parser != null) {
				parser.startParseSubtitle();
			}
			// 重置字幕行标记
			mLastElementPosition = 0;
			VideoLogger.d("SubtitleUtil", "new track path:" + track.path);
		}
	}

	/**
	 * 获取当前播放位置对应的外挂字幕文本
	 * 
	 * @param position
	 * @return
	 */
	public static String getSubtitle(int position) {
		String result = null;
		// A negative index means no subtitle track is selected.
		int index = VideoSession.getInstance().getCurrentSTrackIndex();
		if (index < 0) {
			return result;
		}
		SubtitleTrackItem track = (SubtitleTrackItem) VideoSession.getInstance().getSTracks().get(index);
		// 如果是内挂字幕则走系统自带的方法
		if (track.source == SubtitleTrackItem.Source.INTERNAL) {
			return result;
		}
		// 2、获取外挂字幕解析器
		Parser parser = Parser.getInstance(track.path);
		if (parser == null) {
			return result;
		}

		// 3、以时间匹配方式从外挂字幕列表中得到当前播放时间对应的字幕
		List<SubtitleElements> subtitleLines = parser.getSubtitleElements();
		List<SubtitleElement> subtitleElements = null;
		// Only the first element group from the parser is searched.
		if (subtitleLines != null && subtitleLines.size() > 0) {
			subtitleElements = subtitleLines.get(0).elements;
		}
		if (subtitleElements == null || subtitleElements.size() == 0) {
			// 字幕文件为空
			return result;
		}
		// 当前播放位置叠加字幕延迟时间
		int time = position + track.delay;
		long startTime = System.currentTimeMillis();
		SubtitleElement bestSubtitleElement = null;
		// The search runs forward when the remembered element starts at or before the target time,
		// and backward otherwise. This keeps steady playback close to O(1).
		boolean direction = subtitleElements.get(mLastElementPosition).startTime <= time;
		// Example with elements [0-1000], [2000-3000], [4000-5000] and a start index of 0: time
		// 2500 scans forward and stops at index 1. Seeking to 500 then scans backward from 1 to 0.
		// Time 1500 from index 1 scans back past 0 and ends with no match.
		for (int i = mLastElementPosition; i >= 0 && i < subtitleElements.size();) {
			SubtitleElement subtitleElement = subtitleElements.get(i);
			if (subtitleElement.startTime <= time && time <= subtitleElement.endTime) {
				bestSubtitleElement = subtitleElement;
				mLastElementPosition = i;// 记录字幕显示行
				break;
			}
			i = direction ? i + 1 : i - 1;
		}
		long endTime = System.currentTimeMillis();
		long loadTime = endTime - startTime;
		VideoLogger.v("SubtitleUtil", "pos:" + time + " subtitle:" + bestSubtitleElement + " cost:" + loadTime + " ms");
		// When nothing matches, the result is null and mLastElementPosition keeps its old value.
		return bestSubtitleElement == null ? null : bestSubtitleElement.text;
	}

	/**
	 * 本地视频或局域网（ftp、smb）视频可手动设置字幕
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isCanManualSubtitle(String path) {
		// Only local paths, or http paths that carry a /ftp= or /smb= segment, allow manual
		// subtitles.
		boolean subOk = false;
		if (path.startsWith("/")) {
			subOk = true; // 本地视频
		} else if (path.startsWith("http://")) {
			if (path.contains("/ftp=") || path.contains("/smb=")) {
				subOk = true; // LAN视频
			}
		}
		return subOk;
	}
}
