/*
 * Builds framed thumbnails of local images on a background thread and returns them on the thread
 * that created the loader. loadImage wraps each request in a LoadTask and queues it on a single
 * worker thread shared by every instance, so loads run one at a time in request order. The task
 * checks the static soft-reference cache first. On a miss it decodes a downsampled bitmap, crops
 * it, and draws it inside the nine-patch photo mask on a padded canvas. It then caches the result
 * and posts it, or an error, to the listener through the Handler.
 */
package com.renmetor.filemanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.renmetor.filemanager.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LocalImageLoader {
	
	/**
	 * The queue is unbounded, so with a core and maximum size of 1 the pool never adds threads;
	 * extra tasks wait here in FIFO order.
	 */
	private static LinkedBlockingQueue<Runnable> mLoadList = new LinkedBlockingQueue<Runnable>();
	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, mLoadList);
	/**
	 * Key is path, width and height concatenated, e.g. "/a.jpg" at 120x90 gives "/a.jpg12090";
	 * detail-mode images add a "detail:" prefix to the path.
	 * Soft references let the collector drop bitmaps, so a hit is never guaranteed.
	 */
	private static HashMap<String, SoftReference<Bitmap>> mImageIcons = new HashMap<String, SoftReference<Bitmap>>(25);

	/**
	 * The Handler binds to the looper of the thread that runs the constructor, so listener
	 * callbacks run on that thread. That thread must have a Looper.
	 */
	private final Handler handler = new Handler();
	private NinePatchDrawable mNineDrawable;
	/**
	 * Total padding in pixels, split evenly on both sides of the image. The constructor replaces
	 * the default with the image_frame_padding dimension.
	 */
	private int mSub = 10;
	private int mCoverWidth;
    private int mCoverHeight;
    private int mCoverRoundAngleRadius;
    private Paint mPaint;
	
    public interface OnImageLoadListener {
		public void onImageLoad(String path, Bitmap bitmap);
		/**
		 * This class always passes -1 as the error code.
		 */
		public void onError(int errorCode);
	}

	public LocalImageLoader(Context cx) {
		mNineDrawable = (NinePatchDrawable) cx.getResources().getDrawable(R.drawable.ic_filemanager_photo_mask);
		mSub = (int) cx.getResources().getDimension(R.dimen.image_frame_padding);
		mCoverWidth = (int) cx.getResources().getDimension(R.dimen.cover_width);
		mCoverHeight = (int) cx.getResources().getDimension(R.dimen.cover_height);
		mCoverRoundAngleRadius = (int) cx.getResources().getDimension(R.dimen.cover_round_angle_radius);
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
	}

	/**
	 * Returns immediately. The listener is called later on the Handler's thread, and only if
	 * loading produced a bitmap or threw.
	 */
	public void loadImage(final String path, OnImageLoadListener listener, final int w, final int h, final boolean detail) {
		LoadTask task = new LoadTask(path, listener, w, h, detail);
		threadPool.execute(task);
	}

	private void loadVideoThumbnail(final String path, final OnImageLoadListener mListener, final int w, final int h) {
		Bitmap bitmap = getBitmapFromCache(path, w, h);
		if (bitmap == null) {
			
			try {
				bitmap = getVideoThumbnail(path, w, h, Images.Thumbnails.MINI_KIND);
				if (bitmap != null) {
					// Video thumbnails use the path with no "detail:" prefix, so they share key
					// space with non-detail images of the same size.
					mImageIcons.put(path + w + h, new SoftReference<Bitmap>(bitmap));
				}
			} catch (Exception e) {
				bitmap = null;
				handler.post(new Runnable() {

					public void run() {
						mListener.onError(-1);
					}
				});
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			final Bitmap result = bitmap;
			handler.post(new Runnable() {

				public void run() {
					mListener.onImageLoad(path, result);
				}
			});
		}
	}

	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);

		// Center-crops the frame to exactly width by height and recycles the full-size frame.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		return bitmap;

	}

	private Bitmap getBitmapFromCache(String path, int w, int h) {
		Bitmap result = null;
		// A reference the collector has cleared returns null just like a missing entry, so the
		// caller reloads from disk.
		final SoftReference<Bitmap> softRef = mImageIcons.get(path + w + h);
		Bitmap bitmap = null;
		if (softRef != null) {
			bitmap = softRef.get();
		}
		if (bitmap != null) {
			result = bitmap;
		}
		return result;
	}

	private void loadImageSync(final String path,
			final OnImageLoadListener mListener, final int w, final int h,
			final boolean detail) {
		// The prefix keeps a detail-mode bitmap and a grid bitmap of the same path and size in
		// separate cache slots.
		final String keyPath = detail ? "detail:" + path : path;
		Bitmap bitmap = getBitmapFromCache(keyPath, w, h);
		if (bitmap == null) {
			try {
				bitmap = loadImageFromPath(path, w, h, detail);
				if (bitmap != null) {
					mImageIcons.put(keyPath + w + h, new SoftReference<Bitmap>(bitmap));
				}
			} catch (IOException e) {
				bitmap = null;
				handler.post(new Runnable() {

					public void run() {
						mListener.onError(-1);
					}
				});
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			final Bitmap result = bitmap;
			// Delivery is posted so the listener runs on the Handler's thread, not the worker
			// thread.
			handler.post(new Runnable() {

				public void run() {
					mListener.onImageLoad(path, result);
				}
			});
		}
	}

	private Bitmap loadImageFromPath(String path, int width, int height,
			boolean detail) throws IOException {
		Bitmap bitmap = null;
		try {
			File file = new File(path);
			if (file.exists()) {
				Options options = new Options();	
				// The bounds-only pass fills outWidth and outHeight without allocating pixels.
				options.inJustDecodeBounds = true;
				
				BitmapFactory.decodeFile(path, options);
				
				options.inJustDecodeBounds = false;
				
				int h = options.outHeight;
				int w = options.outWidth;
				// Integer ratios of source size to target size, so width and height must be
				// non-zero. For a 4000x3000 file at 200x150, both ratios are 20, so be is 20,
				// which is at least 10 and becomes 60. An 800x600 file gives 4, which is raised to
				// 5.
				int beWidth = w/width;
				int beHeight = h/height;
				int be = 0;
				if(beWidth < beHeight){
					be = beWidth;
				}else{
					be = beHeight;
				}
				if (be < 5) {
					be = 5;
				}
				else if(be >= 10) {
					be = be*3;
				}
				Log.v("LocalImageLoader", "Sample : " + be);
				options.inSampleSize = be;
				
				// Grid example with mSub 10: a 1000x800 image into 200x150 scales by 190/1000 =
				// 0.19, giving a height of 152. That is clamped to 140, so the image becomes
				// 190x140 on a 200x150 canvas.
				if (!detail) {
					if (w > width - mSub) {
						double sub = (double) (width - mSub) / (double) w;
						int heightl = (int) (h * sub);
						if (heightl > height - mSub) {
							heightl = height - mSub;
						}
						w = width - mSub;
						h = heightl;
					} else {
						// small images keep their own width, the frame shrinks to fit
						width = w + mSub;
						if (h > height - mSub) {
							h = height - mSub;
						}
					}
				} else {
					// Detail mode always scales to the frame's inner width, enlarging small images
					// too, then clamps the height the same way.
					double sub = (double) (width - mSub) / (double) w;
					h = (int) (h * sub);
					w = width - mSub;

					if (h > height - mSub) {
						h = height - mSub;
					}
				}
				// Rejects non-positive sizes, such as when the bounds pass could not read the
				// file, before createBitmap is given them.
				if (w <= 0 || h <= 0) {
					return null;
				}
				// The canvas is mSub larger than the image on each axis, leaving a border of
				// mSub/2 on every side for the mask.
				Bitmap newBitmap = Bitmap.createBitmap(width, h + mSub, Config.ARGB_8888);
				Canvas canvas = new Canvas();
				canvas.setBitmap(newBitmap); 

				bitmap = BitmapFactory.decodeFile(path, options);
				// Crops the sampled decode to exactly w by h and recycles the decoded bitmap.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, mSub / 2, mSub / 2, null);
					// The mask is drawn after the photo, so it overlays the photo's edges.
					mNineDrawable.setBounds(0, 0, width, h + mSub);
					mNineDrawable.draw(canvas);
					// Only the composed newBitmap is returned and cached; the intermediate copy is
					// freed here.
					bitmap.recycle();
					return newBitmap;
				}
			}
		} catch (OutOfMemoryError ex) {
			Log.v("LocalImageLoader", "OutOfMemoryError");
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Being an inner class, the task uses the Handler, mask and padding of the loader that queued
	 * it.
	 */
	private class LoadTask implements Runnable {

		private OnImageLoadListener mListener;
		public boolean isVideo = false;
		private String mPath;
		private int mWidth, mHeight;
		private boolean mDetail;

		public LoadTask(String path, OnImageLoadListener listener, int w, int h, boolean detail) {
			mListener = listener;
			mPath = path;
			mWidth = w;
			mHeight = h;
			mDetail = detail;
		}

		public void run() {
			// Tasks created by loadImage start with isVideo false and take the image path.
			if (isVideo) {
				loadVideoThumbnail(mPath, mListener, mWidth, mHeight);
			} else {
				loadImageSync(mPath, mListener, mWidth, mHeight, mDetail);
			}
		}

	}
}
