/*
 * Sends finished hourly wlan buckets to the server at most once per throttle period. Each run
 * checks the throttle, collects the buckets for hours before the current one, starts a submission
 * on the "wlan/stats" path, and then deletes those buckets locally. When there are no finished
 * buckets, nothing is sent or deleted.
 */
package com.eldara.elemez.wlan;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.ServiceThrottle;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

/**
 * A service submitting completed hourly wlan level buckets to the server.
 */
public class WlanStatsSubmitService extends WakefulService {

	private static String TAG = "com.eldara.elemez.wlan.WlanStatsSubmitService";

	protected WlanStore wlanStore;
	protected Clock clock;
	protected ServiceThrottle serviceThrottle;

	public WlanStatsSubmitService() {
		super(TAG);

		this.wlanStore = new WlanStore(new Store(this));
		this.clock = new Clock();
		// 21600000 ms is six hours, cut by the throttle's 10% leeway to 5.4 hours between runs.
		this.serviceThrottle = new ServiceThrottle(this, TAG, 21600000L);
	}

	/**
	 * Start the WlanStatsSubmitService.
	 * 
	 * @param context
	 *            an Android Context
	 */
	public static void start(Context context) {
		Logger.v(TAG, "start");

		Intent intent = new Intent();
		intent.setClass(context, WlanStatsSubmitService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}

	@Override
	protected void processIntent(Intent intent) {
		// When the throttle refuses, the run ends before the store is read.
		if (serviceThrottle.canProceedAndSetLastRun() == false) {
			return;
		}

		long now = clock.currentTimeMillis();

		// Only hours before the current one are returned, so the hour still being filled stays in
		// the store.
		WlanHourly[] buckets = wlanStore.getBuckets(now);
		if (buckets.length > 0) {
			WlanEvent event = new WlanEvent(now, buckets);

			SubmitService.start(this, "wlan/stats", event);

			// Deletion follows straight after the submit call returns; nothing here waits for the
			// server to answer.
			wlanStore.delete(buckets);
		}
	}
}
