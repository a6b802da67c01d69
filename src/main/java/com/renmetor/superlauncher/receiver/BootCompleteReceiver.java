/*
 * Starts T2LauncherActivity in a new task when the stored boot status is 0, and does nothing
 * otherwise; the broadcast's action is not checked.
 */
package com.renmetor.superlauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renmetor.superlauncher.T2LauncherActivity;
import com.renmetor.superlauncher.util.PreferenceHelper;

public class BootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (PreferenceHelper.getBootStatus(context) == 0) {
			Intent i = new Intent(context, T2LauncherActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}
}
