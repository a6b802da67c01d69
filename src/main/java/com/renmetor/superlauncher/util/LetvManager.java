/*
 * Sends log reports over HTTP on background threads and, when a report fails, posts a second
 * form-encoded record about the failure to a debug host. Callers use the singleton's onReportLog
 * overloads, which resolve a URL and start a ReportLogThread. That thread POSTs the message body
 * with a JSON content type. A non-2xx status, or any exception from that request, starts a
 * ReportErrorThread carrying the status code (or "-1"), the original URL, the query string and the
 * body. Both hosts come from system properties that are read at the moment each request is built.
 */
package com.renmetor.superlauncher.util;

import android.os.SystemProperties;
import com.renmetor.superlauncher.http.HttpClientUtil;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

public class LetvManager {

    private static LetvManager sInstance;

    private boolean mReportUmengKey = true;

    private LetvManager() {

    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static LetvManager getInstance() {
        if (sInstance == null) {
            sInstance = new LetvManager();
        }
        return sInstance;
    }

    /**
     * Returns true as soon as the thread starts, so the result says nothing about whether the
     * report was delivered; getMsg, when non-null, is appended to url as a query string.
     */
    boolean onReportLog(String url, String msgType, String getMsg,
            String postMsg) {
        Thread t = new ReportLogThread(url, msgType, getMsg, postMsg);
        t.start();
        return true;
    }

    /**
     * The endpoint comes from getUrlByMsgType, and postMsg is sent with no query string.
     */
    boolean onReportLog(String msgType, String postMsg) {
        String url = getUrlByMsgType(msgType);
        return onReportLog(url, msgType, null, postMsg);
    }

    /**
     * Shorthand for an action report: it always uses the action path, the type tvaction and msg as
     * the body.
     */
    boolean onReportLog(String msg) {
        return onReportLog(logHost() + "/api/log/ger/action/ui",
                "tvaction", null, msg);
    }

    /** The report host, read from persist.letv.logHdtvUrl. */
    private static String logHost() {
        // The property is read again on every call, so a changed value applies to the next report
        // without a restart.
        return "http://" + SystemProperties.get("persist.letv.logHdtvUrl", "log.hdtv.example");
    }

    /**
     * Matches case-insensitively against three known types; any other value, including null, falls
     * back to the action path. For example, "TVHEARTBEAT" gives the heartbeat path and "foo" gives
     * the action path.
     */
    public String getUrlByMsgType(String msgType) {
        if ("tvaction".equalsIgnoreCase(msgType)) {
            return logHost() + "/api/log/ger/action/ui";
        } else if ("tvheartbeat".equalsIgnoreCase(msgType)) {
            return logHost() + "/api/log/ger/heartbeat/ui";
        } else if ("appStartup".equalsIgnoreCase(msgType)) {
            return logHost() + "/api/log/ger/startup/ui";
        }
        return logHost() + "/api/log/ger/action/ui";
    }

    class ReportLogThread extends Thread {
        private String url;
        private String getMsg;
        private String postMsg;
        private String requestUrl;

        public ReportLogThread(String url, String msgType, String getMsg,
                String postMsg) {
            this.url = url;
            this.getMsg = getMsg;
            this.postMsg = postMsg;
        }

        /**
         * A null url yields null, which makes run send nothing; otherwise the result is url alone
         * or url + "?" + getMsg, with getMsg appended as-is and not encoded.
         */
        private String generateGetParameters() {
            if (url == null) {
                return null;
            } else if (getMsg == null) {
                return url;
            } else {
                return url + "?" + getMsg;
            }
        }

        /**
         * The body is postMsg unchanged, so the caller must already have formatted it to match the
         * JSON content type set in run.
         */
        public String generateJsonParameters() {
            return postMsg;
        }

        @Override
        public void run() {
            requestUrl = generateGetParameters();

            // With no URL the request is skipped entirely, and no error report is sent either.
            if (null != requestUrl) {
                HttpPost httpPost = new HttpPost(requestUrl);
                httpPost.setHeader("Content-type", "application/json");
                HttpClient client = HttpClientUtil.getHttpClient(
                        3000,
                        3000,
                        3000);

                StringEntity entity = null;
                try {
                    entity = new StringEntity(generateJsonParameters(), "UTF-8");
                } catch (UnsupportedCharsetException e) {
                    e.printStackTrace();
                }

                if (null != entity) {
                    httpPost.setEntity(entity);
                }
                try {
                    HttpResponse httpResponse = client.execute(httpPost);
                    if (httpResponse != null) {
                        StatusLine statusLine = httpResponse.getStatusLine();
                        if (statusLine != null) {
                            String codeStr = String.valueOf(statusLine
                                    .getStatusCode());
                            // Any status whose decimal form starts with 2 counts as success; for
                            // example, 204 passes, while 301 or 500 is logged and reported with
                            // that code.
                            if (!codeStr.startsWith("2")) {
                                LetvLog.d("LetvManager-LogReport",
                                        "log report fail, code is: " + codeStr
                                                + ", getMsg is: " + requestUrl
                                                + ", postMsg is: " + postMsg);
                                // The error record gets url and getMsg as separate fields, not the
                                // combined requestUrl.
                                ReportErrorThread t = new ReportErrorThread(
                                        codeStr, url, getMsg, postMsg, null);
                                t.start();
                            }
                        }
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    // Transport failures have no status code, so "-1" marks them and the exception
                    // text is sent along with the record.
                    ReportErrorThread t = new ReportErrorThread("-1", url,
                            getMsg, postMsg, e);
                    t.start();
                } catch (IOException e) {
                    e.printStackTrace();
                    ReportErrorThread t = new ReportErrorThread("-1", url,
                            getMsg, postMsg, e);
                    t.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    ReportErrorThread t = new ReportErrorThread("-1", url,
                            getMsg, postMsg, e);
                    t.start();
                }
            }
        }
    }

    /**
     * Posts one failure record as a URL-encoded form. It never starts another report, so a failing
     * debug host cannot set off a chain of reports.
     */
    class ReportErrorThread extends Thread {
        private String errorCode;
        private String getMsg;
        private String postMsg;
        private String url;
        private Exception exception;

        public ReportErrorThread(String errorCode, String url, String getMsg,
                String postMsg, Exception e) {
            this.errorCode = errorCode;
            this.getMsg = getMsg;
            this.url = url;
            this.postMsg = postMsg;
            this.exception = e;
        }

        @Override
        public void run() {
            try {
                HttpPost httpPost = new HttpPost(
                        "http://" + SystemProperties.get("persist.letv.debugUrl", "debug.example") + "/debug/tv/ui/standalone");
                List<NameValuePair> formParams = new ArrayList<NameValuePair>();
                formParams.add(new BasicNameValuePair("errorCode", errorCode));
                formParams.add(new BasicNameValuePair("requestUrl", url));
                formParams.add(new BasicNameValuePair("getMsg", getMsg));
                formParams.add(new BasicNameValuePair("postMsg", postMsg));
                // The exception field is present only for failures that threw; status-code
                // failures send the other four fields.
                if (exception != null) {
                    formParams.add(new BasicNameValuePair("exception",
                            exception.toString()));
                }
                HttpEntity entity = new UrlEncodedFormEntity(formParams, "UTF-8");
                httpPost.setEntity(entity);
                HttpClient client = HttpClientUtil.getHttpClient(
                        3000,
                        3000,
                        3000);
                // The response is ignored, and every exception is printed and dropped, so this is
                // a single best-effort attempt.
                client.execute(httpPost);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
