/*
 * Loads an image on a new thread for each setUrl call, decodes it, optionally reshapes it with the
 * processor, and posts it to the main thread. The result is shown only if the URL is still the
 * latest one requested, so a reused view never shows a stale picture. The placeholder resource
 * stays when the download or decoding fails.
 */
package com.letv.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.letv.tvos.appstore.ranklistsdk.application.parser.RoundCornerBitmapProcessor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * An image loaded from a URL off the main thread, shaped by its processor; a resource shows
 * until it has come, and stays when it can't be had.
 */
public class AsyncImageView extends ImageView {

    /**
     * One main-thread handler is shared by every instance.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RoundCornerBitmapProcessor mProcessor;
    private boolean mForceToPng;
    /**
     * The latest URL asked for; it is compared on the main thread when each load finishes.
     */
    private String mUrl;

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBitmapProcessor(RoundCornerBitmapProcessor processor) {
        mProcessor = processor;
    }

    /** Keeps the decoded picture with its transparency (ARGB), as a PNG would. */
    public void setForceToPng(boolean forceToPng) {
        mForceToPng = forceToPng;
    }

    public void setUrl(String url) {
        setUrl(url, 0);
    }

    public void setUrl(final String url, int defaultResource) {
        mUrl = url;
        // 0 means no placeholder, so the current image stays until the new one arrives.
        if (defaultResource != 0) {
            setImageResource(defaultResource);
        }
        // mUrl is updated even for null or empty, so any earlier load still running is discarded
        // when it finishes.
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    try {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            data.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 uses 2 bytes per pixel instead of 4 but has no alpha channel.
                    options.inPreferredConfig = mForceToPng ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                    // Returns null for data that is not an image, and then nothing changes on
                    // screen.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data.toByteArray(), 0, data.size(), options);
                    if (bitmap != null && mProcessor != null) {
                        bitmap = mProcessor.process(bitmap);
                    }
                    final Bitmap shown = bitmap;
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            // If setUrl(A) is followed by setUrl(B) and A arrives last, A's bitmap
                            // is dropped because mUrl is B.
                            if (shown != null && url.equals(mUrl)) {
                                setImageBitmap(shown);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Failures are only logged, and the placeholder stays in place.
                    android.util.Log.w("AsyncImageView", "no image at " + url, e);
                }
            }
        }).start();
    }
}
