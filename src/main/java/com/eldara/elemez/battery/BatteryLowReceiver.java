/*
 * Broadcast receiver that starts the battery-low service for any broadcast it gets, without
 * looking at the intent's action or extras.
 */
package com.eldara.elemez.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;

public class BatteryLowReceiver extends BroadcastReceiver {

	private final static String TAG = BatteryLowReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.v(TAG, "onReceive");
		BatteryLowService.start(context);
	}
}
