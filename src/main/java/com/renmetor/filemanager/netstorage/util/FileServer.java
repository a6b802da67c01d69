/*
 * Runs an embedded HTTP server that relays files from SMB shares or an FTP server to HTTP clients.
 * run opens the server on the first free port starting at HTTPPort, then publishes the bound
 * address and port to FileUtil and sets canGetIP. The first five characters of each request URI
 * select the source. SMB files are read through SmbFile, while FTP files are fetched with a fresh
 * FTPClient per request, using the host, port and credentials held in static fields of
 * FtpMainActivity. The file's length, a type from FileUtil.getFileType and its input stream make
 * up the HTTP response.
 */
package com.renmetor.filemanager.netstorage.util;

import android.net.Uri;
import android.util.Log;

import com.renmetor.filemanager.netstorage.ui.FtpMainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URLDecoder;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.parser.ParserInitializationException;
import org.apache.commons.net.io.Util;
import org.cybergarage.http.HTTPRequest;
import org.cybergarage.http.HTTPRequestListener;
import org.cybergarage.http.HTTPResponse;
import org.cybergarage.http.HTTPServerList;
import org.cybergarage.http.HTTPStatus;
import org.cybergarage.upnp.UPnP;

/**
 * This class controls the server's function.
 */
public class FileServer extends Thread implements HTTPRequestListener {

	private HTTPServerList httpServerList = new HTTPServerList();
	// Http port
	private int HTTPPort = 2222;
	private String bindIP = null;
	/**
	 * Stays false until run has published FileUtil.ip and FileUtil.port, and is set false when no
	 * server is listed after start.
	 */
	public static boolean canGetIP = false;

	public HTTPServerList getHttpServerList() {
		return httpServerList;
	}

	public int getHTTPPort() {
		return HTTPPort;
	}

	public void setHTTPPort(int hTTPPort) {
		HTTPPort = hTTPPort;
	}

	@Override
	public void run() {
		super.run();
		int retryCnt = 0;
		int bindPort = getHTTPPort();
		UPnP.setEnable(9);
		HTTPServerList hsl = getHttpServerList();
		// try successive ports until one can be opened
		while (hsl.open(bindPort) == false) {

			// Each failed open advances the port by one, and run gives up after 101 attempts: with
			// the default 2222, ports 2222 through 2322 are tried, and run returns with canGetIP
			// unchanged.
			retryCnt++;
			if (100 < retryCnt) {
				return;
			}
			// HTTPPort is updated along the way, so after run it holds the port that was bound, or
			// the last one tried.
			setHTTPPort(++bindPort);
			bindPort = getHTTPPort();
		}
		hsl.addRequestListener(this);
		hsl.start();
		// Only the first server in the list supplies the published address.
		if (hsl.getHTTPServer(0) != null) {
			FileUtil.ip = hsl.getHTTPServer(0).getBindAddress();
			FileUtil.port = hsl.getHTTPServer(0).getBindPort();
			canGetIP = true;
		} else
			canGetIP = false;
	}

	@Override
	public void httpRequestRecieved(final HTTPRequest httpReq) {

		String uri = httpReq.getURI();
		Log.d("FileManager -- FileServer: ", "httpRequestRecieved uri === > "
				+ uri);
		// URIs of five characters or fewer get no response from this listener.
		if (uri != null && uri.length() > 5) {
			try {
				// On a decoding failure the raw URI is used as it stands.
				uri = URLDecoder.decode(uri, "UTF-8");
			} catch (UnsupportedEncodingException e) {

				e.printStackTrace();
			}

			String filePaths = null;
			String ftpPath = null;
			boolean isSmb = uri.substring(0, 5).contains("smb");
			if (isSmb) {
				filePaths = "smb://" + uri.substring(5);
			} else {
				filePaths = "ftp://" + uri.substring(5);
				ftpPath = uri.substring(5);
			}

			String ftpNotParse = httpReq.getURI();
			Log.d("FileManager -- FileServer: ", "Url NotParse is --"
					+ ftpNotParse);
			Log.d("FileManager -- FileServer: ", "Url Parse is --" + uri);

			if (isSmb) {
				SmbFile file;
				HTTPResponse httpRes;
				String contentType;
				InputStream contentIn = null;
				try {
					file = new SmbFile(filePaths);
					// An empty file gives length 0, which leads to a bad request below.
					long contentLen = file.length();
					contentType = FileUtil.getFileType(filePaths);
					Log.d("FileManager -- FileServer: ", "filePaths == "
							+ filePaths);
					Log.d("FileManager -- FileServer: ", "contentLen == "
							+ contentLen);
					Log.d("FileManager -- FileServer: ", "contentType == "
							+ contentType);
					contentIn = file.getInputStream();
					// Without a known type, the response uses the literal *.* as its content type.
					if (null == contentType || 0 >= contentType.length()) {
						contentType = "*.*";
					}
					if (0 < contentLen && null != contentIn) {
						httpRes = new HTTPResponse();
						// Connection: close tells the client to drop the socket after this one
						// response.
						httpRes.setHeader("Connection", "close");
						httpRes.setContentType(contentType);
						httpRes.setStatusCode(HTTPStatus.OK);
						httpRes.setContentLength(contentLen);
						httpRes.setContentInputStream(contentIn);
						httpReq.post(httpRes);
						contentIn.close();
					} else {
						httpReq.returnBadRequest();
					}
				} catch (MalformedURLException e) {

					e.printStackTrace();
					httpReq.returnBadRequest();
				} catch (SmbException e) {

					e.printStackTrace();
					httpReq.returnBadRequest();
				} catch (IOException e) {

					e.printStackTrace();
					httpReq.returnBadRequest();
				} finally {
					// The stream is closed here again through closeQuietly, so it is released even
					// when post or an earlier step throws.
					Util.closeQuietly(contentIn);
				}
			} else {
				FTPClient ftpClient = new FTPClient();
				HTTPResponse httpRes;
				String contentType;
				InputStream contentIn = null;
				try {
					Log.d("FileManager -- FileServer: ", "mFTPHost == "
							+ FtpMainActivity.mFTPHost);
					Log.d("FileManager -- FileServer: ", "mFTPPort == "
							+ FtpMainActivity.mFTPPort);
					Log.d("FileManager -- FileServer: ", "mFTPUser == "
							+ FtpMainActivity.mFTPUser);
					// The first attempt uses UTF-8 as the control encoding, so path names are sent
					// to the server as UTF-8.
					ftpClient.setControlEncoding("UTF-8");
					ftpClient.connect(FtpMainActivity.mFTPHost,
							FtpMainActivity.mFTPPort);
					Log.d("FileManager -- FileServer: ",
							"ftp replay: " + ftpClient.getReplyString());
					// The login result is only logged; a failed login does not stop the request at
					// this point.
					boolean isFtpLogin = ftpClient.login(
							FtpMainActivity.mFTPUser,
							FtpMainActivity.mFTPPassword);
					Log.d("FileManager -- FileServer: ",
							"whether ftp login success: " + isFtpLogin);
					ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
					FTPFile[] ftpfiles = null;
					long contentLen = 0;
					// ftpPath is decoded a second time, any "/:" is folded to ":", and everything
					// before the first slash is dropped to get the server path, e.g.
					// host/music/a.mp3 becomes /music/a.mp3.
					ftpPath = Uri.decode(ftpPath);
					filePaths = filePaths.substring(filePaths.indexOf("/"));
					ftpPath = ftpPath.replace("/:", ":");
					String tempName = ftpPath.substring(ftpPath.indexOf("/"));
					ftpfiles = ftpClient.listFiles(tempName);
					if (ftpfiles != null && ftpfiles.length > 0) {
						// The size of the first listed entry is taken as the file length; 0 means
						// the file was not found or is empty.
						contentLen = ftpfiles[0].getSize();
					}
					Log.d("FileManager -- FileServer: ", "content len is ----"
							+ contentLen);

					// retry with GBK control encoding when the file was not found
					if (0 == contentLen) {
						// The client is reconnected because the control encoding applies when the
						// control connection is opened; the listing is then retried with GBK.
						if (ftpClient.isConnected()) {
							ftpClient.disconnect();
						}
						ftpClient.setControlEncoding("GBK");
						ftpClient.connect(FtpMainActivity.mFTPHost,
								FtpMainActivity.mFTPPort);
						ftpClient.login(FtpMainActivity.mFTPUser,
								FtpMainActivity.mFTPPassword);
						ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

						ftpfiles = ftpClient.listFiles(tempName);
						if (ftpfiles != null && ftpfiles.length > 0) {
							contentLen = ftpfiles[0].getSize();
							Log.d("FileManager -- FileServer: ",
									"content len is ----" + contentLen);
						}
					}

					// retrieveFileStream opens a data transfer that must be finished with
					// completePendingCommand after the stream is closed, which happens after post
					// below.
					contentIn = ftpClient.retrieveFileStream(tempName);

					contentType = FileUtil.getFileType(filePaths);
					if (null == contentType || 0 >= contentType.length()) {
						contentType = "*.*";
					}
					if (0 < contentLen && null != contentIn) {
						httpRes = new HTTPResponse();
						httpRes.setContentType(contentType);
						httpRes.setStatusCode(HTTPStatus.OK);
						httpRes.setContentLength(contentLen);
						httpRes.setContentInputStream(contentIn);
						httpReq.post(httpRes);
						contentIn.close();
						ftpClient.completePendingCommand();
					} else {
						Log.d("FileManager -- FileServer: ",
								"content len is 000000000----");
						httpReq.returnBadRequest();
					}
				} catch (SocketException e) {
					// Every failure path answers with a bad request, and the finally block
					// releases the stream and the connection.
					httpReq.returnBadRequest();
					e.printStackTrace();
				} catch (IOException e) {
					httpReq.returnBadRequest();
					e.printStackTrace();
				} catch (ParserInitializationException pie) {
					httpReq.returnBadRequest();
					pie.printStackTrace();
				} catch (NullPointerException ne) {
					httpReq.returnBadRequest();
					ne.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					httpReq.returnBadRequest();
					e.printStackTrace();
				} finally {
					Util.closeQuietly(contentIn);
					// Disconnecting here on every path means no FTP session outlives the request.
					if (ftpClient.isConnected()) {
						try {
							ftpClient.disconnect();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
	}

}
