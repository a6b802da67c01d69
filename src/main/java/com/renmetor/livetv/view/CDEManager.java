/*
 * Process-wide singleton around CdeHelper that turns a source URL into a local play URL and tracks
 * whether the CDE service can be used. getPlayUrl appends fixed query parameters and the terminal
 * ID, asks CdeHelper for a linkshell URL and then for the play URL, and keeps the result in
 * mTempPlayUrl. Later stopPlay and getDownloadSpeed calls act on that stored URL. Readiness is
 * reported from two sources, a cde_ready broadcast and the service connection callbacks, and
 * getCDEStatus returns true if either flag is set.
 */
package com.renmetor.livetv.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.letv.pp.func.CdeHelper;
import com.letv.pp.listener.OnServiceConnectionListener;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.ProductUtil;

/**
 * @Description CDE manage class
 * @ClassName CDEManager
 */
public class CDEManager implements OnServiceConnectionListener {
	
	/**
	 * Created once by getInstance; later calls return it whatever context they pass.
	 */
	private static CDEManager sCdeManager;
	
	private Context mContext;
	
	private CdeHelper mCdeHelper;
	
	private final String cdeParams = "port=6990&app_id=10&ostype=android&channel_default_multi=0";
	
	/**
	 * Last URL returned by getPlayUrl; while it is null or empty, stopPlay does nothing and
	 * getDownloadSpeed returns 0.
	 */
	private String mTempPlayUrl;
	
	/**
	 * Set only by CDEStatusReceiver and never cleared in this class.
	 */
	private boolean mCDEReady = false;
	
	private boolean mCDEConnected = false;
	
	/**
	 * ACTION_CDE_READY broadcast receiver class
	 * @ClassName CDEStatusReceiver
	 */
	@Deprecated
	public class CDEStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.letv.pp.action.cde_ready".equals(intent.getAction())) {
				LetvLog.d("CDEManager", " ACTION_CDE_READY === ");
				mCDEReady = true;
			}
		}
	};
	
	private CDEManager(Context context) {		
		mContext = context;
		
		IntentFilter intentFilter = new IntentFilter("com.letv.pp.action.cde_ready");
		mContext.registerReceiver(new CDEStatusReceiver(), intentFilter);
		
		mCdeHelper = CdeHelper.getInstance(mContext, cdeParams);
		mCdeHelper.setOnServiceConnectionListener(this);
	}
	
	/**
	 * Synchronized so that two threads racing on first use cannot build two instances and register
	 * two receivers.
	 */
	public static synchronized CDEManager getInstance(Context context) {
    	if (sCdeManager == null){
			LetvLog.d("CDEManager", " getInstance ==== ");    		
    		sCdeManager = new CDEManager(context);
    	}
        return sCdeManager;	
	}   
	
	public void startCDE() {
		LetvLog.d("CDEManager", " startCDE() === ");
		mCdeHelper.start();
	}
	
	public String getPlayUrl(String orgUrl) {		
		String paramsUrl = addLinkShellParams(orgUrl);	
		String linkShellUrl = mCdeHelper.getLinkshellUrl(paramsUrl);
		mTempPlayUrl = mCdeHelper.getPlayUrl(linkShellUrl);
		
		LetvLog.d("CDEManager", " play url == " + mTempPlayUrl);		
		
		return mTempPlayUrl;
	}
	
	/**
	 * CDE stop
	 */
	public void stopCDE() {
		LetvLog.d("CDEManager", " stopCDE() === ");
		mCdeHelper.stop();
	}
	
	public void stopPlay() {		
		// Only a URL that getPlayUrl produced earlier is stopped; mTempPlayUrl keeps its value
		// afterwards.
		if (TextUtils.isEmpty(mTempPlayUrl) == false) {
			mCdeHelper.stopPlay(mTempPlayUrl);
		}
	}
	
	/**
	 * Get CDE status
	 */
	public boolean getCDEStatus() {
		LetvLog.d("CDEManager", " mCDEReady || mCDEConnected = " + mCDEReady + ":" + mCDEConnected);		
		return (mCDEReady||mCDEConnected) ;
	}
	
	/**
	 * Get current network speed
	 * 
	 * @return download speed of the current play url, 0 if there is none
	 */
	public long getDownloadSpeed() {
		long downloadSpeed = 0;
		if (TextUtils.isEmpty(mTempPlayUrl)){			
		} else {
			LetvLog.d("CDEManager", " getDownloadSpeed url ==== " + mTempPlayUrl);
			downloadSpeed = mCdeHelper.getDownloadSpeed(mTempPlayUrl);
		}
		
		return downloadSpeed;
	}
	
	
	private String addLinkShellParams(String orgUrl) {
		LetvLog.d("CDEManager", " addLinkShellParams() orgUrl = " + orgUrl);
		StringBuilder strBuilder = new StringBuilder();
		// orgUrl is appended as it is, so the leading "&" below joins correctly only after an
		// existing query string; a null orgUrl becomes the text "null".
		strBuilder.append(orgUrl);
		strBuilder.append("&platid=10&splatid=1014&hwtype=androidos");
		strBuilder.append("&pay=0&ostype=android&playid=1&format=1&expect=1");
		strBuilder.append("&termid=");
		strBuilder.append(ProductUtil.terminalID(mContext));
		
		LetvLog.d("CDEManager", " addLinkShellParams retUrl= " + strBuilder.toString());
		
		return strBuilder.toString();
	}
	
	@Override
	public void onServiceConnected() {
		// A connection counts only if CdeHelper also reports isReady at that moment.
		if (mCdeHelper.isReady()) {
			LetvLog.d("CDEManager", " ACTION_CDE_Connected === ");
			mCDEConnected = true;
		}
	}

	@Override
	public void onServiceDisconnected() {
		LetvLog.d("CDEManager", " ACTION_CDE_Disconnected === ");
		// Only this flag is cleared; mCDEReady keeps its value, so getCDEStatus can still return
		// true.
		mCDEConnected = false;
	}
	
}
