/*
 * Background service that sends stored battery level readings to the server in batches, gated by a
 * throttle. Each pass reads the stored buckets and checks the age of the first reading. If the
 * batch qualifies, the service hands it to the submit service under the "battery/raw" path and
 * then deletes it from the store. It repeats until the store yields nothing or the batch is too
 * recent.
 */
package com.eldara.elemez.battery;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.storage.Store;
import com.eldara.elemez.system.ServiceThrottle;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

import java.util.List;

public class BatteryLevelSubmitService extends WakefulService {

	private final static String TAG = BatteryLevelSubmitService.class.getName();
	protected BatteryStore batteryStore = new BatteryStore(new Store(this));
	/**
	 * The interval is one day (24*60*60*1000 = 86,400,000 ms); it also sets how old the first
	 * bucket must be before sending.
	 */
	protected ServiceThrottle serviceThrottle = new ServiceThrottle(this, BatteryLevelSubmitService.TAG, 24 * 60 * 60 * 1000);

	public BatteryLevelSubmitService() {
		super(BatteryLevelSubmitService.TAG);
	}

	public static void start(Context context) {
		Logger.v(TAG, "start");
		Intent intent = new Intent();
		intent.setClass(context, BatteryLevelSubmitService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}

	@Override
	protected void processIntent(Intent intent) throws Exception {
		Logger.v(TAG, "processIntent");
		if (!this.serviceThrottle.canProceedAndSetLastRun()) {
			return;
		}
		Logger.v(TAG, "serviceThrottle.canProceedAndSetLastRun");
		// Repeats after each delete, so a single intent can send several batches; it stops on a
		// null result or a batch too recent.
		while (true) {
			final List<BatteryLevel> buckets = this.batteryStore.getBuckets();

			if (buckets == null)
				return;
			if (!this.bucketsOldEnoughToSend(buckets))
				return;
			Logger.v(TAG, "submit batteryLevelEvent");
			final BatteryLevelEvent batteryLevelEvent = new BatteryLevelEvent(System.currentTimeMillis(), buckets);
			SubmitService.start(this.getApplicationContext(), "battery/raw", batteryLevelEvent);
			this.batteryStore.delete(buckets);
		}
	}

	private boolean bucketsOldEnoughToSend(final List<BatteryLevel> buckets) {
		// For example, with a one-day interval a first reading 25 hours old is sent and one 2
		// hours old waits. An empty list is never sent.
		if (!buckets.isEmpty()) {
			// if the first entry is in the future 
			// give precedence if there are more than 3 entries
			if (buckets.get(0).getUtc() > System.currentTimeMillis()
					&& buckets.size() > 3)
				return true;
			// A future first reading with three or fewer entries gives a negative age, falls below
			// the interval here, and so waits.
			if (System.currentTimeMillis() - buckets.get(0).getUtc() < this.serviceThrottle.getInterval())
				return false;
			return true;
		}
		return false;
	}
}
