/*
 * Holds one video record that can be serialized and passed between components. The static string
 * constants serve as ContentValues keys and SQL column names for the database code. A value of -1
 * in position, date, duration or audioTrack marks it as unknown.
 */
package com.renmetor.videoplayer.bean;

import java.io.Serializable;
import java.util.List;

public class VideoBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
    /**
     * These are non-final statics whose values are the column names used by SQLiteHelper and
     * DBManager. Changing one changes the schema those classes expect.
     */
    public static String PATH = "path";// 路径
    public static String FILENAME = "filename";// 文件名
    public static String ARTIST = "artist";// 艺术家
    public static String POSITION = "position";// 播放记忆点位置
    public static String ID = "id";
    public static String DATE = "date";// 最后一次播放日期
    public static String DURATION = "duration";// 时长
    public static String SUBTITLE = "subtitle";// 字幕地址
    public static String SUBTITLE_DELAY = "subtitle_delay";// 字幕延迟
    public static String AUDIOTRACK = "audioTrack";// default audio track
    /**
     * The value differs from the field name: the column is "volumeUUID", but the field is uuid.
     */
    public static String UUID = "volumeUUID";// 该文件所在卷的UUID
    public static String MIMETYPE = "mimeType";// mimeType

	public long id;
	public String path;
	public String filename;
	public String artist;
	public int position = -1;
	public long date = -1;
	public int duration = -1;
	public String subtitle;
	public List<SubtitleTrackItem> subtitles;
	public int subtitleDelay = 0;
	public int audioTrack = -1;
	public String uuid;
	public String mimeType = "";
}
