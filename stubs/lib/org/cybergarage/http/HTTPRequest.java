/*
 * Replacement for the CyberLink UPnP library, which no registry serves: the calls the file
 * manager makes. A request read from one connection; the listener answers it with
 * post or returnBadRequest, which write the whole reply before they return.
 */
package org.cybergarage.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Answers one connection; the status line's reason phrase is OK for HTTPStatus.OK and Error for
 * every other code, where CyberLink writes the standard phrase such as Bad Request.
 */
public class HTTPRequest {

    private final Socket mSocket;
    private final String mURI;

    HTTPRequest(Socket socket, String uri) {
        mSocket = socket;
        mURI = uri;
    }

    public String getURI() {
        return mURI;
    }

    public boolean post(HTTPResponse response) {
        try {
            OutputStream out = mSocket.getOutputStream();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + response.statusCode + " "
                    + (response.statusCode == HTTPStatus.OK ? "OK" : "Error") + "\r\n");
            for (Map.Entry<String, String> h : response.headers.entrySet()) {
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            }
            if (response.contentLength >= 0) {
                head.append("Content-Length: ").append(response.contentLength).append("\r\n");
            }
            head.append("\r\n");
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = response.content;
            if (in != null) {
                byte[] buf = new byte[8192];
                long left = response.contentLength >= 0 ? response.contentLength : Long.MAX_VALUE;
                int n;
                while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
                    out.write(buf, 0, n);
                    left -= n;
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean returnBadRequest() {
        HTTPResponse response = new HTTPResponse();
        response.setStatusCode(HTTPStatus.BAD_REQUEST);
        response.setContentLength(0);
        return post(response);
    }
}
