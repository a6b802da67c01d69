/*
 * Turns a response body into fields of Response.Result and, for listing requests, into
 * CloudItemInfo lists that are also written into the shared LetvCloudModel. The top-level res
 * value, or msg for uploads, selects the branch. ok fills the message, total and per-type data;
 * err and error fill the message and error code; any other value sets error code 2. A
 * JSONException sets error code -1 and clears the data set, and HttpTask uses both codes when
 * deciding what to report.
 */
package com.renmetor.filemanager.cloud.transport;

import com.renmetor.filemanager.cloud.model.CloudItemInfo;
import com.renmetor.filemanager.cloud.model.LetvCloudModel;
import com.renmetor.filemanager.cloud.util.CloudUtils;
import com.renmetor.filemanager.cloud.util.MyLogger;
import com.renmetor.filemanager.cloud.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParser {
	
	private static MyLogger sLogger = MyLogger.getLogger(JSONParser.class.getName());

    /**
     * Changes res in place; res.mResult must already exist, which the Response constructor
     * ensures.
     */
    public static void parseResponse(Response res) {
    	JSONTokener tokener = new JSONTokener(res.getRawContent());
    	
    	sLogger.d("response for: " + res.mRequest.mRequestType + " raw content:" + res.getRawContent());
    	try {
            if (tokener != null) {
                Request.RequestType requestType = res.getRequestType();
                JSONObject obj = new JSONObject(res.getRawContent());
                if (obj.has("res")) {
                	res.mResult.mResult = obj.optString("res");
                }
                
                // For uploads msg replaces res, so an upload reply is judged by its msg value
                // whenever msg is present.
                if (obj.has("msg") && requestType == Request.RequestType.REQ_TYPE_UPLOAD) {
                	res.mResult.mResult = obj.optString("msg");
                }
                
                if ("ok".equals(res.mResult.mResult)) {
                    if (obj.has("okmsg")) {
                        res.mResult.mMessage = obj.optString("okmsg");
                    }
                    if (obj.has("total")) {
                    	// For list replies this value is overwritten below by data.total.
                    	res.mResult.mTotal = Utils.safePositiveInteger(obj.optString("total"));
                    }
                    switch (requestType) {
                        case REQ_TYPE_LIST:	
                        case REQ_TYPE_ROOT_LIST:
                        	if (obj.has("data")) {
                        		// Used as the model's key; it is null when the request carries no
                        		// path GET parameter.
                        		String path = res.mRequest.getGetParameter("path");
                        		
                        		int total = 0;
                        		JSONObject dataObj = obj.getJSONObject("data");
                        		if (dataObj != null && dataObj.has("total")) {
                        			// A non-numeric total throws NumberFormatException, which is
                        			// not a JSONException. It leaves this method, is caught by
                        			// Response.parse, and the fields already filled stay as they
                        			// are.
                        			total = Integer.valueOf(dataObj.getString("total"));
                        			res.mResult.mTotal = total;
                        		}
                        		
                        		// -1 marks a size the server did not send.
                        		long totalSize = -1;
                        		long usedSize = -1;
                        		if (dataObj != null && dataObj.has("totalsize")) {
                        		    totalSize = dataObj.getLong("totalsize");
                        		}
                        		if (dataObj != null && dataObj.has("used_size")) {
                        		    // Read as a string and then parsed, so either a number or a
                        		    // numeric string works; anything else keeps -1.
                        		    String temp = String.valueOf(dataObj.get("used_size"));
                        		    try {
                        		        usedSize = Long.parseLong(temp);
                        		    } catch (Exception e) {
                        		        e.printStackTrace();
                                    }
                                }
                        		
                        		sLogger.d("=========data count:" + total);
                        		
                        		// With a total of 0 or less the list is not read, and the model's
                        		// entry for path is removed.
                        		if (total > 0) {
                        			res.mDataSet = parseCloudItemInfoFromData(dataObj, path);
                        			
                        			// Space figures are stored only when the root list contains an
                        			// entry named home.
                        			if (requestType == Request.RequestType.REQ_TYPE_ROOT_LIST) {
                        			    for (int i=0; i<res.mDataSet.size(); i++) {
                        			        if ("home".equals(res.mDataSet.get(i).getItemName())) {
                        			            LetvCloudModel.instance().setTotalSpace(totalSize);
                                                LetvCloudModel.instance().setUsedSpace(usedSize);
                        			        }
                        			    }
                        			}
                        			
                        			// Stores the parsed list under path in the shared model.
                        			LetvCloudModel.instance().addCloudItemMap(path, res.mDataSet);
                        			
                        			sLogger.d("============check path:" + path + ", data count:" + res.mDataSet.size());
                        			
                        			// For a recycle path, the model's recycle items are rebuilt
                        			// from this reply's list alone.
                        			if (CloudUtils.isUnderRecycle(path)) {
                        			    LetvCloudModel.instance().clearRecycleItems();
                        			    for (CloudItemInfo info : res.mDataSet) {
                        			        LetvCloudModel.instance().addRecycleItemMap(info);
                        			        sLogger.d("===========add recycle item, full path:" + info.getItemFullPath() + ", id:" + info.getItemId() + ", origin path:" + info.getOriginPath());
                        			    }
                        			}
                        			
                        		} else {
                        			LetvCloudModel.instance().removeCloudItemByPath(path);
                        		}
                        	}
                            break;
                        // Each upload field is copied only when present, so missing fields stay
                        // null.
                        case REQ_TYPE_UPLOAD_INIT:
                        	if (obj.has("data")) {
                        		JSONObject dataObj = obj.getJSONObject("data");
                        		if (dataObj != null) {
                        			if (dataObj.has("uploadurl")) {
                        				res.mResult.mUploadQueryUrl = dataObj.getString("uploadurl");
                        				sLogger.d("=======================upload query url from cloud server:" + res.mResult.mUploadQueryUrl);
                        			}
                        			
                        			if (dataObj.has("uploadToken")) {
                        				res.mResult.mUploadToken = dataObj.getString("uploadToken");
                        				sLogger.d("=======================upload token received");
                        			}
                        			
                        			if (dataObj.has("fid")) {
                        				res.mResult.mUploadFid = dataObj.getString("fid");
                        			}
                        			
                        			if (dataObj.has("appkey")) {
                        				res.mResult.mUploadAppKey = dataObj.getString("appkey");
                        			}
                        		}
                        	}
                        	break;
                        case  REQ_TYPE_DOWNURL:
                        	if (obj.has("data")) {
									JSONObject dataObj = obj.getJSONObject("data");
									if (dataObj != null) {
										if (dataObj.has("sourceurl")) {
											res.mResult.mDownloadUrl = dataObj
													.getString("sourceurl");
										}
										sLogger.d("=========down url:" + res.mResult.mDownloadUrl);
									}
							}
                        break;
                        default:
                        	break;
                    }
                } else if ("err".equals(res.mResult.mResult)) {
                    if (obj.has("errmsg")) {
                        res.mResult.mMessage = obj.optString("errmsg");
                    }
                    if (obj.has("errno")) {
                        // errorCode is read after errno, so it wins when both are present.
                        res.mResult.mErrorCode = Utils.safePositiveInteger(obj.optString("errno"));
                    }
                    if (obj.has("errorCode")) {
                        res.mResult.mErrorCode = Utils.safePositiveInteger(obj.optString("errorCode"));
                    }
                    res.mDataSet = null;
                } else if ("error".equals(res.mResult.mResult)) {
                	if (obj.has("err")) {
                        res.mResult.mMessage = obj.optString("err");
                    }
                    res.mDataSet = null;
                } else {
                	sLogger.d("========== return invalid result:" + res.mResult.mResult);
                    // Code 2 makes HttpTask show the server-error toast.
                    res.mResult.mErrorCode = 2;
                    res.mDataSet = null;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Code -1 makes HttpTask's onPostExecute return without calling the listener.
            res.mResult.mErrorCode = -1;
            res.mDataSet = null;
        }
    }
    
    /**
     * Throws JSONException when dataObj has no list array. Builds one CloudItemInfo per entry, in
     * array order, passing path to each.
     */
    public static List<CloudItemInfo> parseCloudItemInfoFromData(JSONObject dataObj, String path) throws JSONException {
    	sLogger.d("========== parseCloudItemInfoFromData called");
    	List<CloudItemInfo> itemList = new ArrayList<CloudItemInfo>();
    	JSONArray objList = dataObj.getJSONArray("list");
    	for (int i=0; i<objList.length(); i++) {
    		 JSONObject itemObj = objList.getJSONObject(i);
    		 sLogger.d("==============itemObj:" + itemObj.toString());
    		 CloudItemInfo appItemInfo = CloudItemInfo.create(itemObj, path);
    		 itemList.add(appItemInfo);
    	}
    	return itemList;
    }
}
