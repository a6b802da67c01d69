/*
 * A single shared instance runs each request on a pool of three threads. Each run opens the URL,
 * requires HTTP 200 and reads the whole body. It then parses the body with Gson as ResponseObject
 * of the request's type and stores the result in request.response. The outcome is posted to the
 * main looper, so listeners run on the main thread and can read getResponseObject() there. Any
 * exception along the way becomes a failure message instead of a crash.
 */
package com.letv.tvos.appstore.ranklistsdk.application.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the store API's requests off the main thread and reads their JSON replies; the listener
 * hears the outcome on the main thread.
 */
public class HttpRequestManager {

    private static HttpRequestManager sInstance;

    /**
     * At most three requests run at once, and later ones wait in the queue.
     */
    private final ExecutorService mPool = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized HttpRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new HttpRequestManager();
        }
        return sInstance;
    }

    public <T> void start(final IRequest<T> request, final OnNetworkCompleteListener<T> listener) {
        // The request keeps the listener that is passed here, which replaces any listener set on
        // it earlier.
        request.listener = listener;
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                String failure = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(request.url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Every status except 200 fails, including redirects and 204.
                    if (conn.getResponseCode() != 200) {
                        throw new java.io.IOException("HTTP " + conn.getResponseCode());
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    try {
                        while ((n = in.read(buf)) != -1) {
                            body.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    // For a rank-list request, request.type is List<RankListModel>, so the body is
                    // parsed as ResponseObject<List<RankListModel>>.
                    request.response = new Gson().fromJson(body.toString("UTF-8"),
                            TypeToken.getParameterized(ResponseObject.class, request.type).getType());
                    // Gson returns null for an empty body, and that case is reported as a failure.
                    if (request.response == null) {
                        throw new java.io.IOException("empty reply");
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null", so
                    // failure stays non-null and the success test below still holds.
                    failure = String.valueOf(e.getMessage());
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // A final copy is needed because the main-thread runnable must capture it.
                final String message = failure;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (message == null) {
                            // On success the message is always the empty string; the data is in
                            // request.response.
                            listener.onNetworkCompleteSuccess(request, "");
                        } else {
                            listener.onNetworkCompleteFailed(request, message);
                        }
                    }
                });
            }
        });
    }
}
