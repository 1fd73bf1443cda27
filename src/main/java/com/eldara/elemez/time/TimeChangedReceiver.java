/*
 * Broadcast receiver that logs each broadcast delivered to it and starts TimeCheckService, so the
 * device clock is checked again against the synced server time.
 */
package com.eldara.elemez.time;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;

public class TimeChangedReceiver extends BroadcastReceiver {
	private static final String TAG = "com.eldara.elemez.time.TimeChangedReceiver";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		Logger.v(TimeChangedReceiver.TAG, "onReceive");
		TimeCheckService.start(context);
	}
}
