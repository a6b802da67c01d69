/*
 * Builds the list to play from a launching intent and saves playback state back to the history
 * table. loadPlayLists reads history rows first. It then takes the video either from serialized
 * extras or from the intent's data URI, where the player type from Utils.getPlayerType decides how
 * the list is formed: the list from the extras, the sibling media files of a local file, or a
 * single item. Each list built here passes through restoreFromHistory so its items resume from
 * saved state, and the result becomes mNowPlaying. saveNowPlaying uses the DBManager created
 * during loading.
 */
package com.renmetor.videoplayer.playlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.renmetor.videoplayer.bean.VideoBean;
import com.renmetor.videoplayer.db.DBManager;
import com.renmetor.videoplayer.db.VideoSession;
import com.renmetor.videoplayer.utils.MimeUtils;
import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.utils.VideoLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayLists {

    private PlayList mNowPlaying;
    private DBManager mDBManager;
    private static PlayLists mInstance;
    private List<PlayList> mPlayLists = new ArrayList<>();
    private List<VideoBean> mHistoryList = new ArrayList<>();

    /**
     * Created lazily on the first call and shared afterwards; the lists it holds are replaced on
     * each load.
     */
    public static PlayLists getInstance() {
        if (mInstance == null) {
            mInstance = new PlayLists();
        }
        return mInstance;
    }

    /**
     * @param intent intent to load from, or null to use the activity's intent
     * @return result of play load
     */
    public boolean loadPlayLists(Context context, Intent intent) {

        VideoLogger.d(getClass(), "loadPlayLists in");

        // Cleared up front, so a load that returns false leaves mPlayLists empty while mNowPlaying
        // keeps its earlier value.
        mPlayLists = new ArrayList<>();

        if (intent == null) {
            // Falls back to the launching activity's intent; context must then be an Activity or
            // the cast throws.
            intent = ((Activity) context).getIntent();
        }
        if (intent == null) {
            return false;
        }

        mDBManager = new DBManager(context);
        // History is loaded before any list is built because restoreFromHistory matches against
        // mHistoryList.
        mHistoryList = mDBManager.queryHistory();
        VideoLogger.d(getClass(), "history size = " + mHistoryList.size());

        boolean seekable = intent.getBooleanExtra("seekable", true);

        String pkg = intent.getStringExtra("package");
        boolean autoLoadPlaylist = Utils.isAutoLoadPlayList(pkg);

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            List<VideoBean> playlistFromIntent = (List<VideoBean>)
                    bundle.getSerializable("videolist");
            VideoBean video = (VideoBean) bundle.getSerializable("videobean");

            if (video != null) {

                PlayList p_list = new PlayList();

                // The list sent in the extras is used only when it is present and the sender's
                // package allows auto-loading. Otherwise the list holds just the given video.
                if (playlistFromIntent == null
                        || !autoLoadPlaylist) {
                    playlistFromIntent = new ArrayList<VideoBean>();
                    playlistFromIntent.add(video);
                }

                restoreFromHistory(playlistFromIntent);
                p_list.setPlayList(playlistFromIntent);
                p_list.setNowPlaying(video);
                p_list.setSeekable(seekable);
                // setNowPlaying appends the video if the list lacks it, so the cursor item is not
                // null here, and it gets the current time as its date.
                VideoBean temp = p_list.getNowPlaying();
                temp.date = System.currentTimeMillis();

                mNowPlaying = p_list;
                mPlayLists.add(mNowPlaying);
                return true;
            }
        }

        String path = intent.getDataString();
        VideoLogger.d(getClass(), "path = " + path);
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        File file;
        VideoSession.PlayerType type = Utils.getPlayerType(path);
        switch (type) {
            case FILE:
                path = Uri.decode(path);
                if (path.startsWith("file://")) {
                    path = path.substring(7, path.length());
                }
                file = new File(path);
                if (!file.isFile() || !file.exists()) {
                    return false;
                }
                break;
            case CONTENT_MEDIA:
                // From here on, path holds what DBManager resolves from the content URI, and the
                // folder scan below uses it.
                path = mDBManager.queryFilePathFromUri(intent.getData());
                break;
            case CONTENT:
                try {
                    // only checks that the content can be opened
                    InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            VideoLogger.w(getClass(), "IOException", e);
                        }
                    }
                } catch (FileNotFoundException e) {
                    VideoLogger.w(getClass(), "FileNotFoundException", e);
                    return false;
                }
                break;
            case HTTP:

                List<VideoBean> playlistDMR = new ArrayList<>();
                VideoBean video = new VideoBean();
                // The stored path is the decoded URI, while the file name is taken from the raw
                // string.
                video.path = Uri.decode(path);
                video.date = System.currentTimeMillis();
                video.filename = Utils.getFileName(path);
                playlistDMR.add(video);
                restoreFromHistory(playlistDMR);

                PlayList p_list = new PlayList();
                p_list.setPlayList(playlistDMR);
                p_list.setNowPlaying(video);
                p_list.setSeekable(seekable);

                mNowPlaying = p_list;
                mPlayLists.add(mNowPlaying);
                // This branch returns before the player type is set, so this list keeps a null
                // type.
                return true;
            default:
                VideoLogger.w(getClass(), "no support to play: " + path);
                return false;
        }

        List<VideoBean> playlistFromDB = mDBManager.queryPlaylist();
        VideoLogger.d(getClass(), "playlist size = " + playlistFromDB.size());

        switch (type) {
            case FILE:
            case CONTENT_MEDIA:

                // Without auto-loading, a local file plays as a one-item list with no folder scan
                // or sort.
                if (autoLoadPlaylist) {
                    mNowPlaying = getNowPlayingFromFolder(path, playlistFromDB);
                } else {
                    List<VideoBean> tempPlayList = new ArrayList<VideoBean>();

                    VideoBean vb = new VideoBean();
                    vb.path = path;
                    vb.date = System.currentTimeMillis();
                    vb.filename = Utils.getFileName(path);

                    tempPlayList.add(vb);
                    restoreFromHistory(tempPlayList);

                    PlayList p = new PlayList();
                    p.setPlayList(tempPlayList);
                    p.setNowPlaying(vb);

                    mNowPlaying = p;

                }

                break;

            case CONTENT:
                mNowPlaying = getNowPlayingFromContent(path, playlistFromDB);
                break;

            // it is http protocol, I do nothing with it.
            case HTTP:
            default:
                return false;

        }

        // The player type and seekable flag are applied to whichever list the switch built, and
        // that list becomes the only entry in mPlayLists.
        mNowPlaying.setPlayerType(type);
        mNowPlaying.setSeekable(seekable);
        mPlayLists = new ArrayList<>();
        mPlayLists.add(mNowPlaying);

        VideoLogger.d(getClass(), "loadPlayLists out");

        return true;
    }

    public PlayList getNowPlaying() {
        return mNowPlaying;
    }

    private PlayList getNowPlayingFromFolder(String filename, List<VideoBean> playlistFromDB) {

        List<VideoBean> playlist = new ArrayList<>();
        File file = new File(filename);
        File videoFolder = file.getParentFile();
        VideoBean nowPlaying = null;

        // The current file's top-level MIME type filters the folder. If its extension maps to a
        // type such as video/mp4, only siblings whose type starts with video are kept; with no
        // mapping, the filter is video.
        String fileType = Utils.getFileNameExtension(filename);
        String type = MimeUtils.guessMimeTypeFromExtension(fileType);
        String mimeType = "video";
        if (!TextUtils.isEmpty(type)) {
            mimeType = type.split("/")[0];
        }

        // A missing parent or an unreadable folder gives an empty scan, leaving only the fallback
        // item added below.
        File[] files = videoFolder != null ? videoFolder.listFiles() : null;
        for (File temp : files != null ? files : new File[0]) {
            String name = temp.getAbsolutePath();

            if (temp.isDirectory()) {
                continue;
            }

            String suffix = Utils.getFileNameExtension(name);
            // Directories, files without an extension and files whose extension has no MIME type
            // are skipped.
            if (TextUtils.isEmpty(suffix)) {
                continue;
            }
            String t = MimeUtils.guessMimeTypeFromExtension(suffix);
            VideoLogger.d(getClass(), "suffix: " + suffix + " type: " + t);
            if (TextUtils.isEmpty(t) || !t.startsWith(mimeType)) {
                continue;
            }

            VideoBean vb = new VideoBean();
            vb.path = name;
            vb.date = System.currentTimeMillis();
            vb.filename = Utils.getFileName(name);
            playlist.add(vb);
            // The scanned bean whose path equals the requested one, ignoring case, becomes the
            // item to play, so the file is not added twice.
            if (filename.equalsIgnoreCase(name)) {
                nowPlaying = vb;
            }
        }

        // When the scan did not include the requested file, it is appended so the list holds it.
        if (nowPlaying == null) {
            VideoBean vb = new VideoBean();
            vb.path = filename;
            vb.date = System.currentTimeMillis();
            vb.filename = Utils.getFileName(filename);

            nowPlaying = vb;
            playlist.add(vb);
        }


        restoreFromHistory(playlist);
        // Sorted in place before the list is built, so buildNowPlaying places the cursor on the
        // item's sorted index.
        sortPlayList(playlist);

        return buildNowPlaying(nowPlaying, playlist);

    }

    private PlayList getNowPlayingFromContent(String temp,
                                              List<VideoBean> playlistFromDB) {
        List<VideoBean> playlist = new ArrayList<>();
        // Content URIs get a single-item list, and no file name is set on the bean.
        VideoBean nowPlayingVideo = new VideoBean();
        nowPlayingVideo.path = temp;
        nowPlayingVideo.date = System.currentTimeMillis();
        playlist.add(nowPlayingVideo);
        restoreFromHistory(playlist);


        return buildNowPlaying(nowPlayingVideo, playlist);
    }

    private void sortPlayList(final List<VideoBean> list) {
        // Any exception from the sort is logged and swallowed, and the list keeps the folder's
        // order in that case.
        Utils.ComparatorFileSort comparator = new Utils.ComparatorFileSort();
        try {
            Collections.sort(list, comparator);
        } catch (Exception e) {
            VideoLogger.w(PlayLists.class, "Sort playlist failed! ", e);
        }
    }

    /**
     * Gives each item what its history row kept, matched by path: the row id, so that saving
     * updates that row, where it stopped, its duration, subtitle, subtitle delay and audio track.
     */
    private void restoreFromHistory(List<VideoBean> playlist) {
        for (VideoBean video : playlist) {
            for (VideoBean history : mHistoryList) {
                if (history.path != null && history.path.equals(video.path)) {
                    video.id = history.id;
                    video.position = history.position;
                    video.duration = history.duration;
                    video.subtitle = history.subtitle;
                    video.subtitleDelay = history.subtitleDelay;
                    video.audioTrack = history.audioTrack;
                    // The first history row with the same path wins, and later rows for that path
                    // are ignored. Items whose path is absent from history keep their own values.
                    break;
                }
            }
        }
    }

    private PlayList buildNowPlaying(VideoBean nowPlayingVideo,
                                     List<VideoBean> playlist) {

        PlayList p = new PlayList();

        p.setPlayList(playlist);
        // Called after setPlayList, as PlayList requires, so the cursor lands on the item's index
        // in the list as passed.
        p.setNowPlaying(nowPlayingVideo);

        return p;
    }

    public void saveNowPlaying(VideoBean nowPlaying) {
        if (nowPlaying == null)
            return;
        // Only the four known player types are saved; an UNKNOWN type writes nothing. mDBManager
        // is created in loadPlayLists, so a load must have run first.
        VideoSession.PlayerType type = Utils.getPlayerType(nowPlaying.path);
        switch (type) {
            case FILE:
            case CONTENT_MEDIA:
            case CONTENT:
            case HTTP:
                mDBManager.updateHistory(nowPlaying);
                VideoLogger.d(getClass(), "save position: " + nowPlaying.position);
                break;
            default:
                break;
        }
    }

}
