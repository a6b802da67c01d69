/*
 * Runs one HTTP GET or POST on a background thread through the AsyncTask lifecycle, and reports to
 * an HttpRequestCallback on the UI thread: onStart first, then onSuccess, onError or onCancel.
 * doInBackground normalises the URL and calls doGet or doPost. Each of those builds a fresh Apache
 * client from getHttpClient, sends the parameters as a query string or a form body, unpacks gzip
 * bodies by hand and leaves the result in mJsonObject, mMessage or a temporary file. The fields
 * mSuccess, mErrorCode and mHttpResponse carry the outcome from the worker thread to onPostExecute
 * and onCancelled. Downloads are written to the target path plus a suffix and are moved into place
 * only on success.
 */
package com.renmetor.superlauncher.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.renmetor.superlauncher.util.JsonUtil;
import com.renmetor.superlauncher.util.LetvLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

/**
 * The task takes no execute arguments and publishes no progress; every input comes in through a
 * constructor.
 */
public class HttpRequest extends AsyncTask<Void, Void, Void> {

	private String mUrlPath;
	/**
	 * Request parameters; entries whose value is null or prints as an empty string are left out of
	 * both GET and POST requests.
	 */
	private HashMap<String, Object> mHttpParams;
	/**
	 * Set only by the GET path when the body is parsed as JSON; it stays null after a 304 reply.
	 */
	private Object mJsonObject;
	private String mMessage;
	private HttpRequestCallback mNetworkCallback;
	private int mRequestCode;
	private String mFilePath;
	/**
	 * Written on the worker thread and read in onPostExecute; it also ends the retry loop early.
	 */
	private boolean mSuccess = false;
	private boolean mPost;
	private boolean mCancel = false;
	private boolean mTaskEnd = true;
	/**
	 * With one attempt, a failed request goes straight to onError.
	 */
	private int mRetryCount = 1;
	/**
	 * Kept in a field so onCancelled, running on the UI thread, can reach the body stream of the
	 * request in flight.
	 */
	private HttpResponse mHttpResponse;
	/**
	 * Appended to mFilePath to name the partial download, so a failed or cancelled transfer never
	 * leaves a half-written file at the real path.
	 */
	private String mTmpSuff = ".tmp";
	/**
	 * When true, GET bodies go to JsonUtil.parse and POST bodies stay raw strings; when false,
	 * both are kept as strings.
	 */
	private boolean mParseJson = true;
	/**
	 * Static but rebuilt on every getHttpClient call, so each request gets its own client and
	 * connection manager.
	 */
	private static HttpClient mHttpClient;

	private String mIdentifier;

	// 启动任务间多久时间，单位ms
	private int mInterval = -1;
	// 网络错误码，通知外层UI加以判断
	private int mErrorCode = -1;

	public HttpRequest(HttpRequestCallback networkCallback, String url,
			HashMap<String, Object> httpParams, int requestCode, boolean isPost) {
		mNetworkCallback = networkCallback;
		mUrlPath = url;
		mHttpParams = httpParams;
		mRequestCode = requestCode;
		mPost = isPost;
	}

	/**
	 * Passing a non-empty filePath switches the reply from an in-memory string or JSON value to a
	 * file written at that path.
	 */
	public HttpRequest(HttpRequestCallback networkCallback, String url,
			HashMap<String, Object> httpParams, int requestCode, boolean isPost,
			String filePath) {
		this(networkCallback, url, httpParams, requestCode, isPost);
		mFilePath = filePath;
	}

	/**
	 * @param interval
	 *            任务启动间隔时间
	 */
	public HttpRequest(HttpRequestCallback networkCallback, String url,
			HashMap<String, Object> httpParams, int requestCode, boolean isPost,
			int interval) {
		this(networkCallback, url, httpParams, requestCode, isPost);
		mInterval = interval;
	}

	public void setIdentifier(String identifier) {
		mIdentifier = identifier;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mNetworkCallback != null) {
			mNetworkCallback.onStart(mRequestCode);
		}

	}

	/**
	 * If mUrlPath is null or empty, no request is made and onPostExecute reports onError with
	 * mErrorCode still -1.
	 */
	@Override
	protected Void doInBackground(Void... params) {
		mTaskEnd = false;
		if (!TextUtils.isEmpty(mUrlPath)) {
			if (mInterval != -1) {
				try {
					Thread.sleep(mInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (!mUrlPath.startsWith("http://") && !mUrlPath.startsWith("https://")) {
				mUrlPath = "http://" + mUrlPath;
			}
			if (mUrlPath.startsWith("https://")) {// 是SSL Http请求
				// This installs a new default SSL socket factory for HttpsURLConnection across the
				// whole process.
				trustAllHosts();
			}
			for (int i = 0; i < mRetryCount; i++) {// 没成功且未取消
				// Each pass checks the flags again, so a success or an onCancelled call stops
				// further attempts.
				if (!mSuccess && !mCancel) {
					if (mPost) {
						doPost();
					} else {
						doGet();
					}
				} else {
					break;
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mTaskEnd = true;
		if (mSuccess) {
			if (!TextUtils.isEmpty(mFilePath)) {
				// If no temporary file exists, as after a 304 reply, nothing is moved, yet
				// onSuccess still reports the path.
				renameTmpFile();
				if (mNetworkCallback != null) {
					mNetworkCallback.onSuccess(mRequestCode, mIdentifier, mFilePath);
				}
			} else {
				if (mParseJson) {
					if (mNetworkCallback != null) {
						// doPost never fills mJsonObject, so the POST result is the raw string
						// even in JSON mode.
						mNetworkCallback.onSuccess(mRequestCode, mIdentifier,
								mPost ? mMessage : mJsonObject);
					}
				} else {
					// An empty body in string mode produces no callback at all, neither success
					// nor error.
					if (!TextUtils.isEmpty(mMessage)) {
						if (mNetworkCallback != null) {
							mNetworkCallback
									.onSuccess(mRequestCode, mIdentifier, mMessage);
						}
					}
				}
			}
		} else {
			if (!TextUtils.isEmpty(mFilePath)) {
				deleteTmpFile();
			}
			if (mNetworkCallback != null) {
				// mErrorCode is 5 for a bad status or unknown host, 6 for timeouts or interrupted
				// I/O, 7 for other GET exceptions, and otherwise stays -1.
				mNetworkCallback.onError(mRequestCode, mErrorCode);
			}
		}
	}

	@Override
	protected void onCancelled() {
		// Raising this flag stops the retry loop in doInBackground from starting another attempt.
		mCancel = true;

		if (mHttpResponse != null) {
			HttpEntity entity = mHttpResponse.getEntity();
			if (entity != null) {
				InputStream inputStream = null;
				try {
					// This fetches the body stream of the response in flight so it can be closed.
					inputStream = entity.getContent();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception es) {
					}
				}
			}
		}

		if (mNetworkCallback != null) {
			mNetworkCallback.onCancel(mRequestCode);
		}
		// Cancellation discards any partial download; onPostExecute will not run to do the
		// cleanup.
		if (!TextUtils.isEmpty(mFilePath)) {
			deleteTmpFile();
		}
	}

	private void renameTmpFile() {
		File f = new File(mFilePath + mTmpSuff);
		if (f.exists()) {
			File newFile = new File(mFilePath);
			// Any existing file at the target is removed first so that the rename replaces it.
			if (newFile.exists()) {
				newFile.delete();
			}
			f.renameTo(newFile);
		}
	}

	private void deleteTmpFile() {
		File f = new File(mFilePath + mTmpSuff);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * All three timeouts are 30000 ms: waiting for a pooled connection, connecting, and waiting
	 * between reads. The caller shuts down the connection manager when done, so each client serves
	 * a single request.
	 */
	private synchronized HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

		// With expect-continue on, a request with a body first asks the server for 100-continue
		// before sending the body.
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		HttpProtocolParams
				.setUserAgent(
						httpParams,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");
		ConnManagerParams.setTimeout(httpParams, 30000);

		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// The thread-safe manager lets onCancelled touch the response from the UI thread while the
		// worker owns the connection.
		ClientConnectionManager manager = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		return mHttpClient = new DefaultHttpClient(manager, httpParams);
	}

	/**
	 * Query example: {id=5, q="a b"} yields "?id=5&q=a+b"; the order follows HashMap iteration.
	 * Values are URL-encoded as UTF-8 but keys are not, and the URL is expected to have no query
	 * of its own.
	 */
	public void doGet() {
		StringBuilder sb = new StringBuilder("");
		if (mHttpParams != null) {
			Iterator<String> it = mHttpParams.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Object value = mHttpParams.get(key);
				if (value != null && !TextUtils.isEmpty(String.valueOf(value))) {
					if (sb.length() == 0) {
						sb.append("?");
					} else {
						sb.append("&");
					}
					sb.append(key);
					sb.append("=");
					try {
						sb.append(URLEncoder.encode(String.valueOf(value),
								"utf-8"));
					} catch (UnsupportedEncodingException e) {
						sb.append(value.toString());
					}
				}
			}
		}

		HttpClient httpClient = getHttpClient();

		try {
			String getUrl = mUrlPath + sb.toString();
			HttpGet httpRequest = new HttpGet(getUrl);
			// The body is asked for in gzip and unpacked below by checking Content-Encoding,
			// rather than trusting the client to decode it.
			httpRequest.addHeader("Accept-Encoding", "gzip");

			mHttpResponse = httpClient.execute(httpRequest);
			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				boolean gzip = false;

				Header contentEncoding = mHttpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null) {
					String headValue = contentEncoding.getValue();
					if (headValue != null && headValue.contains("gzip")) {
						gzip = true;
					} else {
						gzip = false;
					}
				}
				// 字符串返回
				if (TextUtils.isEmpty(mFilePath)) {
					GZIPInputStream gzipinputstream = null;
					InputStream is = null;
					try {
						if (mParseJson) {// 返回解析过的Json数据
							is = mHttpResponse.getEntity().getContent();
							if (gzip) {
								// The gzip flag is passed on so the parser can unwrap the
								// compressed stream itself.
								mJsonObject = JsonUtil.parse(mRequestCode, is,
										true);
							} else {
								mJsonObject = JsonUtil.parse(mRequestCode, is,
										false);
							}
						} else {
							if (!gzip) {// Http未压缩
								mMessage = EntityUtils
										.toString(mHttpResponse.getEntity());
							} else {// Http压缩过
								is = mHttpResponse.getEntity().getContent();
								gzipinputstream = new GZIPInputStream(is);
								// Reads 512-byte chunks into a buffer that grows from 4096 bytes.
								// new String uses the platform default charset.
								byte[] buf = new byte[512];
								ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(
										4096);
								int read = -1;
								while ((read = gzipinputstream.read(buf)) != -1) {
									byteArrayBuffer.append(buf, 0, read);
								}
								mMessage = new String(byteArrayBuffer
										.toByteArray());
							}
						}
					} finally {
						try {
							if (is != null) {
								is.close();
							}
							if (gzipinputstream != null) {
								gzipinputstream.close();
							}
						} catch (Exception e) {
						}
					}
					// Reached only when reading the body did not throw IOException.
					mSuccess = true;
				}
				// 文件返回
				else {
					FileOutputStream outputStream = null;
					InputStream inputStream = null;
					GZIPInputStream gzipinputstream = null;

					try {
						// Errors in this branch are caught here, so mSuccess stays false and
						// onPostExecute deletes the temporary file.
						outputStream = new FileOutputStream(mFilePath + mTmpSuff);
						if (!gzip) {
							mHttpResponse.getEntity().writeTo(outputStream);
						} else {
							inputStream = mHttpResponse.getEntity().getContent();
							gzipinputstream = new GZIPInputStream(inputStream);
							// The whole decompressed body is held in memory before it is written
							// to disk in one call.
							byte[] buf = new byte[4096];
							ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(
									4096);
							int read = -1;
							while ((read = gzipinputstream.read(buf)) != -1) {
								byteArrayBuffer.append(buf, 0, read);
							}
							outputStream.write(byteArrayBuffer.buffer(), 0,
									byteArrayBuffer.length());
							outputStream.flush();
						}
						mSuccess = true;
					} catch (Exception e) {
						LetvLog.d(e.getMessage());

					} finally {
						try {
							if (outputStream != null) {
								outputStream.close();
							}
							if (inputStream != null) {
								inputStream.close();
							}
							if (gzipinputstream != null) {
								gzipinputstream.close();
							}
						} catch (Exception e) {
							LetvLog.d(e.getMessage());
						}
					}
				}

			}
			// 304未修改
			else if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				// A 304 counts as success with no body, so callers get a null result or an
				// unchanged file.
				mSuccess = true;
			}
			// 其它错误，如403等
			else {
				// Abort releases the connection without reading the unwanted body.
				httpRequest.abort();
				mErrorCode = 5;
			}
		} catch (SocketTimeoutException e) {
			LetvLog.d("HttpRequest", "Erro while processing SocketTimeoutException.", e);
			mErrorCode = 6;
		} catch (ClientProtocolException e) {
			LetvLog.d("HttpRequest", "Erro while processing http request.", e);
			e.printStackTrace();
		} catch (UnknownHostException e) {
			LetvLog.d("HttpRequest", "Erro while processing http request.", e);
			mErrorCode = 5;
		} catch (ConnectTimeoutException e) {
			LetvLog.d("HttpRequest", "Erro while processing http request.", e);
			mErrorCode = 6;
		} catch (InterruptedIOException e) {
			LetvLog.d("HttpRequest", "Erro while processing http request.", e);
			mErrorCode = 6;
		} catch (IOException e) {
			LetvLog.d("HttpRequest", "Erro while processing http request.", e);
		} catch (Exception e) {
			LetvLog.d("HttpRequest", "Erro while processing http request.", e);
			mErrorCode = 7;
		} finally {
			// Shutting down the manager closes every socket of this single-use client, whether the
			// request succeeded or not.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Unlike doGet, there is no 304 branch here, so a 304 reply is reported as error code 5.
	 */
	public void doPost() {
		HttpPost httpRequest = new HttpPost(mUrlPath);
		httpRequest.addHeader("Accept-Encoding", "gzip");
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		if (mHttpParams != null) {
			Iterator<String> it = mHttpParams.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				Object value = mHttpParams.get(key);
				if (value != null && !TextUtils.isEmpty(String.valueOf(value))) {
					nvps.add(new BasicNameValuePair(key, String.valueOf(value)));
				}
			}
		}
		HttpEntity httpEntity = null;
		try {
			// If this encoding fails, the method returns before any request, and the failure
			// surfaces as onError with the earlier code.
			httpEntity = new UrlEncodedFormEntity(nvps, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			return;
		}

		HttpClient httpClient = getHttpClient();
		try {
			httpRequest.setEntity(httpEntity);
			mHttpResponse = httpClient.execute(httpRequest);
			if (mHttpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				boolean gzip = false;
				Header contentEncoding = mHttpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null) {
					String headValue = contentEncoding.getValue();
					if (headValue != null && headValue.contains("gzip")) {
						gzip = true;
					} else {
						gzip = false;
					}
				}
				// 字符串返回
				if (TextUtils.isEmpty(mFilePath)) {
					GZIPInputStream gzipinputstream = null;
					InputStream is = null;
					try {
						if (gzip) {
							is = mHttpResponse.getEntity().getContent();
							gzipinputstream = new GZIPInputStream(is);
							// getContentLength returns the compressed length, or -1 when unknown,
							// so it only sizes the starting capacity of the buffer.
							int contentLength = (int) mHttpResponse
									.getEntity().getContentLength();
							byte[] buf = new byte[512];
							// 长度未知时为-1
							ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(
									contentLength < 0 ? 4096 : contentLength);
							int read = -1;
							while ((read = gzipinputstream.read(buf)) != -1) {
								byteArrayBuffer.append(buf, 0, read);
							}
							mMessage = new String(byteArrayBuffer
									.toByteArray());
						} else {
							mMessage = EntityUtils.toString(mHttpResponse
									.getEntity());
						}
						mSuccess = true;
					} catch (ParseException e) {
					} catch (IOException e) {
					} finally {
						try {
							if (gzipinputstream != null) {
								gzipinputstream.close();
							}
							if (is != null) {
								is.close();
							}

						} catch (Exception e) {
						}
					}
				}
				// 文件返回
				else {
					FileOutputStream fos = null;
					GZIPInputStream gzipinputstream = null;
					try {
						// POST downloads go to mFilePath + ".tmp", renamed or deleted in
						// onPostExecute.
						fos = new FileOutputStream(mFilePath + mTmpSuff);
						if (!gzip) {
							mHttpResponse.getEntity().writeTo(fos);
						} else {
							InputStream is = mHttpResponse.getEntity()
									.getContent();
							gzipinputstream = new GZIPInputStream(is);
							int contentLength = (int) mHttpResponse
									.getEntity().getContentLength();
							byte[] buf = new byte[4096];
							// 长度未知时为-1
							ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(
									contentLength < 0 ? 4096 : contentLength);
							int read = -1;
							while ((read = gzipinputstream.read(buf)) != -1) {
								byteArrayBuffer.append(buf, 0, read);
							}
							fos.write(byteArrayBuffer.buffer(), 0,
									byteArrayBuffer.length());
							fos.flush();
						}
						mSuccess = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							if (fos != null) {
								fos.close();
							}
							if (gzipinputstream != null) {
								gzipinputstream.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// Other statuses report error code 5, as in doGet.
				httpRequest.abort();
				mErrorCode = 5;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// SocketTimeoutException and ConnectTimeoutException both extend
			// InterruptedIOException, so every timeout maps to 6. An unknown host maps to 5, and
			// any other I/O error keeps the previous code.
			mErrorCode = (e instanceof InterruptedIOException) ? 6
					: (e instanceof UnknownHostException) ? 5 : mErrorCode;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private void trustAllHosts() {
		try {
			// Use the platform's default trust managers
			SSLContext sc = SSLContext.getInstance("TLS");
			// Passing null key and trust managers makes the context use the platform defaults.
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc
					.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only while doInBackground has started and onPostExecute has not yet run.
	 */
	public boolean isTaskEnd() {
		return mTaskEnd;
	}
}
