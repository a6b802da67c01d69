/*
 * Uploads chips of one file in a loop until the server reports completion or the thread is
 * stopped. Each POST sends the current chip through HttpOpt, and the reply names the next chip,
 * reports progress, and decides whether to continue, finish or retry. The outcome is left in
 * status for Upload to read after join.
 */
package com.cloud.upload;

import com.renmetor.filemanager.cloud.model.LetvCloudModel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadThread implements Runnable 
{
	private String filename = null;
	private long filechip = -1;
	private long chipsize = -1;
	private long totalsize = -1;
	private String uploadid = null;
	private String uploadurl = null;
	private ICallBack cb = null;
	/**
	 * volatile because stopUpload clears it from another thread while run reads it.
	 */
	private volatile boolean isRun = true;
	private String contentId;

	private long mLastUpdateTime = System.currentTimeMillis();
	private float mLastProgress = 0;

	private int status = -1;		// 0 表示上传成功


	public UploadThread()
	{

	}

	public UploadThread(String filename,int filechip,long chipsize,String contentId, long totalsize,String uploadid,String uploadurl,ICallBack cb)
	{
		this.filename = filename;
		this.filechip = filechip;
		this.chipsize = chipsize;
		this.totalsize = totalsize;
		this.uploadid = uploadid;
		this.uploadurl = uploadurl;
		this.cb = cb;
		this.isRun = true;
		this.contentId = contentId;
	}

	public void setRun(boolean isRun)
	{
		this.isRun = isRun;
	}

	public int getStatus()
	{
		return this.status;
	}

	@Override
	public void run() 
	{
		// A thread built with the no-argument constructor fails this check and returns at once
		// with status -1.
		if(		filename == null || filename.equals("") 
				|| filechip == -1 
				|| chipsize == -1 
				|| totalsize == -1
				|| uploadid == null || uploadid.equals("")
				|| uploadurl == null || uploadurl.equals("") 
				)
		{
			return;
		}

		String strRet = null;
		JSONObject json_obj = null;
		JSONObject json_result = null;
		int retimes = 0;


		try 
		{
			// isRun is checked only before each POST. Leaving the loop because it was cleared keeps
			// status -1.
			while( isRun )
			{
				strRet = HttpOpt.doPOSTReal(uploadurl,filename,filechip,chipsize,totalsize);

				if( strRet == null || strRet.equals("") )
				{
					// An empty reply is retried at once. retimes is shared with the error-code
					// branch and never reset, so both kinds of failure draw on one budget.
					if( retimes < 5 )
					{
						retimes += 1;
					}
					else
					{
						status = -1;
						return;
					}
					continue;
				}

				json_obj = new JSONObject(strRet);
				// 处理返回结果
				if( json_obj.getInt("code") == 2000 || json_obj.getInt("code") == 2002 )
				{
					json_result = json_obj.getJSONObject("result");
					float progress = 0;
					try {
						progress = Float.parseFloat(json_result.getString("progress"));
					} catch (Exception e) {
						e.printStackTrace();
						progress= -1;
					}
					long current = System.currentTimeMillis();
					// Progress goes to the model only when it rose by at least one point and a
					// second has passed, or once it reaches 100. From 10.0, a reply of 10.6 is
					// skipped, while 11.2 after 1.5 s is recorded. Unparseable progress is -1 and
					// never recorded.
					if ((progress >= 0 && (progress - mLastProgress) >= 1 && (current - mLastUpdateTime) >= 1000) || progress >= 100
					) {
						LetvCloudModel.instance().updateUploadProgressByContentId(contentId,progress,current,mLastUpdateTime);
						mLastUpdateTime = current;
						mLastProgress = progress;
					}

					if(json_result.has("complete") && json_result.getBoolean("complete"))
					{
						if( cb != null )
							cb.callback("{\"code\":10, \"msg\": \"" + json_result.getString("downloadUrl") + "\"}");
						break;

					}
					else
					{
						if( cb != null )
							cb.callback("{\"code\":0, \"msg\": \"" + json_result.getString("progress") + "\"}");
						// The next POST sends the first chip the server still lists, so one thread
						// may move through several chips.
						filechip = json_result.getJSONArray("fileChips").getInt(0);
					}
				}
				else if( json_obj.getInt("code") == 2001 )
				{
					// Code 2001 ends the loop without error, so status becomes 0 if the thread was
					// not stopped.
					break;
				}
				else	// 上传失败, 重试10次
				{
					if( retimes < 10 )
					{
						retimes += 1;
						Thread.sleep(100);
					}
					else
					{
						if( json_obj.has("msg") )
							throw new UploadServerException("code:" + String.valueOf(json_obj.getInt("code") + " ") + json_obj.getString("msg") );
						throw new UploadServerException("code:" + String.valueOf(json_obj.getInt("code")) + " unknow error");
					}
					continue;
				}

			}

			if( isRun )
				status = 0;

		}
		catch (UnsupportedEncodingException e) 
		{
			status = -1;
			e.printStackTrace();
		} 
		catch (FileNotFoundException e)
		{
			status = -1;
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			status = -1;
			e.printStackTrace();
		} 
		catch (JSONException e)
		{
			status = -1;
			e.printStackTrace();
		} 
		catch (UploadServerException e)
		{
			status = -1;
			e.printStackTrace();
		} 
		catch (InterruptedException e) 
		{
			status = -1;
			e.printStackTrace();
		}

	}
}
