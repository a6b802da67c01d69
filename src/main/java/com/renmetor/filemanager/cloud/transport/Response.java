/*
 * Holds one reply: the raw body text, the request it answers, and the Result that JSONParser fills
 * in. parse never returns null and swallows decoding and parsing exceptions, so callers read
 * errors from mResult rather than from exceptions.
 */
package com.renmetor.filemanager.cloud.transport;

import com.renmetor.filemanager.cloud.model.CloudItemInfo;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class Response {
		
        private String mRawContent = null;
        
        private Request.RequestType mRequestType;
        
        public String mStoken = null;
        
        public List<CloudItemInfo> mDataSet = null;
        
        public Request mRequest;
        
        /**
         * Filled in by JSONParser. mErrorCode stays 0 unless the reply reports an error.
         */
        public class Result {
            public long mStart;
            public String mResult;
            public int mErrorCode;
            public String mMessage;
            public int mTotal;
            public String mUploadQueryUrl;
            public String mUploadToken;
            public String mUploadFid;
            public String mUploadAppKey;
            public boolean mIsQuickUpload;
            public String mDownloadUrl;
        }
        
        public Result mResult;


        public Response(Request.RequestType requesttype){
            mRequestType = requesttype;
            mResult = new Result();
            // Starts empty so JSONParser's string checks work when the reply has no res field;
            // such a reply ends up with error code 2.
            mResult.mResult = "";
            mResult.mIsQuickUpload = false;
            mResult.mStart = 0;
        }
        
        public static Response parse(byte[] data, Request req) {
        	Response r = new Response(req.mRequestType);
            r.mRequest = req;
            try {
                // If decoding fails, mRawContent stays null.
                r.mRawContent = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            

            try{
                JSONParser.parseResponse(r);
            } catch (Exception e){
                e.printStackTrace();
            } 
            
            return r;
        }

        public String getRawContent(){
            return mRawContent;
        }

        public  Request.RequestType getRequestType(){
            return mRequestType;
        }

}
