/*
 * Performs one blocking HTTP call with HttpURLConnection. It sets the timeouts and method, then
 * copies the headers. For a POST it writes a UTF-8 url-encoded form, then checks for a 2xx status
 * and reads the whole body into memory. The finally block disconnects the connection on every
 * path, including thrown errors. Android refuses network access on the main thread, so callers
 * must run this elsewhere.
 */
package com.renmetor.filemanager.cloud.transport;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * One HTTP exchange of a cloud request: the method, the headers and, for a POST, the form.
 */
public class TransportHttpClient {

    /**
     * Applied separately to connecting and to reading, so a stalled server fails the call after
     * about 15 seconds in either phase.
     */
    private static final int TIMEOUT_MS = 15000;

    /** The reply's body; an error status or a failed connection throws. */
    public byte[] sendHttpRequest(String method, String url, Map<String, String> headers,
            List<NameValuePair> postParameters) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            // A form is written only for POST; for any other method the parameters are ignored.
            // Example: name "a b" with a null value encodes as "a+b=".
            if ("POST".equalsIgnoreCase(method) && postParameters != null) {
                StringBuilder form = new StringBuilder();
                for (NameValuePair p : postParameters) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
                }
                // setDoOutput must come before getOutputStream. The fixed content type replaces
                // any same-named header copied from the map above.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.toString().getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request if it has not gone out yet. The integer division
            // tests the status class: 204/100 is 2 and passes, while 304/100 is 3 and throws.
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new java.io.IOException("HTTP " + status + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads until end of stream in 4 KB chunks. The whole body is held in memory before it
            // is returned.
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            return body.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
