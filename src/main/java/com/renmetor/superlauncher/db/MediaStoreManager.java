/*
 * Runs the same title filter on the external video table and then on the audio table. Both lists
 * go into one LocalSearchResult, videos first. Each hit keeps its title and file path and is
 * marked as local.
 */
package com.renmetor.superlauncher.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renmetor.superlauncher.model.SearchResult;
import com.renmetor.superlauncher.search.LocalSearchResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the videos and songs on this device whose title holds the search key.
 */
public class MediaStoreManager {

    private static MediaStoreManager sInstance;

    public static synchronized MediaStoreManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediaStoreManager();
        }
        return sInstance;
    }

    public LocalSearchResult searchVideoAndAudio(ContentResolver resolver, String key) {
        LocalSearchResult result = new LocalSearchResult();
        result.addToDataList(search(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, key));
        result.addToDataList(search(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, key));
        return result;
    }

    private List<SearchResult.Data> search(ContentResolver resolver, Uri uri, String key) {
        List<SearchResult.Data> list = new ArrayList<SearchResult.Data>();
        String[] columns = {MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA};
        // The key is wrapped in % and passed as a bound argument, so "news" matches any title that
        // contains it. A % or _ inside the key still acts as a wildcard.
        Cursor c = resolver.query(uri, columns, MediaStore.MediaColumns.TITLE + " LIKE ?",
                new String[]{"%" + key + "%"}, null);
        // A null cursor gives an empty list, so that media table adds nothing to the result.
        if (c == null) {
            return list;
        }
        SearchResult holder = new SearchResult();
        while (c.moveToNext()) {
            // Data is an inner class, so every instance needs an enclosing SearchResult. One
            // holder serves all the rows.
            SearchResult.Data data = holder.new Data();
            data.name = c.getString(0);
            data.path = c.getString(1);
            data.is_local = true;
            list.add(data);
        }
        c.close();
        return list;
    }
}
