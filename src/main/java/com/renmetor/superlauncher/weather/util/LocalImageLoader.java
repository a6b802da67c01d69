/*
 * Decodes drawable resources into BitmapDrawables and keeps the five most recently used, keyed by
 * resource id. They sit behind soft references, so the garbage collector can still reclaim the
 * bitmaps under memory pressure.
 */
package com.renmetor.superlauncher.weather.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.lang.ref.SoftReference;

public class LocalImageLoader {

    private static LocalImageLoader mInstance = null;

    private LruCache<Integer, SoftReference<BitmapDrawable>> mImages;

    public static LocalImageLoader getInstance() {
        if (mInstance == null) {
            mInstance = new LocalImageLoader();
        }

        return mInstance;
    }

    public LocalImageLoader() {
        // The capacity of 5 counts entries, since sizeOf is not overridden; each direct
        // construction gets its own cache, apart from getInstance's.
        mImages = new LruCache<Integer, SoftReference<BitmapDrawable>>(5);
    }

    /**
     * A hit returns the cached drawable whatever option is passed, so a resource first loaded
     * subsampled stays subsampled until it is evicted.
     */
    public BitmapDrawable loadImageSync(Context ctx, int resid, boolean option) {

        BitmapDrawable bm = getBitmapFromCache(resid); // 是否有缓存
        if (bm == null) {
            bm = loadImageFromRes(ctx, resid, option); // 加载本地
            if (bm != null) {
                mImages.put(resid, new SoftReference<BitmapDrawable>(bm)); // 放如缓冲
            }
        }
        return bm;
    }

    private BitmapDrawable getBitmapFromCache(int resid) {
        BitmapDrawable d = null;

        SoftReference<BitmapDrawable> r = mImages.get(resid);
        // A cleared soft reference counts as a miss, so the image is decoded again and the entry
        // replaced.
        if (r != null && r.get() != null) {
            d = r.get();
        }

        return d;
    }

    private BitmapDrawable loadImageFromRes(Context ctx, int resid, boolean option) {
        Resources res = ctx.getResources();
        Bitmap bm;
        if(option){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // A sample size of 3 decodes a smaller bitmap than the resource, saving memory.
            options.inSampleSize = 3;
            bm = BitmapFactory.decodeResource(res, resid, options);
        }else{
            bm = BitmapFactory.decodeResource(res, resid);
        }
        BitmapDrawable bd = new BitmapDrawable(res, bm);
        return bd;
    }

}
