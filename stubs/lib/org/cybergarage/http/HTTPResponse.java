/*
 * Replacement for the CyberLink UPnP library, which no registry serves: the calls the file
 * manager makes. A reply that HTTPRequest.post sends.
 */
package org.cybergarage.http;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class HTTPResponse {

    int statusCode = HTTPStatus.OK;
    long contentLength = -1;
    InputStream content;
    final Map<String, String> headers = new LinkedHashMap<String, String>();

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setContentType(String type) {
        headers.put("Content-Type", type);
    }

    public void setStatusCode(int code) {
        statusCode = code;
    }

    public void setContentLength(long length) {
        contentLength = length;
    }

    public void setContentInputStream(InputStream in) {
        content = in;
    }
}
