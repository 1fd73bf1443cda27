/*
 * Wakeful service that submits finished hourly usage. The ServiceThrottle limits it to one pass
 * per six hours. Each pass collects all buckets for hours before the current one and hands them to
 * SubmitService as a UsageEvent for "utilisation/usage", then removes them from the store.
 */
package com.eldara.elemez.utilisation;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.ServiceThrottle;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class UsageStatsSubmitService extends WakefulService {
	
	private static String TAG = "com.eldara.elemez.utilisation.UsageStatsSubmitService";

	protected UsageStore usageStore;
	protected Clock clock;
	protected ServiceThrottle serviceThrottle;
	
	public UsageStatsSubmitService() {
		super(TAG);
		this.usageStore = new UsageStore(new Store(this));
		this.clock = new Clock();
		this.serviceThrottle = new ServiceThrottle(this, TAG, DateUtils.HOUR_IN_MILLIS * 6);
	}

	public static void start(Context context) {
		Logger.v(TAG, "start");
		Intent intent = new Intent();
		intent.setClass(context, UsageStatsSubmitService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}
	
	@Override
	protected void processIntent(Intent intent) {
		// When the throttle refuses, the intent is ignored entirely.
		if (this.serviceThrottle.canProceedAndSetLastRun()) {
			long now = this.clock.currentTimeMillis();
			UsageHourly[] buckets = this.usageStore.getBuckets(now);
			// An empty result sends nothing and deletes nothing.
			if (buckets.length > 0) {
				UsageEvent event = new UsageEvent(now, buckets);
				SubmitService.start(this, "utilisation/usage", event);
				// Rows are deleted right after the submit service is started with the event,
				// removing every hour up to the latest bucket sent.
				this.usageStore.delete(buckets);
			}
		}
	}

}
