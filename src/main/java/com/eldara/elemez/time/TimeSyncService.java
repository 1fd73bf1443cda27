/*
 * Refreshes the TimeShift reference when none is stored or when it is an hour old or more, and
 * after the first sync starts TimeCheckService.
 */
package com.eldara.elemez.time;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.system.RegisteredDeviceWakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class TimeSyncService extends RegisteredDeviceWakefulService {
	private static final String TAG = TimeSyncService.class.getName();

	protected TimeShift timeShift = new TimeShift(this);

	public TimeSyncService() {
		super(TimeSyncService.TAG);
	}

	public static void start(final Context context) {
		Logger.v(TimeSyncService.TAG, "start");
		final Intent intent = new Intent();
		intent.setClass(context, TimeSyncService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}

	@Override
	protected void onProcessIntent(final Intent intent) throws Exception {
		// Short-circuit evaluation keeps getAge from being called, and from throwing, when no
		// reference exists.
		if (!this.timeShift.isAvailable() || this.timeShift.getAge() >= DateUtils.HOUR_IN_MILLIS) {
			// Read before update, because update makes the reference available and would turn this
			// false.
			final boolean isInitialSetup = !this.timeShift.isAvailable();
			this.timeShift.update();
			if (isInitialSetup) {
				TimeCheckService.start(this);
			}
		}
	}

}
