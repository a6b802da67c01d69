/*
 * Reads the device's login state and account user data for one fixed account type through the
 * system AccountManager, and opens an external sign-in screen. One lazily built instance holds the
 * AccountManager, obtained from the application context. Every query looks up the accounts of that
 * type again and uses only the first one, so results follow account changes without any caching.
 */
package com.renmetor.filemanager.cloud.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.renmetor.filemanager.LetvFileManagerApplication;

import java.io.IOException;

public class AccountUtils {

	private static AccountUtils sInstance = null;

	private Context mContext;

	private AccountManager mAccountMgr;

	private String mSessionId;

	private AccountUtils(Context context) {
		mContext = context;
		mAccountMgr = AccountManager.get(context);
		// The session id is set to empty here, and getSessionId returns it as is.
		mSessionId = "";
    }

	/**
	 * Built on first call with the application context, so it holds no activity and lives as long
	 * as the process.
	 */
	public static AccountUtils getInstance() {
		if (null == sInstance) {
			sInstance = new AccountUtils(LetvFileManagerApplication.getApplication());
		}
		return sInstance;
	}

	public String getSessionId() {

		return mSessionId;
	}

	/**
	 * 返回当前的账户登录状态
	 * @return boolean
	 */
	public boolean isLoginIn() {
		boolean isLogin = false;

		Account[] accountList = mAccountMgr.getAccountsByType("com.letv");
		// Logged in means at least one account of the type exists and the first entry is non-null;
		// an empty or null array gives false.
		if (accountList != null && accountList.length > 0 && accountList[0] != null) {
			isLogin = true;
		}
		return isLogin;
	}

	/**
	 * 获取账户的令牌
	 * @return String
	 * @throws OperationCanceledException
	 * @throws IOException
	 * @throws AuthenticatorException
	 */
	public String getAuthToken() throws OperationCanceledException, IOException,
		AuthenticatorException {

		Account[] accountList = mAccountMgr.getAccountsByType("com.letv");
		Log.v("AccountUtils", "accountList : "
				+ (accountList == null ? null : accountList.length));
		// Empty when no account exists; otherwise it is the value stored under the user-data key
		// AuthToken, which AccountManager returns as null when that key is unset.
		String authToken = "";
		if (accountList != null && accountList.length > 0) {
			authToken = mAccountMgr.getUserData(accountList[0], "AuthToken");
		}

		return authToken;
	}

	/**
	 * 获取user id
	 * @return String
	 */
	public String getUID() {
		return getUserData("UID");
	}

	/**
	 * 根据key获账户中的userdata
	 * @param userDataKey : user data的key值
	 */
	public String getUserData(String userDataKey) {
		// An empty or null key is rejected before any account lookup.
		if (TextUtils.isEmpty(userDataKey)) {
			throw new IllegalArgumentException();
		}
		Account[] accountList = mAccountMgr.getAccountsByType("com.letv");
		// With no account the result stays empty; with one, it can still be null if the key was
		// never stored.
		String userdata = "";
		if (accountList != null && accountList.length > 0) {
			userdata = mAccountMgr.getUserData(accountList[0], userDataKey);
		}
		return userdata;
	}

	/**
	 * 增添账户
	 * @param activityToNotify
	 * @param addAccountCallback
	 */
	public synchronized void addAccount(Activity activityToNotify,
			AccountManagerCallback<Bundle> addAccountCallback) {
		// Passing the activity lets AccountManager launch the authenticator's add-account screen
		// itself; the outcome reaches the callback as a Bundle future.
		mAccountMgr.addAccount("com.letv", "AuthToken", null, null, activityToNotify,
				addAccountCallback, null);
	}

	/**
	 * 跳转乐网登陆界面
	 * @param ctx
	 * @param statusCode
	 */
	public static void toAccount(Context ctx, int statusCode) {
		// Targets an explicit activity in another package; the status code travels as the
		// status_code extra.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClassName("com.letv.t2.account",
		"com.letv.t2.account.activity.AccountGuideActivity");
		intent.putExtra("status_code", statusCode);
		ctx.startActivity(intent);
	}
}
