/*
 * Compares the device clock with the server time reference kept by TimeShift and keeps a stopped
 * flag in preferences in step with the result. A shift under fifteen minutes clears the flag and
 * submits a recovery event. A larger shift sets the flag, records the time and submits
 * TimeDetails, at most once per day. STOPPED_TIME is shared by both paths: recovery clears it, so
 * the next error is reported at once.
 */
package com.eldara.elemez.time;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.events.Event;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.server.Server;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.system.Clock;
import com.eldara.elemez.system.RegisteredDeviceWakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class TimeCheckService extends RegisteredDeviceWakefulService {
	private static final String TAG = TimeCheckService.class.getName();
	/**
	 * Preference key for the time the last error report was recorded; timeError compares against
	 * it.
	 */
	protected static final String STOPPED_TIME = TimeCheckService.TAG + ":STOPPED_TIME";

	protected PreferencesRepository preferencesRepository = new PreferencesRepository(this);
	protected TimeShift timeShift = new TimeShift(this);
	protected TimeDetails timeDetails = new TimeDetails(this);
	protected Clock clock = new Clock();

	public TimeCheckService() {
		super(TimeCheckService.TAG);
	}

	public static void start(final Context context) {
		Logger.v(TimeCheckService.TAG, "start");
		final Intent intent = new Intent();
		intent.setClass(context, TimeCheckService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}

	@Override
	protected void onProcessIntent(final Intent intent) throws Exception {
		if (this.timeShift.isAvailable()) {
			final long diff = this.timeShift.getShift();
			// 15 * 60 * 1000 = 900,000 ms. Example: a device clock of 1,960,000, a synced server
			// time of 1,000,000 and 60,000 ms elapsed since the sync give a shift of 900,000,
			// which is not below the limit, so timeError runs.
			if (Math.abs(diff) < (15 * 60 * 1000)) {
				recovered();
			} else {
				timeError(diff);
			}
		}
	}

	private void recovered() throws Exception {
		// Acts only if an earlier error set the stopped flag, so repeated good checks submit
		// nothing.
		if (this.preferencesRepository.getBoolean(Server.STATUS_STOPPED)) {
			Logger.w(TimeCheckService.TAG, String.format("Time shift recovered"));
			this.preferencesRepository.saveBoolean(Server.STATUS_STOPPED, false);
			this.preferencesRepository.clear(TimeCheckService.STOPPED_TIME);
			SubmitService.start(this, "citizen/time/recovery", new Event(this.timeShift.getActualTime()));
		}
	}

	private void timeError(final long diff) throws Exception {
		final long lastSent = this.preferencesRepository.getLong(TimeCheckService.STOPPED_TIME);
		// Both values compared come from server-derived time, not from the device clock, so a
		// wrong device clock does not move the daily limit.
		if (this.clock.isDifferentDay(this.timeShift.getActualTime(), lastSent)) {
			Logger.w(TimeCheckService.TAG, String.format("Time shift error, diff: %d", diff));
			this.timeDetails.update();
			this.preferencesRepository.saveBoolean(Server.STATUS_STOPPED, true);
			this.preferencesRepository.saveLong(TimeCheckService.STOPPED_TIME, this.timeDetails.getUtc());
			SubmitService.start(this, "citizen/time/error", this.timeDetails);
		}
	}

}
