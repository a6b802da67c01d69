/*
 * Reads account state: the user id from the first row of an account content provider, and whether
 * AccountManager holds any account of a fixed type.
 */
package com.renmetor.superlauncher.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class LetvUserLoginUtils {

	/**
	 * 1、获取userid
	 */
	public static String returnUserId(Context context) {
		// 注释：这个是在有账户的情况下的操作
		String columnUid = "uid";
		Uri uri = Uri
				.parse("content://com.letv.account.userinfo/com.letv");
		Cursor cursor = null;
		try {
			// Reads only the first row. A null cursor or an empty result gives null, and any
			// exception, including one from a missing uid column, is caught and also gives null.
			// The cursor is closed on every path.
			cursor = context.getContentResolver().query(uri, null, null, null,
					null);

			String uid = null;
			if (cursor != null && cursor.moveToFirst()) {
				uid = cursor.getString(cursor.getColumnIndex(columnUid));
			}
			return uid;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;

	}

	/**
	 * 2、判断当前是否有账户 有账户为真
	 */
	public static boolean isLogin(Context context) {
		boolean isLogin = false;
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager
				.getAccountsByType("com.letv");
		// Any registered account of that type counts as logged in; only the first entry is checked
		// for null.
		if (accounts != null && accounts.length > 0) {
			if (accounts[0] != null) {
				isLogin = true;
			}
		}
		return isLogin;
	}
}
