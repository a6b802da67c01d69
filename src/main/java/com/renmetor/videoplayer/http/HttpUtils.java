/*
 * Builds Apache HttpClient instances with 15-second connect and read timeouts. Sends either a GET
 * with optional headers or a POST with UTF-8 form parameters. Both go through execute, which logs
 * an IOException with the request URI and returns null. The caller supplies the client, for
 * example one from getHttpClient, and handles the returned response.
 */
package com.renmetor.videoplayer.http;

import com.renmetor.videoplayer.utils.VideoLogger;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The player's HTTP requests (subtitle downloads and searches). Each answers null when the
 * request fails.
 */
public class HttpUtils {

    /**
     * Used as both the connection timeout and the socket read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MS = 15000;

    public static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return new DefaultHttpClient(params);
    }

    /**
     * A GET with the given headers, which may be null.
     */
    public static HttpResponse doGet(String url, Map<String, String> headers, HttpClient client) {
        HttpGet get = new HttpGet(url);
        // Null headers send the request with none added.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                get.addHeader(header.getKey(), header.getValue());
            }
        }
        return execute(get, client);
    }

    /**
     * A POST of the parameters as a UTF-8 form.
     */
    public static HttpResponse doPost(String url, Map<String, String> params, HttpClient client) {
        HttpPost post = new HttpPost(url);
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        // Null params post an empty form.
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
        }
        try {
            // UTF-8 is always supported, so this catch exists only because the constructor
            // declares a checked exception.
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return execute(post, client);
    }

    private static HttpResponse execute(HttpUriRequest request, HttpClient client) {
        try {
            // HTTP error statuses still come back as a response. Only an IOException, which
            // includes protocol errors, becomes null.
            return client.execute(request);
        } catch (IOException e) {
            VideoLogger.w(HttpUtils.class, "request failed: " + request.getURI(), e);
            return null;
        }
    }
}
