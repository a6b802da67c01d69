package com.renmetor.superlauncher.http;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A synchronous GET of a URL with URL-encoded parameters, directly or through an HTTP proxy; the
 * caller runs it off the main thread and then reads the reply.
 */
public class HttpTransport {

    private static final String TAG = "HttpTransport";
    private static final int TIMEOUT_MS = 15000;

    private final String mUrl;
    private final Proxy mProxy;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private String mResponseStr;
    private JSONObject mResponse;

    public HttpTransport(String url) {
        mUrl = url;
        mProxy = Proxy.NO_PROXY;
    }

    public HttpTransport(String url, String proxyHost, int proxyPort) {
        mUrl = url;
        mProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
    }

    public void setParam(String name, String value) {
        mParams.put(name, value);
    }

    /**
     * The parameters as "a=1&b=2", each value UTF-8 URL-encoded.
     */
    public String getParamStr() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(param.getKey()).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "getParamStr", e);
        }
        return sb.toString();
    }

    /**
     * Sends the request and keeps the reply; a failed request or an error status leaves no reply.
     */
    public void doGet() {
        mResponseStr = null;
        mResponse = null;
        String params = getParamStr();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(params.length() == 0 ? mUrl : mUrl + (mUrl.contains("?") ? "&" : "?") + params);
            conn = (HttpURLConnection) url.openConnection(mProxy);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                mResponseStr = out.toString("UTF-8");
            }
        } catch (IOException e) {
            Log.w(TAG, "doGet " + mUrl + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public String getResponseStr() {
        return mResponseStr;
    }

    /**
     * The reply as a JSON object, or null without a reply or when it is not one.
     */
    public JSONObject getResponse() {
        if (mResponse == null && mResponseStr != null) {
            try {
                mResponse = new JSONObject(mResponseStr);
            } catch (JSONException e) {
                Log.w(TAG, "not JSON: " + mResponseStr);
            }
        }
        return mResponse;
    }

    /**
     * A string field of the JSON reply, or null when there is no such field.
     */
    public String getStrResponse(String key) {
        JSONObject response = getResponse();
        return response == null ? null : response.optString(key, null);
    }
}
