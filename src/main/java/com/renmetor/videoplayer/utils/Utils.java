/*
 * Static helpers for a media player app: they sort paths and URIs into player types by scheme
 * prefix, split paths into folder, name, body and extension, and write a stream to a file. They
 * also hash bytes to hex MD5 and give comparators for subtitle timing, track confidence and
 * file-name order. Other helpers move the on-screen focus view, read the screen size, swap
 * subtitle wording for lyrics wording and run a staggered menu entrance animation. Most path
 * helpers call getPlayerType, getFileName or getFileDirectory. The file-name comparator uses
 * numeric runs where names share their text parts and otherwise a per-character pinyin-aware
 * comparison.
 */
package com.renmetor.videoplayer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.bean.SubtitleTrackItem;
import com.renmetor.videoplayer.bean.VideoBean;
import com.renmetor.videoplayer.db.VideoSession;
import com.renmetor.videoplayer.subtitle.SubtitleElement;
import com.renmetor.videoplayer.view.FocusView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Because of the trailing * the pattern can match empty text, so find() always succeeds at
     * index 0, and replaceFirst removes only a leading run of Unicode "other" characters (control,
     * format, private-use, unassigned); such characters later in the string stay.
     */
    private static Pattern sPattern = Pattern.compile("\\p{C}*");

    public static String trim(String s) {
        if (TextUtils.isEmpty(s)) {
            s = "";
        } else {
            Matcher m = sPattern.matcher(s);
            if (m.find()) {
                s = m.replaceFirst("");
            }
            s = s.trim();
        }
        return s;
    }

    static public boolean isAutoLoadPlayList(String resFrom) {
        // The argument is not read; the result is true for every input.
        boolean auto = true;
        return auto;
    }

    public static VideoSession.SettingType getSettingType(String resFrom) {

        VideoSession.SettingType type = VideoSession.SettingType.COMMON;

        // Only an exact, case-sensitive match on one caller id string selects VOICE_ASSISTANT;
        // null, empty or any other value gives COMMON.
        if (TextUtils.isEmpty(resFrom))
            type = VideoSession.SettingType.COMMON;
        else if (resFrom.equals("cn.yunzhisheng.voiceassistant"))
            type = VideoSession.SettingType.VOICE_ASSISTANT;

        return type;
    }

    /**
     * 判断网络是否连接
     */
    static public boolean isNetworkConnected(Context context) {
        boolean res = false;
        // The result is false for a null context or when there is no active network;
        // getActiveNetworkInfo returns null in that case.
        if (context != null) {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            if (networkInfo != null)
                res = networkInfo.isConnected();
        }

        return res;
    }

    /**
     * 判断mPlayer是否播放网络连接
     */
    static public boolean isNetPlayer(String title) {
        boolean ret = false;

        VideoSession.PlayerType type = getPlayerType(title);

        if (type == VideoSession.PlayerType.HTTP) {
            ret = true;
        }

        return ret;
    }

    /**
     * 判断mPlayer是否播放音乐
     */
    static public boolean isAudioPlayer(MediaPlayer mp) {
        boolean ret = false;

        // A player reports 0×0 when it has no video track or when the size is not yet known, so
        // this can also be true for a video before its size is available.
        if (mp != null && mp.getVideoWidth() == 0 && mp.getVideoHeight() == 0)
            ret = true;

        return ret;
    }

    /**
     * 根据mPlayer路径，判断mPlayer类型
     */
    public static VideoSession.PlayerType getPlayerType(String path) {
        VideoSession.PlayerType ret = VideoSession.PlayerType.UNKNOWN;

        if (TextUtils.isEmpty(path))
            ret = VideoSession.PlayerType.UNKNOWN;
        else if (path.startsWith("file://") || path.startsWith("/"))
            ret = VideoSession.PlayerType.FILE;
        else if (path.startsWith("content://media/"))
            ret = VideoSession.PlayerType.CONTENT_MEDIA;
        else if (path.startsWith("content://"))
            ret = VideoSession.PlayerType.CONTENT;
        else if (path.startsWith("http://") || path.startsWith("https://"))
            ret = VideoSession.PlayerType.HTTP;

        return ret;
    }

    /**
     * 根据全路径，获得文件所在文件夹
     */
    public static String getFileDirectory(String path) {

        String directory = "";

        if (path.startsWith("http://") || path.startsWith("https://")) {
            path = Uri.decode(path);
            directory = path.replace("/" + getFileName(path), "");
        } else {
            // A local path yields a directory only if it already exists on disk; a path that is
            // neither an existing file nor an existing directory returns "".
            File file = new File(path);
            if (file.isFile())
                directory = file.getParent();
            else if (file.isDirectory())
                directory = path;
        }

        return directory;
    }

    /**
     * 根据全路径，获得文件名
     */
    public static String getFileName(String path) {

        // URLs are percent-decoded before cutting, so an encoded "%2F" becomes a slash and moves
        // the cut point.
        if (getPlayerType(path) == VideoSession.PlayerType.HTTP)
            path = Uri.decode(path);

        // Null is returned as null and a path without "/" is returned whole;
        // "/sdcard/Movies/a.b.mkv" gives "a.b.mkv".
        if (!TextUtils.isEmpty(path))
            path = path.substring(path.lastIndexOf("/") + 1);

        return path;
    }

    /**
     * 根据全路径，获得不含扩展名的文件名
     */
    public static String getFileNameBody(String path) {

        String fileBody = "";

        if (!TextUtils.isEmpty(path)) {
            fileBody = getFileName(path);

            int positon = fileBody.lastIndexOf(".");
            // Requiring a dot after index 0 keeps dot-leading names whole: ".nomedia" stays
            // ".nomedia", while "a.b.mkv" becomes "a.b".
            if (positon > 0) {
                fileBody = fileBody.substring(0, positon);
            }
        }

        return fileBody;
    }

    /**
     * 获取文件的扩展名（不含.）
     */
    public static String getFileNameExtension(String filename) {
        String extension = "";

        if (TextUtils.isEmpty(filename)) {
            return extension;
        }

        // The extension follows the last dot and is lowercased with the default locale:
        // "Movie.MKV" gives "mkv", "file." gives "", and a name with no dot gives "".
        int dotPosition = filename.lastIndexOf(".");
        if (dotPosition < 0) {
            return extension;
        }

        extension = filename.substring(dotPosition + 1).toLowerCase(Locale.getDefault());
        return extension;
    }

    /**
     * 获得 md5字符串
     */
    public static String getMD5(byte[] buffer, int length) {

        String retStr = "";

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // length must not exceed buffer.length; only the first length bytes are hashed.
            md5.update(buffer, 0, length);
            byte[] md5Bytes = md5.digest();

            // Each byte is masked to 0..255, and values up to 0xf get a leading zero so every byte
            // gives two hex digits. Example: 0x0a becomes "0a" and 0xab becomes "ab", so the
            // result has 32 lowercase characters. If MD5 is unavailable the result is "".
            for (byte b : md5Bytes) {
                if ((b & 0xff) >= 0 && (b & 0xff) <= 0xf)
                    retStr += "0" + Integer.toHexString(b & 0xff);
                else
                    retStr += Integer.toHexString(b & 0xff);
            }
        } catch (NoSuchAlgorithmException e) {
            VideoLogger.w(Utils.class, "NoSuchAlgorithmException", e);
        }

        return retStr;
    }

    /**
     * Returns path when a non-empty file exists at path afterwards. Returns null for a null
     * stream, an empty path, any exception or a zero-length result.
     */
    public static String saveFile(InputStream stream, String path) {
        String filePath = null;

        if (stream == null || TextUtils.isEmpty(path))
            return filePath;

        filePath = path;

        // mkdir
        String directory = Utils.getFileDirectory(filePath);
        if (!TextUtils.isEmpty(directory)) {
            path = directory;
            File file = new File(path);
            file.mkdirs();
        }

        try {
            File file = new File(filePath);
            // A file that already exists with content is kept as is. Its path is returned, and the
            // stream is neither read nor closed.
            if (!file.exists() || file.length() <= 0) {
                file.createNewFile();

                // The nested finally blocks close the output file first and then the input stream.
                // The stream is closed even when opening the output or copying (in 128-byte
                // chunks) throws.
                try {
                    FileOutputStream fs = new FileOutputStream(filePath);
                    try {
                        byte[] buffer = new byte[128];
                        int byteread;
                        while ((byteread = stream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    stream.close();
                }

                if (file.length() <= 0)
                    filePath = null;
            }
        } catch (Exception e) {
            VideoLogger.w(Utils.class, "Exception", e);
            filePath = null;
        }

        return filePath;
    }

    /**
     * Orders subtitle elements by ascending startTime; equal start times compare as 0.
     */
    public static class ComparatorSubtitle implements Comparator<SubtitleElement> {

        @Override
        public int compare(SubtitleElement lhs, SubtitleElement rhs) {
            int ret = 0;

            if (lhs.startTime > rhs.startTime)
                ret = 1;
            else if (lhs.startTime < rhs.startTime)
                ret = -1;

            return ret;
        }
    }

    /**
     * Orders subtitle tracks by descending confidence, so the highest-scoring track sorts first.
     */
    public static class ComparatorScore implements Comparator<SubtitleTrackItem> {
        @Override
        public int compare(SubtitleTrackItem lhs, SubtitleTrackItem rhs) {
            int ret = 0;

            if (lhs.confidence > rhs.confidence)
                ret = -1;
            else if (lhs.confidence < rhs.confidence)
                ret = 1;

            return ret;
        }

    }

    /**
     * Natural order for names with the same text parts, e.g. episodes: "ep2.mp4" and "ep10.mp4"
     * both split on digit runs to ["ep", ".mp"], so their numbers decide. Names whose text parts
     * differ fall back to the character comparison below.
     */
    public static class ComparatorFileSort implements Comparator<VideoBean> {

        @Override
        public int compare(VideoBean lvb, VideoBean rvb) {
            VideoLogger.d(getClass(), "l:" + lvb.filename + "\nr:" + rvb.filename);

            String l = lvb.filename;
            String r = rvb.filename;
            String[] args = l.split("[0-9]+");
            String[] rargs = r.split("[0-9]+");

            if (args.length == rargs.length) {
                int len = args.length;

                for (int i = 0; i < len; i++) {
                    if (!args[i].equals(rargs[i]))
                        return compare(l, r);
                }

                VideoLogger.v(getClass(), "l : " + Arrays.toString(args) + ", r: " + Arrays.toString(rargs));

                // At least two text parts are needed, so names without digits between text go to
                // the character comparison.
                if (args.length > 1 && rargs.length > 1 && args[0].equals(rargs[0])) {

                    // Splitting on non-digits lists the numeric runs; "ep2.mp4" gives ["", "2",
                    // "4"] and "ep10.mp4" gives ["", "10", "4"].
                    String[] ln = l.split("[^0-9]+");
                    String[] rn = r.split("[^0-9]+");

                    VideoLogger.v(getClass(), "ld : " + Arrays.toString(ln) + ", rd: " + Arrays.toString(rn));

                    if (ln.length != rn.length) {
                        return compare(l, r);
                    }

                    int res = 0;
                    len = ln.length;
                    for (int i = 0; i < len; i++) {
                        // The empty first field appears when a name starts with a non-digit. Runs
                        // over 18 digits are skipped because they could overflow Long.parseLong,
                        // since 18 digits always fit in a long. In the example, index 1 compares 2
                        // with 10 and returns -1.
                        if (ln[i].isEmpty() || ln[i].length() > 18 || rn[i].length() > 18)
                            continue;

                        if (Long.parseLong(ln[i]) > Long.parseLong(rn[i]))
                            return 1;
                        else if (Long.parseLong(ln[i]) < Long.parseLong(rn[i]))
                            return -1;
                        else if (Long.parseLong(ln[i]) == Long.parseLong(rn[i]))
                            res = 0;
                    }
                    // 0 means every compared run was equal; runs skipped for length do not affect
                    // the order.
                    return res;
                } else {
                    return compare(l, r);
                }

            } else {
                int res = compare(l, r);
                return res;
            }
        }

        /**
         * Scans the common prefix until two characters differ. If either differing character has
         * no pinyin, ASCII a–z are folded to upper case and code values are subtracted. For
         * example, 'b' against 'A' gives 'B' − 'A' = 1, and a Latin letter sorts before a CJK
         * character.
         */
        private int compare(String l, String r) {
            final int compareLength = Math.min(l.length(), r.length());
            for (int i = 0; i < compareLength; ++i) {

                int leftCodePoint = l.charAt(i);
                int rightCodePoint = r.charAt(i);
                if (Character.isSupplementaryCodePoint(leftCodePoint)
                        || Character.isSupplementaryCodePoint(rightCodePoint)) {
                    ++i;
                }
                if (leftCodePoint != rightCodePoint) {

                    if (Character.isSupplementaryCodePoint(leftCodePoint)
                            || Character.isSupplementaryCodePoint(rightCodePoint)) {
                        return leftCodePoint - rightCodePoint;
                    } else {

                        String leftPy = toPinyin((char) leftCodePoint);
                        String rightPy = toPinyin((char) rightCodePoint);

                        if (leftPy.isEmpty() || rightPy.isEmpty()) {
                            if (leftCodePoint >= 'a' && leftCodePoint <= 'z')
                                leftCodePoint -= 0x20;
                            if (rightCodePoint >= 'a' && rightCodePoint <= 'z')
                                rightCodePoint -= 0x20;
                            return leftCodePoint - rightCodePoint;
                        }

                        // Characters with the same pinyin do not decide the order, so the scan
                        // moves on to the next position.
                        if (!leftPy.equals(rightPy)) {
                            return leftPy.compareTo(rightPy);
                        }
                    }
                }
            }
            // Reached when the common prefix does not decide, e.g. "ab" against "abc"; a
            // default-locale Collator then compares the whole strings.
            return Collator.getInstance(Locale.getDefault()).compare(l, r);
        }

    }

    /**
     * Returns the target of the first token whose type is 2, or "" when the lookup gives no such
     * token.
     */
    private static String toPinyin(char c) {

        HanziToPinyin hanziToPinyin = HanziToPinyin.getInstance();
        final List<HanziToPinyin.Token> tokens = hanziToPinyin.get(String.valueOf(c));

        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                switch (token.type) {
                    case 2: // pinyin token
                        return token.target;
                }
            }
        }

        return "";
    }

    /**
     * 获得播放速率索引
     */
    public static int getPlaySpeedIndex(VideoSession.PlaySpeed playSpeed) {

        int ret = 0;

        // X1, X2 and X4 map to 0, 1 and 2; any other value, including null, maps to 0.
        if (playSpeed == VideoSession.PlaySpeed.X1)
            ret = 0;
        else if (playSpeed == VideoSession.PlaySpeed.X2)
            ret = 1;
        else if (playSpeed == VideoSession.PlaySpeed.X4)
            ret = 2;

        return ret;
    }

    public static void moveFocusView(View cur) {
        // The root of cur must contain a FocusView with this id.
        final FocusView fView = (FocusView) cur.getRootView().findViewById(R.id.focus_view_fv);

        boolean isGetFocus = cur.requestFocus();

        // If cur does not take focus, nothing changes. If the focus view is on screen it is moved
        // to cur; otherwise cur only becomes its anchor.
        if (isGetFocus) {
            if (fView.isShown())
                fView.moveFocus(cur);
            else
                fView.setAnchorView(cur);
        }
    }

    public static void moveFocusView(View cur, FocusView.Type type) {
        // The tag is set before the move and replaces any tag cur already had.
        cur.setTag(type);
        moveFocusView(cur);
    }

    /**
     * 获取屏幕尺寸，Return :int[0] 高度, int[1] 宽度
     */
    @SuppressLint("NewApi")
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the full display, including system decoration areas.
        windowManager.getDefaultDisplay().getRealMetrics(dm);

        int w = dm.widthPixels;
        int h = dm.heightPixels;
        int[] size = new int[2];
        // Height comes first: a 1920×1080 landscape display returns {1080, 1920}.
        size[0] = h;
        size[1] = w;
        return size;
    }

    /**
     * 将 id 对应字符串中的“字幕”替换为“歌词”
     */
    public static String replaySubtitleWithLyrics(final Context ctx,
                                                  final int id) {
        String srtRes = ctx.getString(id);

        String subtitle = ctx.getString(R.string.subtitle);
        String lyric = ctx.getString(R.string.lyrics);

        // String.replace is a literal, not a regex, replacement of every occurrence of the
        // subtitle string.
        srtRes = srtRes.replace(subtitle, lyric);

        return srtRes;
    }

    /**
     * 将 res 中的“字幕”替换为“歌词”
     */
    public static String replaySubtitleWithLyrics(final Context ctx,
                                                  String res) {
        String subtitle = ctx.getString(R.string.subtitle);
        String lyric = ctx.getString(R.string.lyrics);

        // res must not be null.
        res = res.replace(subtitle, lyric);
        return res;
    }

    public static void startMenuAnimation(ViewGroup vg, int startID) {
        if (vg != null) {
            int childCount = vg.getChildCount();
            // Index i counts all children from startID, so hidden children are skipped but still
            // widen the offsets of later ones.
            for (int i = startID; i < childCount; i++) {
                View child = vg.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    AnimationSet as = new AnimationSet(true);
                    // Each visible child slides 99·(i+1) pixels in from the right while fading in,
                    // over 200 ms. Child 3 starts at 396 px with a 60 ms delay; child 0 gets an
                    // offset of −20 ms.
                    TranslateAnimation ta = new TranslateAnimation(99 * (i + 1), 0, 0, 0);
                    AlphaAnimation aa = new AlphaAnimation(0, 1);

                    as.addAnimation(aa);
                    as.addAnimation(ta);
                    as.setInterpolator(new AccelerateDecelerateInterpolator());
                    as.setDuration(200);
                    as.setStartOffset((i - 1) * 20);

                    child.startAnimation(as);
                }
            }
        }
    }

    public static void startMenuAnimation(ViewGroup vg) {
        startMenuAnimation(vg, 0);
    }

    public static void hideMenuAnimation(View v) {
    }

}
