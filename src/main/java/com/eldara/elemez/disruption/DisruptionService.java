/*
 * Turns a disruption broadcast into a Disruption and hands it to SubmitService under the name
 * disruption. start points the incoming intent at this service and launches it through
 * WakefulServiceHelper. processIntent then reads the four extras, checks them, and either submits
 * the event or logs it and drops it.
 */
package com.eldara.elemez.disruption;

import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

public class DisruptionService extends WakefulService {
	protected static final String TAG = "com.eldara.elemez.server.DisruptionService";

	public DisruptionService() {
		super(DisruptionService.TAG);
	}

	public static void start(Context context, Intent intent) {
		Logger.v(DisruptionService.TAG, "start");

		// setClass changes the caller's own intent object, not a copy.
		intent.setClass(context, DisruptionService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}

	protected void processIntent(Intent intent) {
		// Defaults to 0 when absent, but validate rejects an intent with no timestamp, so this
		// default never reaches a submitted event.
		long utc = intent.getLongExtra("elemez.intent.extra.TIMESTAMP", 0);
		String sender = intent.getStringExtra("elemez.intent.extra.SENDER");
		String source = intent.getStringExtra("elemez.intent.extra.SOURCE");
		boolean userInitiated = intent.getBooleanExtra("elemez.intent.extra.USER_INITIATED", false);

		Logger.v(DisruptionReceiver.class.getName(), String.format("%d %s %s %s", utc, sender, source, userInitiated));

		if (this.validate(intent)) {
			Disruption disruption = new Disruption(utc, sender, source, userInitiated);
			SubmitService.start(this, "disruption", disruption);
		} else {
			Logger.e(DisruptionReceiver.class.getName(), "Disruption event discarded due to intent being invalid");
		}
	}

	/**
	 * Sender and source must be non-empty strings, while the timestamp and the user-initiated flag
	 * only need to be present, so an explicit 0 or false passes.
	 */
	private boolean validate(Intent intent) {
		if ("".equals(intent.getStringExtra("elemez.intent.extra.SENDER")) || intent.getStringExtra("elemez.intent.extra.SENDER") == null) {
			return false;
		} else if ("".equals(intent.getStringExtra("elemez.intent.extra.SOURCE")) || intent.getStringExtra("elemez.intent.extra.SOURCE") == null) {
			return false;
		} else if (!intent.hasExtra("elemez.intent.extra.TIMESTAMP")) {
			return false;
		} else if (!intent.hasExtra("elemez.intent.extra.USER_INITIATED")) {
			return false;
		}

		return true;
	}
}
