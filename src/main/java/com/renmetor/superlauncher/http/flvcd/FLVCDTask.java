/*
 * Fetches parse results for one video URL on a background thread and reports them on the main
 * thread through a RequestCallBack. doInBackground sends a GET with the encoded URL, the format
 * and a hashed key, and parseResponse turns the JSON body into an Error or a Response. For CUSTOM
 * replies, a second GET fetches the page named in the C field, and the address is cut out between
 * the ts and te markers. onPostExecute picks the callback overload according to which constructor
 * built the task. The two phases share results only through instance fields.
 */
package com.renmetor.superlauncher.http.flvcd;

import android.os.AsyncTask;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.renmetor.superlauncher.model.VideoDetailInfo;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FLVCDTask extends AsyncTask<Void, Void, Void> {

    /**
     * The host comes from a system property, with a default host; the target URL is appended
     * percent-encoded after url=.
     */
    private String RESPONSE_URL = "http://" + SystemProperties.get("persist.letv.flvcdUrl", "vpsea.flvcd.com") + "/parse-le.php?url=";

    private Error mError;
    /**
     * Set in doInBackground or parseResponse and read in onPostExecute; once true, the callback
     * receives mError and no Response.
     */
    private boolean isError = false;
    private Response mResponse;
    private List<VideoDetailInfo.VideoBean> mVideoBeans;
    private List<VideoDetailInfo.EpisodeBean> mEpisodeBeans;

    private String mUrl;
    private String mFormat;
    private RequestCallBack mCallback;
    private String mResult;
    private int mCurrent;

    /**
     * Appended to the raw, unencoded URL before hashing to form the key parameter.
     */
    private String letvAndFlvcd = "letv&flvcd";

    public interface RequestCallBack {
        public void onSuccess(Response response);

        public void onSuccess(Response response, int current, List beans, String format);

        public void onError(Error error);
    }

    /**
     * Takes the URL from videoBeans at position, so an out-of-range position throws here, before
     * any request is made. A non-empty list makes onPostExecute use the four-argument onSuccess.
     */
    public FLVCDTask(int position,List<VideoDetailInfo.VideoBean> videoBeans, String format, RequestCallBack callback) {
        this.mUrl = videoBeans.get(position).url;
        this.mFormat = format;
        this.mCallback = callback;
        this.mVideoBeans = videoBeans;
        this.mCurrent = position;
    }

    /**
     * Episode variant: the URL is passed separately, and a non-empty episode list selects the
     * four-argument onSuccess.
     */
    public FLVCDTask(String url,int position,List<VideoDetailInfo.EpisodeBean> episodeBeans, String format, RequestCallBack callback) {
        this.mUrl = url;
        this.mFormat = format;
        this.mCallback = callback;
        this.mEpisodeBeans = episodeBeans;
        this.mCurrent = position;

    }

    /**
     * With neither list set, a successful result goes to the one-argument onSuccess.
     */
    public FLVCDTask(String url, String format, RequestCallBack callback) {
        this.mUrl = url;
        this.mFormat = format;
        this.mCallback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A null result means a transport exception or a non-200 status; it becomes an Error
        // holding only default values (error -1).
        mResult = requestFLVCD(mUrl, mFormat);
        if (mResult == null) {
            mError = new Error();
            isError = true;
        } else {
            parseResponse(mResult);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Nothing is reported for a cancelled task, not even an error.
        if (isCancelled()) {
            return;
        }
        if (isError) {
            mCallback.onError(mError);
        }else if (mVideoBeans != null && mVideoBeans.size() > 0) {
            mCallback.onSuccess(mResponse,mCurrent,mVideoBeans,mFormat);
        }else if (mEpisodeBeans != null && mEpisodeBeans.size() > 0) {
            mCallback.onSuccess(mResponse,mCurrent,mEpisodeBeans,mFormat);
        }else {
            mCallback.onSuccess(mResponse);
        }

    }

    /**
     * Builds RESPONSE_URL + encoded url + &format= + encoded format + &key=hash(url + suffix).
     * Returns the body only on HTTP 200; any other status or any exception gives null. A new
     * client is created per call, and its connection manager is shut down in finally.
     */
    private String requestFLVCD(String url, String format) {
        String result = null;
        String responseUrl = RESPONSE_URL;
        String encodeUrl = URLEncoder.encode(url);
        String encodeFormat = URLEncoder.encode(format);
        //MD5加密
        StringBuilder md5Url=new StringBuilder(url).append(letvAndFlvcd);
        // The key is hashed from the unencoded url, while the query carries the encoded one.
        String key = GenerateMD5.getMD5(md5Url.toString());
        String keyParam = "&key=" + key;
        StringBuilder sb = new StringBuilder(responseUrl).append(encodeUrl).append("&format=").append(encodeFormat).append(keyParam);

        HttpGet httpRequest = new HttpGet(sb.toString());
        httpRequest.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:26.0) Gecko/20100101 Firefox/26.0");
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = httpclient.execute(httpRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return result;
    }

    /**
     * Plain GET of a URL taken as given, with the same header and shutdown handling as
     * requestFLVCD; used for the second lookup of CUSTOM replies. Returns null on a non-200 status
     * or an exception.
     */
    private String requestCustomFLVCD(String url) {
        String result = null;
        HttpGet httpRequest;
        httpRequest = new HttpGet(url);
        HttpClient httpclient = new DefaultHttpClient();
        httpRequest.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:26.0) Gecko/20100101 Firefox/26.0");
        try {
            HttpResponse httpResponse = httpclient.execute(httpRequest);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(httpResponse.getEntity());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Any JSON object with an error key counts as a failure, whatever else it holds; a body that
     * is not a JSON object also counts as a failure, with a default Error.
     */
    private void parseResponse(String resultString) {
        try {
            JSONObject json = new JSONObject(resultString);
            if (json.has("error")) {
                mError = parseErrorResponse(json);
                isError = true;
            } else {
                isError = false;
                mResponse = parseJsonResponse(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mError = new Error();
            isError = true;
        }
    }

    /**
     * Returns the text between the first ts and the next te after it, with every backslash
     * removed; returns null if the body is null or empty, either marker is empty, or either marker
     * is not found. Example: ts "<u>", te "</u>" and body x<u>a\b.com</u>y give ab.com.
     */
    private String getCustomResponseRealUrl(String ts, String te, String response) {
        if (response == null || response.equals("")) {
            return null;
        }
        if (TextUtils.isEmpty(ts) || TextUtils.isEmpty(te)) {
            return null;
        }
        int startIndex = response.indexOf(ts);
        if (startIndex < 0) {
            return null;
        }
        response = response.substring(startIndex + ts.length(), response.length());
        if (response.indexOf(te) < 0) {
            return null;
        }
        response = response.substring(0, response.indexOf(te));
        if (response.contains("\\")) {
            response = response.replaceAll("\\\\", "");
        }
        return response;
    }

    /**
     * Copies each present field into a new Response. A JSONException midway keeps the fields
     * already set and still returns the Response, so callers may get a partly filled object.
     */
    private Response parseJsonResponse(JSONObject json) {
        Response response = new Response();
        try {
            if (json.has("source")) {
                response.setSource(json.getString("source"));
            }
            if (json.has("url")) {
                response.setUrl(json.getString("url"));
            }
            if (json.has("title")) {
                response.setTitle(json.getString("title"));
            }
            if (json.has("formatList")) {
                String list = json.getString("formatList");
                // split takes a regex, so the pipe is escaped; "a|b|c" becomes three entries.
                String[] array = list.split("\\|");
                response.setFormatList(array);
            }
            if (json.has("formatCodeList")) {
                String list = json.getString("formatCodeList");
                String[] array = list.split("\\|");
                response.setFormatList(array);
            }
            if (json.has("total_duration")) {
                response.setDuration(json.getInt("total_duration"));
            }
            if (json.has("V")) {
                JSONArray array = json.getJSONArray("V");
                // Entries without a U key stay null, which keeps positions aligned with the V
                // array; changHtmlTo also returns null for blank U values.
                String[] listUrl = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject tempJson = array.getJSONObject(i);
                    if (tempJson.has("U")) {
                        listUrl[i] = ReplaceSpecialCharacter.changHtmlTo(tempJson.getString("U"));
                    }
                }
                response.setVideoList(listUrl);
            }
            if (json.has("C")) {
                response.setCnote(json.getString("C"));
            }
            if (json.has("TYPE")) {

                String type = json.getString("TYPE");
                response.setType(type);
                // For CUSTOM replies the V list is not final: the real address has to be fetched
                // from the page named by the C field.
                if ("CUSTOM".equals(type)) {
                    if (json.has("ts")) {
                        response.setTs(json.getString("ts"));
                    }
                    if (json.has("te")) {
                        response.setTe(json.getString("te"));
                    }
                    // PPTV 和别家不太一样
                    if (response.getSource().equals("PPTV")) {
                        response = adaptPPTV(response);
                    } else {
                        // One-slot array, so the loop runs once. If the lookup yields nothing, the
                        // video list is set to null rather than to an array holding null.
                        String[] temp = new String[1];
                        for (int i = 0; i < temp.length; i++) {
                            String cNoteUrl = response.getCnote();
                            String assistResultString = requestCustomFLVCD(cNoteUrl);
                            String realUrl = getCustomResponseRealUrl(response.getTs(),
                                    response.getTe(), assistResultString);
                            if (realUrl != null) {
                                temp[i] = realUrl;
                            }
                        }
                        if (temp[0] == null) {
                            response.setVideoList(null);
                        } else {
                            response.setVideoList(temp);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response;
    }

    private Response adaptPPTV(Response response) {
        String assistResultString = requestCustomFLVCD(response.getCnote());
        String realUrl = getCustomResponseRealUrl(response.getTs(),
                response.getTe(), assistResultString);
        String[] videoList = response.getVideoList();
        for (int i = 0; i < videoList.length; i++) {
            String currentUrl = videoList[i];
            currentUrl = currentUrl.substring("http://".length(), currentUrl.length());
            String srcUrl = currentUrl.substring(0, currentUrl.indexOf(":"));
            currentUrl = currentUrl.substring(srcUrl.length(), currentUrl.length());
            videoList[i] = "http://" + realUrl + currentUrl;
        }
        return response;
    }


    /**
     * Fields missing from the JSON keep their defaults: error -1 and null strings.
     */
    private Error parseErrorResponse(JSONObject json) {
        Error error = new Error();
        try {
            if (json.has("error")) {
                error.setError(json.getInt("error"));
            }
            if (json.has("code")) {
                error.setCode(json.getString("code"));
            }
            if (json.has("description")) {
                error.setDescription(json.getString("description"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return error;
    }

    /**
     * Minimal HTML entity decoder, applied to the U string of each V entry.
     */
    static class ReplaceSpecialCharacter {
        public static String changHtmlTo(String content) {
            if (isTrimEmpty(content)) {
                return null;
            }
            String html = new String(content);
            // &amp; is decoded first, so &amp;lt; ends up as <, not &lt;.
            html = replace(html, "&amp;", "&");
            html = replace(html, "&lt;", "<");
            html = replace(html, "&gt;", ">");
            return html;
        }

        /**
         * True for null, empty or whitespace-only strings; after the trim, isBlank reduces to a
         * length check.
         */
        public static boolean isTrimEmpty(String astr) {
            if ((null == astr) || (astr.length() == 0)) {
                return true;
            }
            if (isBlank(astr.trim())) {
                return true;
            }
            return false;
        }

        public static boolean isBlank(String astr) {
            if ((null == astr) || (astr.length() == 0)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Replaces non-overlapping occurrences from left to right, scanning only the text after
         * each match, so inserted text is never rescanned. Example: replace("aaa", "aa", "b")
         * gives "ba". A null or empty strFrom returns the source unchanged.
         */
        public static String replace(String strSource, String strFrom,
                                     String strTo) {
            if (strFrom == null || strFrom.equals("")) {
                return strSource;
            }
            String strDest = "";
            int intFromLen = strFrom.length();
            int intPos;
            while ((intPos = strSource.indexOf(strFrom)) != -1) {
                strDest = strDest + strSource.substring(0, intPos);
                strDest = strDest + strTo;
                strSource = strSource.substring(intPos + intFromLen);
            }
            strDest = strDest + strSource;
            return strDest;
        }
    }
}
