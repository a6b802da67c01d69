/*
 * Builds an upload identity for a local file: calc hashes it with SHA-1, turns the digest into hex
 * with byte2hex, and packs that id with the file's size and percent-encoded name into a new
 * FileID. Files up to 512 KiB are hashed whole. Larger files are only sampled, so their id covers
 * just part of the content.
 */
package com.cloud.upload;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileID
{
	private String name = null;
	private String id = null;
	private long size = -1;
	/**
	 * Platform default charset, overwritten on each calc call and used to re-decode the path.
	 */
	private static String encoding;




    /**
     * Each byte becomes two lowercase hex digits, with a leading zero below 16: 0x0A gives "0a",
     * so a 20-byte SHA-1 digest gives 40 characters.
     */
    public static String byte2hex(byte[] b) // 二进制转字符串
    {
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            String stmp = Integer.toHexString(b[n] & 0xFF);;
            sb.append((stmp.length() == 1) ? "0"+stmp : stmp);
        }
        return sb.toString().trim();
    }
	

	public static FileID calc(String filename)
			throws IOException, FileNotFoundException, NoSuchAlgorithmException
	{
		FileInputStream fis = null;
		RandomAccessFile raf = null;
		MessageDigest md = null ;
		FileID fobj = null;
		encoding = System.getProperty("file.encoding");

		File f = new File(new String(filename.getBytes("UTF-8"),encoding));
		// A missing file yields null rather than an exception, and Upload treats null as failure.
		if( !f.exists() || filename == null || filename.equals("") )
			return fobj;
		
		try 
		{
			md = MessageDigest.getInstance("SHA-1") ;
			
			byte[] b_t = null;
			String hash = null;
		
			if( f.length() <= 512 * 1024 )
			{
				b_t = new byte[512*1024];
				int ret = 0;
				int s = 0;
				
				fis = new FileInputStream(f);
			
				ret = 0;
				while( (ret < f.length()) && ((s = fis.read(b_t)) > 0) )
				{
					md.update(b_t,0,s);
					ret += s;
				}
			}
			else
			{
				// 大文件只取 8 段均匀分布的数据块参与摘要
				raf = new RandomAccessFile(f,"r");
				
				b_t = new byte[64*1024];
				long block = 0;
				
				// Block is the length divided by 8, rounded up. For 1,000,001 bytes it is 125,001,
				// so the 8 reads start at 0, 125,001, … up to 875,007, all inside the file.
				if( f.length() % 8 == 0 )
					block = f.length() / 8;
				else
					block = f.length() / 8 + 1;
				
				for( int i=0; i<8; i++ )
				{
					raf.seek(i*block);
					
					int ret = 0;
					int s = 0;
					while( (ret < 64*1024) && ((s = raf.read(b_t)) > 0) )
					{
						md.update(b_t,0,s);
						ret += s;
					}
				}
				// Mixing in the decimal length separates files whose sampled blocks match but
				// whose sizes differ.
				md.update(String.valueOf(f.length()).getBytes());
				
			}			
			
			hash = byte2hex(md.digest());
			fobj = new FileID();
			fobj.setName(Uri.encode(filename,"UTF-8"));
			fobj.setSize(f.length());
			fobj.setId(hash);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
			throw e;
		}
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if( fis != null )
				fis.close();
			if( raf != null )
				raf.close();
		}

		return fobj;
	}
	
	private FileID() {}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public long getSize()
	{
		return size;
	}

	public void setSize(long size)
	{
		this.size = size;
	}
}
