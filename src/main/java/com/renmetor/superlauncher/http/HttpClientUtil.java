/*
 * Each call builds a new DefaultHttpClient from a fresh BasicHttpParams that holds only these
 * three settings.
 */
package com.renmetor.superlauncher.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * An HTTP client with the given connect and read timeouts (ms) and socket buffer size.
 */
public class HttpClientUtil {

    @SuppressWarnings("deprecation")
    public static HttpClient getHttpClient(int connectTimeout, int soTimeout, int bufferSize) {
        HttpParams params = new BasicHttpParams();
        // Both timeouts are in milliseconds, and a value of 0 means wait with no limit.
        HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        HttpConnectionParams.setSoTimeout(params, soTimeout);
        HttpConnectionParams.setSocketBufferSize(params, bufferSize);
        return new DefaultHttpClient(params);
    }
}
