/*
 * Supplies cover bitmaps for history entries. When the device resource says thumbnails are
 * unsupported, a fixed audio or video cover is chosen at once from the file extension. Otherwise a
 * video thumbnail is made on one background thread, rounded, scaled to 200x158, cached by path as
 * a soft reference, and passed to the caller's CallBack through the handler. setRunnable(true)
 * creates the executor, so it must be called before loadBitmap queues work and again after
 * shutdownThreads.
 */
package com.renmetor.filemanager.ui.media.videohistory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.letv.util.MimeUtils;
import com.renmetor.filemanager.R;

import org.apache.commons.net.io.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AsyncBitmapLoader {

    private Handler mHandler;
    /**
     * Maps each path to its thumbnail. A key mapped to null means a load is queued or was
     * abandoned. A cleared soft reference makes loadBitmap load the path again.
     */
    private Map<String, SoftReference<Bitmap>> mBitmapCache;
    private Context mContext;
    private Bitmap mAudioCover;
    private Bitmap mVideoCover;
    private int mCoverWidth;
    private int mCoverHeight;
    private int mCoverRoundAngleRadius;
    private Paint mPaint;
    /**
     * Each queued task reads this before loading; when false, pending tasks finish without doing
     * anything.
     */
    private boolean isRunning = true;
    /**
     * Static, so every instance shares it, and each setRunnable(true) replaces it.
     */
    private static LinkedBlockingQueue<Runnable> mLoadList;
    private ThreadPoolExecutor mThreadPool;
    

    /**
     * Holds the loader weakly so queued messages do not keep it alive. Callbacks run on the thread
     * whose Looper this Handler was bound to when the loader was constructed.
     */
    private static class MyHandler extends Handler {
        WeakReference<AsyncBitmapLoader> mLoader;
        MyHandler(AsyncBitmapLoader loader) {
            mLoader = new WeakReference<AsyncBitmapLoader>(loader);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the loader has been collected, the message is dropped and no callback runs.
            AsyncBitmapLoader loader = mLoader.get();
            Log.d("AsyncBitmapLoader", "handleMessage");
            if (loader != null) {
                MessageContent content = (MessageContent) msg.obj;
                String data = content.data;
                Bitmap bitmap = content.bitmap;
                content.callBack.loadBitmap(bitmap, data);
            }
        } 
        
    }
    
    /**
     * Decodes both fallback covers once and reads the cover size and corner radius that
     * createRoundedCornerBitmap uses for scaling.
     */
    public AsyncBitmapLoader(Context context) {
        mContext = context;
        mBitmapCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        mHandler = new MyHandler(this);
        InputStream is = context.getResources().openRawResource(R.drawable.ic_history_cover_audio);
        mAudioCover = BitmapFactory.decodeStream(is);
        Util.closeQuietly(is);
        is = context.getResources().openRawResource(R.drawable.ic_history_cover_video);
        mVideoCover = BitmapFactory.decodeStream(is);
        Util.closeQuietly(is);
        mCoverWidth = (int) context.getResources().getDimension(R.dimen.cover_width);
        mCoverHeight = (int) context.getResources().getDimension(R.dimen.cover_height);
        mCoverRoundAngleRadius = (int) context.getResources().getDimension(R.dimen.cover_round_angle_radius);
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
    }

    /**
     * Enabling removes the null in-flight markers, so paths whose loads were dropped can be
     * requested again. It then builds a pool with exactly one thread, so tasks run one at a time
     * in queue order.
     */
    public void setRunnable(boolean able) {
        isRunning = able;
        if (able) {
            mBitmapCache.values().removeAll(Collections.singleton(null));
            mLoadList = new LinkedBlockingQueue<Runnable>();
            mThreadPool = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, mLoadList);
        }
    }
    
    /**
     * Returns a bitmap at once on a cache hit or in extension mode. Otherwise it returns null and
     * the result arrives later through callBack. A second request for a path that is still pending
     * returns null and queues nothing, so only the first caller is called back.
     */
    public Bitmap loadBitmap(final HistoryChild child, final CallBack callBack) {
        Bitmap bitmap = null;
        // This branch runs synchronously, never calls callBack, and yields null for files that are
        // neither audio nor video.
        if (ProductUtil.isBadSupportThumbnail(mContext)) {
            bitmap = getCoverFromExtension(child);
        } else {
            final String data = child.getPath();
            if (mBitmapCache.containsKey(data)) {
                SoftReference<Bitmap> reference = mBitmapCache.get(data);
                if (reference == null) {
                    return null;
                }
                // A cleared reference falls through, and the path is loaded again.
                bitmap = reference.get();
                if (bitmap != null) {
                    return bitmap;
                }
            }
            // a null entry marks the path as already being loaded
            mBitmapCache.put(data, null);
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("AsyncBitmapLoader", "mThreadPool.execute");
                    // A stopped loader leaves the null marker in place until the next
                    // setRunnable(true).
                    if (isRunning && child != null) {
                        Log.d("AsyncBitmapLoader", "mThreadPool.execute run");
                        Bitmap bm = loadBitmap(child);
                        // The cache is filled before the message is posted, so a view rebound from
                        // the callback hits the cache.
                        mBitmapCache.put(data, new SoftReference<Bitmap>(bm));
                        MessageContent content = new MessageContent();
                        content.data = data;
                        content.bitmap = bm;
                        content.callBack = callBack;
                        Message msg = mHandler.obtainMessage(0, content);
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }
        return bitmap;
    }
    
    public interface CallBack {
        void loadBitmap(Bitmap bitmap, String data);
    }
    
    private final class MessageContent {
        Bitmap bitmap;
        CallBack callBack;
        String data;
    }
    
    /**
     * Interrupts the running task and discards queued ones; the pool cannot be reused afterwards.
     */
    public void shutdownThreads() {
        Log.d("AsyncBitmapLoader", "shutdownThreads");
        mThreadPool.shutdownNow();
    }
    
    private Bitmap captureThumbnail(HistoryChild child) {
        Bitmap bitmap = null;
        if (child.getType() != 1) {
        }
        try {
            long position = child.getPosition();
            long pos = position * 1000;
            // Retries while the call returns null. pos starts at position×1000 and drops by
            // 10,000,000 per try, so position 25,000 gives attempts at 25M, 15M, 5M and 0, then
            // stops. Position 0 gives a single try.
            while (bitmap == null) {
                Log.d("AsyncBitmapLoader", "captureThumbnail");
                bitmap = ThumbnailUtils.createVideoThumbnail(child.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                if (pos == 0) {
                    break;
                }
                pos = pos - 10000000;
                if (pos < 0) {
                   pos = 0; 
                }
            }
        } catch (Exception e) {
            Log.w("AsyncBitmapLoader", "get thumbnail failed: " + child.getPath() + "\n"
                    + e.getMessage());
        }
        // The fallback cover is returned as is, without rounding.
        if (bitmap == null) {
            bitmap = mVideoCover;
        } else {
            bitmap = createRoundedCornerBitmap(bitmap);
        }
        return bitmap;
    }
        
    /**
     * Maps the text after the last dot to a MIME type and picks the audio or video cover from it.
     * Returns null when there is no dot or the type is neither audio nor video.
     */
    private Bitmap getCoverFromExtension(HistoryChild child) {
        Bitmap bm = null;
        String path = child.getPath();
        if (path != null) {
            int index = path.lastIndexOf(".");
            if (index >= 0) {
                String ext = path.substring(index + 1).toLowerCase(Locale.getDefault());
                String type = MimeUtils.guessMimeTypeFromExtension(ext);
                Log.d("AsyncBitmapLoader", "path: " + path + " type: " + type);
                if (!TextUtils.isEmpty(type)) {
                    if (type.startsWith("audio/")) {
                        bm = mAudioCover;
                    } else if (type.startsWith("video/")) {
                        bm = mVideoCover;
                    }
                }
            }
        }
        return bm;
    }
    
    /**
     * Every result is stretched to 200x158, whatever the source aspect ratio.
     */
    private Bitmap loadBitmap(HistoryChild child){
        return zoomImage(captureThumbnail(child), 200, 158);
    }

    /**
     * Scales each axis on its own, so a 400x316 source gives factors 0.5 and 0.5, while 400x400
     * gives 0.5 and 0.395 and is distorted.
     */
    public static Bitmap zoomImage(Bitmap bgimage, int newWidth,
            int newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }

    /**
     * Re-encodes as JPEG, then decodes at a quarter of the width and height (inSampleSize 4). It
     * then draws an opaque rounded rectangle and paints the image over it with SRC_IN, so only the
     * pixels inside the rectangle remain.
     */
    private Bitmap createRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = null;
        if (bitmap == null) {
            return output;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream is = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 4;
        Bitmap map = BitmapFactory.decodeStream(is, null, options);
        output = Bitmap.createBitmap(map.getWidth(),
                map.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Rect rect = new Rect(0,0, map.getWidth(), map.getHeight());
        final RectF rectF = new RectF(rect);

        // mPaint is shared and keeps SRC_IN from the previous call, so it is reset before the mask
        // is drawn.
        mPaint.setXfermode(null);
        // Scales the corner radius to this bitmap's size. Radius 8, cover width 200 and bitmap
        // width 100 give rx 4.
        int rx = mCoverRoundAngleRadius * map.getWidth() / mCoverWidth;
        int ry = mCoverRoundAngleRadius * map.getHeight() / mCoverHeight;
        canvas.drawRoundRect(rectF, rx, ry, mPaint);

        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(map, rect, rect, mPaint);
        return output;
    }

}
