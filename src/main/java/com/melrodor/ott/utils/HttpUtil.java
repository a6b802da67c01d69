package com.melrodor.ott.utils;

import android.os.Handler;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melrodor.ott.db.DBHelper;
import com.melrodor.ott.domain.OttData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.Header;

public class HttpUtil {
	
	private static volatile HttpUtil mHttpUtil;
	private static volatile AsyncHttpClient mAHClient;
	private static volatile String mEncoding = "utf-8";
	private static volatile String mOtt = "";
	private static volatile String mSDK = "RRUPEPBUZ";
	
	
	private HttpUtil(){
		
	}
	
	public static HttpUtil getInstance(){
		
		if(mHttpUtil == null){
			
			synchronized(HttpUtil.class){
				
				if(mHttpUtil == null){
					mHttpUtil = new HttpUtil();
				}
			}
		}
		
		return mHttpUtil;
	}
	
	private void sendOttData(
			String info, 
			String data, 
			final String ids,
			final Handler handler){
		
		RequestParams params = new RequestParams();
		
		try {
			params.put(xorMaskKey(mSDK), 0);
			String ost = URLEncoder.encode(data, mEncoding);
			params.put(info, xorMaskData(ost));
		} catch (UnsupportedEncodingException e) {
			if(handler != null){
				handler.sendEmptyMessage(-1);
			}
			return;
		}
		
		mAHClient.post(xorMaskKey(mOtt), params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				if(statusCode == 200 || statusCode == 204){
					DBHelper.getInstance().deleteOTTDataFromDB(ids);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				
			}
		});
	}
	
	public void sendOTTDataByAHCPost(
			String info, 
			Handler handler){
		
		int count = 0;
		StringBuffer sb = new StringBuffer();
		StringBuffer sbid = new StringBuffer();
		
		List<OttData> odl = DBHelper.getInstance().getOTTData();
		
		if(odl.size() > 0){
			
			if(mAHClient == null){
				mAHClient = new AsyncHttpClient();
			}
			
			for(int i = 0; i < odl.size(); i++){
				
				count++;
				sb.append(odl.get(i).getmData()).append(",");
				sbid.append("'").append(odl.get(i).getmID()).append("'").append(",");
				
				if(count == 500){
					sb.deleteCharAt(sb.length() - 1);
					sbid.deleteCharAt(sbid.length() - 1);
					sendOttData(info, sb.toString(), sbid.toString(), handler);
					count = 0;
					sb.setLength(0);
					sbid.setLength(0);
				}
			}
			
			if(sb.length() > 0){
				sb.deleteCharAt(sb.length() - 1);
				sbid.deleteCharAt(sbid.length() - 1);
				sendOttData(info, sb.toString(), sbid.toString(), handler);
				sb.setLength(0);
				sbid.setLength(0);
			}
			
			if(handler != null){
				handler.sendEmptyMessage(1);
			}
			
		}else{
			
			if(handler != null){
				handler.sendEmptyMessage(0);
			}
				
		}
	}
	
	private String xorMaskData(String data){
		
		char[] sb = data.toCharArray();
		for(int i = 0; i < sb.length ; i++){
			sb[i] = (char)(sb[i] ^ 49);
		}
		return new String(sb);
	}
	
	private String xorMaskKey(String data){
		
		char[] sb = data.toCharArray();
		for(int i = 0; i < sb.length ; i++){
			sb[i] = (char)(sb[i] ^ 49);
		}
		return new String(sb);
	}
}
