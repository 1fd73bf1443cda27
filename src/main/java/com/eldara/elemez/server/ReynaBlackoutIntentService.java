/*
 * Starts itself through WakefulServiceHelper and, when it processes an intent, applies all
 * blackout settings from the configuration through ReynaBlackoutHandler.setBlackout.
 */
package com.eldara.elemez.server;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class ReynaBlackoutIntentService extends WakefulService {

	private static final String TAG = "com.eldara.elemez.server.ReynaBlackoutIntentService";

	public ReynaBlackoutIntentService() {
		super(TAG);
	}

	public static void start(Context context) {
		start(context, new Intent());
	}

	public static void start(Context context, Intent originalIntent) {
		Logger.v(TAG, "start");
		// Copying the caller's intent keeps its action and extras while pointing the copy at this
		// service class; the caller's intent itself is not modified.
		Intent intent = new Intent(originalIntent);
		intent.setClass(context, ReynaBlackoutIntentService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}

	@Override
	protected void processIntent(Intent intent) throws Exception {
		Logger.v(TAG, "processIntent");
		new ReynaBlackoutHandler().setBlackout(this);
	}
}
