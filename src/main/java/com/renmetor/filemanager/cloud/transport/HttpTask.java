/*
 * Runs one cloud HTTP request on its own thread and reports the outcome to a TaskListener through
 * a Handler. execute starts a thread whose run calls doInBackground, which adds the auth token,
 * claims a slot in a static set shared by all tasks so equal requests do not run at once, sends
 * with up to three attempts and parses the reply. run then posts onPostExecute to the handler,
 * which maps the parsed result to taskFailed or taskCompleted, may show an error toast, and can
 * start one fresh task when the server returns error code 3.
 */
package com.renmetor.filemanager.cloud.transport;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.renmetor.filemanager.R;
import com.renmetor.filemanager.cloud.util.AccountUtils;
import com.renmetor.filemanager.cloud.util.MyLogger;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class HttpTask implements Comparable<HttpTask>, Runnable  {

	/**
	 * Creation time in milliseconds; compareTo orders tasks by it.
	 */
	protected long timeStamp;
	
	/**
	 * Held weakly so a pending task does not keep the context alive; toasts and the code-3 retry
	 * are skipped once it has been cleared.
	 */
	protected WeakReference<Context> mContext;
	
	/**
	 * Set to null in doInBackground when an equal request is already running, so onPostExecute
	 * then returns without any callback.
	 */
	protected TaskListener mListener = null;
	
	protected boolean m_isRunning;

	private Handler mHandler;
	
	protected boolean m_isCanceled = false;
	
	private MyLogger sLogger = MyLogger.getLogger("HttpTask");
	
	/**
	 * Requests currently in flight across all tasks, matched by Request.equals and hashCode and
	 * guarded by the static synchronized begin/end methods.
	 */
	private static HashSet<Request> sRequstHashSet = new HashSet<Request>();
	
	/**
	 * When an error code 3 reply arrives, a new task is started with this set to false, so the
	 * request is repeated at most once.
	 */
	private boolean mAutoRetry = false;
	
	/**
	 * Set once doInBackground has freed the slot, so the finally block in onPostExecute does not
	 * call endRequest again.
	 */
	private boolean mSlotFreed = false;
	
	private Request[] mParams;
	
	public Request mRequest;
	
	public HttpTask(Context context, TaskListener listener, boolean autoretry, Handler handler) {
        mListener = listener;
        mContext = new WeakReference<Context>(context);
        this.timeStamp = System.currentTimeMillis();
        this.m_isRunning = false;
        this.m_isCanceled = false;
        mAutoRetry = autoretry;
        mHandler = handler;
    }
	
	public HttpTask(Context context, TaskListener listener, Handler handler) {
		this(context, listener, true, handler);
	}
	
	 public Request getRequest() {
        return mRequest;
    }
	
    /**
     * params must hold at least one Request; only the first is used. Returns null when the slot is
     * taken or all three attempts throw, otherwise a parsed Response even when the server reported
     * an error.
     */
    protected Response doInBackground(Request... params) {
    	Response response = null;
    	mRequest = params[0];
    	
    	int retry = 0;
		String token = null;
		// A failed token lookup leaves token null, and that null is still added as the sso_tk
		// parameter.
		try {
		    token = AccountUtils.getInstance().getAuthToken();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
    	if (mRequest.getMethodType().equals("GET")) {
    		// drop any cached URL so it is rebuilt with the token parameter
    		mRequest.setUrl(null);
    		mRequest.addGetParameter("sso_tk", token);
    	}
    	// The download URL request uses POST, so its token goes in the body.
    	if ("ledisk/download/index".equals(mRequest.getPath())){
    		mRequest.addPostParameter("sso_tk", token);
    	}
    	
    	// Fails when an equal Request is already in the shared set; this task then sends nothing
    	// and reports nothing.
    	if (!beginRequest(mRequest)) {
            sLogger.w("Request url: " + mRequest.getURL() + " failed, already in queue");
            mListener = null;
            mRequest = null;
        }else {
            sLogger.d("Request url: " + mRequest.getURL() + " success");
            if (null != mListener) {
                // Called on this worker thread, not on the handler thread.
                mListener.taskStarted(this);
            }

            TransportHttpClient httpclient = new TransportHttpClient();
            if (mRequest != null) {
                // Any exception from sending or parsing counts as one failed attempt: two timeouts
                // followed by a good reply leave retry at 2 and return that reply.
                while (retry < 3) {
                    try {
                        byte[] data = httpclient.sendHttpRequest(mRequest.getMethodType(),
                                mRequest.getURL() , mRequest.getHeaders(),
                                mRequest.getPostParameters());
                        sLogger.d("receive data size: " + data.length);

                        response = Response.parse(data, mRequest);

                        break;
                    } catch (Exception e) {
                        ++retry;
                        sLogger.e("doInBackground, parse http responce error:" + e.getMessage());
                    }
                }
            }
            // Frees the slot so an equal request can run again. onPostExecute does not free it
            // again, since an equal request from another task may hold it by then.
            if (null != mRequest) {
            	endRequest(mRequest);
            	mSlotFreed = true;
            }
            sLogger.i("doInBackground() ---> Exit");
        }
    	
        return response;
    }
    
     /**
      * Runs on the handler thread. A null result goes to taskFailed. Error code -1 (unparseable
      * JSON) returns with no callback. Code 3 with auto retry hands the same request and listener
      * to a new task and returns. Other error codes first toast through reponseErrorNotify and
      * then reach taskCompleted, as successes do.
      */
     protected void onPostExecute(Response result) {
        try {
            if (null == mListener) {
                return;
            }
            if ((result == null) || (result.mResult == null)) {
                sLogger.w("error: Response is null for request: " + mRequest.getURL());
                mListener.taskFailed(this, null);
            } else {
                if (!"ok".equals(result.mResult.mResult)) {
                    sLogger.e("Request Type = " + result.mRequest.getReqType() + " responce error: " + result.mResult.mErrorCode);

                    if (result.mResult.mErrorCode == -1) {
                        sLogger.d("response_json_exception");
                        return;
                    } else if (result.mResult.mErrorCode == 3) {
                        Context context = mContext.get();
                        if (context != null && mAutoRetry) {
                            HttpTask newtask = new HttpTask(context, mListener, false, mHandler);
                            newtask.execute(mRequest);
                            return;
                        }
                    }

                    reponseErrorNotify(result.mResult.mErrorCode);
                } else {
                    sLogger.e("Request responce error: " + result.mResult.mErrorCode);
                }

                mListener.taskCompleted(this, result);
            }
        } finally {
            if (!mSlotFreed) {
                endRequest(mRequest);
            }
        }
    }

    /**
     * Newer tasks sort first: a task stamped 100 compared with one stamped 200 gives 1, so it
     * sorts after it. Equal stamps give 0 and a null argument gives -1.
     */
    @Override
    public int compareTo(HttpTask obj) {
        int retval = -1;
        if (null != obj) {
            HttpTask other = (HttpTask) obj;

            long oTimeStamp = other.getTimeStamp();
            if (this.timeStamp < oTimeStamp) {
                retval = 1;
            } else if (this.timeStamp == oTimeStamp) {
                retval = 0;
            }
        }
        return retval;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
    
    private static synchronized boolean beginRequest(Request request) {
        return sRequstHashSet.add(request);
    }
    
    private static synchronized boolean endRequest(Request request) {
        return sRequstHashSet.remove(request);
    }

	/**
	 * Shows a long toast only for code 1 and code 2. JSONParser also sets code 2 for an unknown
	 * result string. Other codes, and a context that has been cleared, show nothing.
	 */
	private void reponseErrorNotify(int errorCode) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        switch (errorCode) {
            case 1:// "response_parameter_error":
                Toast toast = Toast.makeText(context, context.getText(R.string.response_parameter_error), Toast.LENGTH_LONG);
                toast.show();
                break;
            case 2:// "response_server_error":
                Toast toast2 = Toast.makeText(context, context.getText(R.string.response_server_error), Toast.LENGTH_LONG);
                toast2.show();
                break;
            default:
                break;
        }

    }

    /**
     * Each call starts a new thread; params are stored before Thread.start, which makes them
     * visible to run.
     */
    public void execute(Request... params) {
    	mParams = params;
    	Thread t = new Thread(this);
    	t.start();
    }

	/**
	 * If doInBackground throws, nothing is posted and the listener gets no completion callback.
	 */
	@Override
	public void run() {
		final Response res = doInBackground(mParams);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(res);
            }
        });
		
	}
}
