/*
 * Describes one call to the cloud service (method, path, headers, GET and POST parameters, type)
 * and builds the final URL from them. getURL caches the URL it builds, so parameters added later
 * do not appear until setUrl(null) clears the cache, as HttpTask does before adding its token.
 * equals and hashCode decide whether HttpTask treats two requests as duplicates. The server base
 * URL is static and shared by every request.
 */
package com.renmetor.filemanager.cloud.transport;

import android.text.TextUtils;

import com.renmetor.filemanager.LetvFileManagerApplication;
import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.util.MyLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.LangUtils;

public class Request {

        private String mFullUrl;
        private String mEntity;
        private String mPath;
        private List<NameValuePair> mPostParam = new ArrayList<NameValuePair>();
        private List<NameValuePair> mGetParam = new ArrayList<NameValuePair>();
        private List<NameValuePair> mGetNameParam = new ArrayList<NameValuePair>();
        private Map<String, String> mHeaders = new HashMap<String, String>();
        private String mMethod;
        private String mBaseUrl;
        
        private MyLogger sLogger = MyLogger.getLogger(Request.class.getName());
        
        public enum RequestType {
            REQ_TYPE_NONE, REQ_TYPE_LIST, REQ_TYPE_ROOT_LIST, REQ_TYPE_DELETE, REQ_TYPE_DELETE_GROUP, REQ_TYPE_DELETE_RECYCLE_FILE, REQ_TYPE_CLEAN, REQ_TYPE_RESTORE, REQ_TYPE_UPLOAD_INIT, REQ_TYPE_UPLOAD, REQ_TYPE_DOWNURL
        }

        public boolean mIsIconRequest = true;
        
        /**
         * Counted in equals and hashCode.
         */
        public boolean mNeedLogin = false;
            
        /**
         * Built on first use and then shared by every Request.
         */
        private static String sServerUrl;

        protected RequestType mRequestType;
            
        public Request(){
        	sServerUrl = getServerUrl();
        }
        
        public static String getServerUrl() {
			if (TextUtils.isEmpty(sServerUrl)) {
				String rt = System.getProperty("persist.letv.cloudAlbumUrl",
						LetvFileManagerApplication.getApplication()
								.getString(R.string.letv_cloud_service_addr));
				sServerUrl = "https://" + rt + "/";
			}
			return sServerUrl;
		}

        public Map<String, String> getHeaders() {
        	return mHeaders;
        }
        
        public void addHeader(String name, String value) {
        	mHeaders.put(name, value);
        }
        
        
        public void setPath(String path) {
            mPath = path;
        }

        public String getPath() {
            return mPath;
        }

        public RequestType getReqType() {
            return mRequestType;
        }

        public void setReqType(RequestType request_type) {
            mRequestType = request_type;
        }
        
        /**
         * A null method reads as GET.
         */
        public String getMethodType() {
        	return mMethod == null ? "GET" : mMethod;
        }
        
        public void setMethodType(String md) {
        	mMethod = md;
        }
        
        public void addPostParameter(String name, String value) {
        	mPostParam.add(new BasicNameValuePair(name, value));
        }

        public List<NameValuePair> getPostParameters() {
            return mPostParam;
        }

        /**
         * Duplicate names are kept; getGetParameter returns the first match, or null if there is
         * none.
         */
        public void addGetParameter(String name, String value) {
        	mGetParam.add(new BasicNameValuePair(name, value));
        }

        public String getGetParameter(String name) {
            for (NameValuePair i : mGetParam) {
                if (i.getName().equals(name)) {
                    String value = i.getValue();
                    return value;
                }
            }
            return null;
        }
        
        /**
         * Null clears the cached URL so getURL rebuilds it. A non-null URL has one fixed host
         * string replaced by another before it is stored.
         */
        public void setUrl(String url) {
        	mFullUrl = url;
        	if (mFullUrl != null) {
        	    mFullUrl = mFullUrl.replace("files-a.example", "files-b.example");
            }
        }
        
        public String getURL() {
            if (!TextUtils.isEmpty(this.mFullUrl)) {
                this.mFullUrl = this.mFullUrl.replace(" ", "%20");
                return this.mFullUrl;
            } else {
                StringBuffer sb = new StringBuffer();

                if (!TextUtils.isEmpty(mBaseUrl)) {
                    sb.append(mBaseUrl);
                } else {
                    sb.append(sServerUrl);
                    sb.append(mPath);
                }

                if (mGetParam.size() > 0) {
                    // URLEncodedUtils writes spaces as +, so they are turned into %20; a literal
                    // plus has already been encoded as %2B.
                    String param = URLEncodedUtils.format(mGetParam, "UTF-8").replace("+", "%20");
                    // Uses & when the base already contains a query string.
                    if (sb.indexOf("?") == -1) {
                        sb.append("?");
                    } else {
                        sb.append("&");
                    }
                    sb.append(param);
                }
                if (mGetNameParam.size() > 0) {
                    String param = URLEncodedUtils.format(mGetNameParam, "UTF-8").replace("=", "").replace("+", "%20");
                    if (sb.indexOf("?") == -1) {
                        sb.append("?");
                    } else {
                        sb.append("&");
                    }
                    sb.append(param);
                }

                String url = sb.toString();
                // Drops one trailing &.
                this.mFullUrl = url.endsWith("&") ? url.substring(0, url.length() - 1) : url;
                return this.mFullUrl;
            }
        }
        
        /**
         * GET parameters are not compared directly; they count only through mFullUrl once getURL
         * has cached it.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Request)) return false;

            Request that = (Request) o;

            return  !(mEntity == null ? that.mEntity != null : !mEntity.equals(that.mEntity)) &&
                    !(mRequestType == null ? that.mRequestType != null : !mRequestType.equals(that.mRequestType)) &&
                    !(mHeaders == null ? that.mHeaders != null : !mHeaders.equals(that.mHeaders)) &&
                    !(mMethod == null ? that.mMethod != null : !mMethod.equals(that.mMethod)) &&
                    !(mBaseUrl == null ? that.mBaseUrl != null : !mBaseUrl.equals(that.mBaseUrl)) &&
                    !(mFullUrl == null ? that.mFullUrl != null : !mFullUrl.equals(that.mFullUrl)) &&
                    !(mPath == null ? that.mPath != null : !mPath.equals(that.mPath)) &&
                    !(mPostParam == null ? that.mPostParam != null : !mPostParam.equals(that.mPostParam))
                    && mNeedLogin == that.mNeedLogin;

        }
        
        /**
         * Uses the same fields as equals, which the HashSet lookups in HttpTask depend on.
         */
        public int hashCode() {
            int hash = LangUtils.HASH_SEED;
            hash = LangUtils.hashCode(hash, mEntity);
            hash = LangUtils.hashCode(hash, mRequestType);
            hash = LangUtils.hashCode(hash, mHeaders);
            hash = LangUtils.hashCode(hash, mMethod);
            hash = LangUtils.hashCode(hash, mBaseUrl);
            hash = LangUtils.hashCode(hash, mFullUrl);
            hash = LangUtils.hashCode(hash, mPath);
            hash = LangUtils.hashCode(hash, mPostParam);
            hash = LangUtils.hashCode(hash, mNeedLogin);
            return hash;
        }

}
