/*
 * Wraps HttpURLConnection for the upload protocol: doGet fetches a text reply, and doPOSTReal
 * streams one numbered chip of a file as the raw body of a POST. Both use 5-second connect and
 * read timeouts and join reply lines without separators. Both return null instead of throwing when
 * the exchange fails once the connection is set up.
 */
package com.cloud.upload;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpOpt
{
	//提交 url?p1=x&p2=y 格式的请求

	public static String doGet(String url) throws NullPointerException, IOException
	{
		URL u = null;
		HttpURLConnection httpURLConn = null;
		InputStream in = null;
		BufferedReader bd = null;

		// A null or empty url is reported as NullPointerException, and any later failure yields
		// null.
		if( url == null || url.equals("") )
			throw new NullPointerException("url is not set");

		String strRet = null;
		
		StringBuilder content = new StringBuilder();

		try
		{
			u = new URL(url);

			httpURLConn = (HttpURLConnection) u.openConnection();
			httpURLConn.setDoOutput(false);
			httpURLConn.setRequestMethod("GET");
			httpURLConn.setRequestProperty("User-Agent", "Android Upload");
			httpURLConn.setConnectTimeout(5000);
			httpURLConn.setReadTimeout(5000);

			httpURLConn.connect();

			in = httpURLConn.getInputStream();

			bd = new BufferedReader(new InputStreamReader(in));
			
			String temp = null;
			while( (temp = bd.readLine()) != null )
				content.append(temp);
			
			strRet = content.toString();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			strRet = null;
		}
		finally
		{
			try
			{
				// Closing the reader also closes the wrapped stream, so the stream is closed
				// directly only when no reader was made.
				if( bd != null )
					bd.close();
				else if( in != null )
					in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

			if( httpURLConn != null )
				httpURLConn.disconnect();
		}

		return strRet;
	}

	public static String doPOSTReal(String url,String filename,long filechip,long chipsize, long totalsize) throws NullPointerException, IOException
	{
		URL u = null;
		HttpURLConnection httpURLConn = null;
		OutputStream out = null;
		InputStream in = null;
		BufferedReader bd = null;
		String encoding = null;
		RandomAccessFile raf = null;
		
		if( url == null || url.equals("") )
			throw new NullPointerException("url is not set");

		String strRet = null;

		encoding = System.getProperty("file.encoding");
		
		File f = new File(new String(filename.getBytes("UTF-8"),encoding));
		
		// The file and the connection are opened outside the try, so failures there propagate as
		// IOException instead of returning null.
		raf = new RandomAccessFile(f,"r");

		// Chips are numbered from 1 and cover [nbegin, nend), with the last chip cut at totalsize.
		// With chipsize 1,048,576, totalsize 2,500,000 and chip 3, nbegin is 2,097,152 and nsize
		// is 402,848. fstop becomes 2,499,999 because the server gets an inclusive last offset.
		long nend = (filechip*chipsize > totalsize) ? totalsize : (filechip*chipsize);
		long nbegin = chipsize*(filechip-1);
		int nsize = (int) (nend - nbegin); 
		nend = nend - 1;
		
		StringBuilder content = new StringBuilder();
		
		// The chip range is appended with '&', so url must already carry a query string.
		StringBuilder furl = new StringBuilder(url);

		furl.append("&chip=" + String.valueOf(filechip));
		furl.append("&fstart=" + String.valueOf(nbegin));
		furl.append("&fstop=" + String.valueOf(nend));

		u = new URL(furl.toString());

		httpURLConn = (HttpURLConnection) u.openConnection();

		try 
		{		
			httpURLConn.setDoOutput(true);
			httpURLConn.setRequestMethod("POST");
			httpURLConn.setRequestProperty("User-Agent", "Android Upload");
			httpURLConn.setConnectTimeout(5000);
			httpURLConn.setReadTimeout(5000);

			httpURLConn.setRequestProperty("Content-Type","application/octet-stream");
			httpURLConn.setRequestProperty("Content-Length",nsize+"");
			httpURLConn.setRequestProperty("Accept","*/*");

			out = httpURLConn.getOutputStream();

			byte[] b_t = new byte[1024];
			
			int ret = 0;
			int s = 0;
			
			raf.seek(nbegin);
			
			// Each read is capped at the bytes still owed, so exactly nsize bytes go out unless
			// the file ends early, matching the declared Content-Length.
			while( (ret < nsize) && ((s = raf.read(b_t, 0, Math.min(b_t.length, nsize - ret))) > 0) )
			{
				out.write(b_t, 0, s);
				ret += s;
			}

			out.flush();
			out.close();
			out = null;

			raf.close();

			in = httpURLConn.getInputStream();

			bd = new BufferedReader(new InputStreamReader(in));
			
			String temp = null;
			while( (temp = bd.readLine()) != null )
				content.append(temp);
			
			strRet = content.toString();

			if( in != null )
				in.close();
			
		}
		catch(Exception e)
		{
			strRet = null;
			e.printStackTrace();
		}
		finally 
		{
			raf.close();

			if( out != null )
				out.close();

			httpURLConn.disconnect();
		}

		return strRet;
	}

}
