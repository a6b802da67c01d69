/*
 * Drives one upload: beginUpload hashes the file, asks the server which chips it still needs, then
 * runs one UploadThread per listed chip and waits for all of them. Progress and results go to an
 * ICallBack as JSON text. With the four-argument constructor that callback is this object, which
 * logs them. stopUpload tells the running threads to stop.
 */
package com.cloud.upload;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Upload implements ICallBack
{
	private String baseURL = null;
	private String appKey = null;
	private ICallBack cb = null;
	private String token = null;
	private String contentId = null;
	/**
	 * tNum and cSize stay at -1 here, which selects the query defaults of 2 chips, 2 threads and 1
	 * MiB chips.
	 */
	private int tNum = -1;			// 线程数
	private long cSize = -1;	// 分块大小， > 0;
	private long chipline = -1;
	/**
	 * Set while beginUpload runs, so a second call returns -1 instead of starting a parallel
	 * upload. The finally block clears it on every exit.
	 */
	private boolean rflag = false;
	private Vector<UploadThread> threads = new Vector<UploadThread>();

	public Upload()
	{

	}

	public Upload(String baseurl, String appkey,String token,String contentId)
	{
		this.baseURL = baseurl;
		this.appKey = appkey;
		this.token = token;
		this.cb = this;
		this.contentId = contentId;
	}


	public void stopUpload()
	{
		// Threads only see the cleared flag before their next POST, so a chip already being sent
		// still finishes.
		for( int i=0; i<threads.size(); i++ )
		{
			threads.get(i).setRun(false);
		}

		threads.clear();
	}

	public int beginUpload(String filename)
			throws FileNotFoundException, NoSuchAlgorithmException, IOException, UploadServerException, JSONException, InterruptedException
	{

		if( rflag )
			return -1;	

		if( filename == null || filename.equals("") )
			return -2;
		if( baseURL == null || baseURL.equals("") )
			return -3;
		if( appKey == null || appKey.equals("") )
			return -4;
		if( token == null || token.equals("") )
			return -5;

		rflag = true;
		try
		{
		threads.clear();

		FileID fobj = null;
		fobj = FileID.calc(filename);
		if( fobj == null )
		{
			rflag = false;
			return -101;
		}
		StringBuilder addr = new StringBuilder();
		
		if( baseURL.substring(baseURL.length()-1).equals("/") )
		{
			addr.append(baseURL.substring(0,baseURL.length()-1));
		}
		else
			addr.append(baseURL);
		
		//  拼接字符串

		addr.append("/uss/query?"); 
		addr.append("appkey=" + appKey + "&");
		addr.append("token=" + token + "&");
		addr.append("filename=" + fobj.getName() + "&");
		addr.append("fileid=" + fobj.getId() + "&");
		addr.append("size=" + fobj.getSize() + "&");	
		
		// Chip counts are only proposed for files over 512 KiB. Smaller files go as one chip,
		// matching the whole-file hash threshold in FileID.
		if( fobj.getSize() > 512*1024 )
			addr.append("chip=" + (tNum < 0 ? 2 : tNum) + "&" + "chipsize=" + (cSize < 0 ? 1024*1024 : cSize) + "&threadnum=" + (tNum < 0 ? 2 : tNum));
		else
			addr.append("chip=1");
		
		String strRet = HttpOpt.doGet(addr.toString());

		if( strRet == null || strRet.equals("") )
		{
			rflag = false;
			return -6;
		}
		JSONObject json_obj = new JSONObject(strRet);
		if( json_obj.getInt("code") != 2000 )
		{
			if( json_obj.has("msg") )
				throw new UploadServerException("code:" + String.valueOf(json_obj.getInt("code") + " ") + json_obj.getString("msg") );
			throw new UploadServerException("code:" + String.valueOf(json_obj.getInt("code")) + " unknow error");
		}
		
		JSONObject json_result = json_obj.getJSONObject("result");

		// upload == 1 means the server already has this file id, so nothing is sent and 1 is
		// returned.
		if( json_result.getInt("upload") == 1 )
		{
			if( cb != null )
				cb.callback("{\"code\":10, \"msg\": \"uploaded\"}");
			rflag = false;
			return 1;
		}

		JSONArray json_array = json_result.getJSONArray("fileChips");

		if( cb != null )
			cb.callback("{\"code\":0, \"msg\": \"0\"}");

		Thread[] uthread = new Thread[json_array.length()];
		UploadThread[] ut = new UploadThread[json_array.length()];

		for( int i=0; i<json_array.length(); i++ )
		{
			// Each thread starts at its chip number from fileChips. chipSize and totalSize arrive
			// as strings and are parsed here, so a non-numeric value throws NumberFormatException.
			ut[i] = new UploadThread(filename,json_array.getInt(i),
					Integer.parseInt(json_result.getString("chipSize")),
					contentId,
					Long.parseLong(json_result.getString("totalSize")),
					json_result.getString("uploadId"),
					json_result.getString("uploadUrl"),
					cb);

			threads.add(ut[i]);
			uthread[i] = new Thread(ut[i]);
			uthread[i].start();
		}


		for( int i=0; i<json_array.length(); i++ )
		{
			uthread[i].join();
		}
		
		int errortimes = 0;
		
		// Only a thread that left its loop normally while still running has status 0, so stopped
		// threads count as errors too.
		for( int i=0; i<json_array.length(); i++ )
		{
			if( ut[i].getStatus() != 0 )
				++errortimes;
		}
		

		// Code -30 and -7 need both a set callback and every thread failed. If at least one thread
		// succeeded, code 30 is reported and 0 returned.
		if( errortimes >= json_array.length() )
		{
			if( cb != null )
			{
				cb.callback("{\"code\":-30, \"msg\": \"failured\"}");
				rflag = false;
				return -7;
			}
		}
		else
		{
			if( cb != null )
				cb.callback("{\"code\":30, \"msg\": \"uploaded\"}");
		}

		rflag = false;
		return 0;
		}
		finally
		{
			rflag = false;
		}
	}

	@Override
	public void callback(String progress) 
	{
		Log.v("Upload","message : "+progress);
	}
}
