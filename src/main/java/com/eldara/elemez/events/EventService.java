/*
 * Converts an event broadcast into an ExternalEvent and submits it to SubmitService under the name
 * event. start points the caller's intent at this service and launches it wakefully. processIntent
 * reads the timestamp, sender, source, type and a data bundle. It drops the intent if any check
 * fails, and otherwise flattens the bundle into a string map.
 */
package com.eldara.elemez.events;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.server.SubmitService;
import com.eldara.elemez.system.WakefulService;
import com.eldara.elemez.system.WakefulServiceHelper;

import java.util.HashMap;
import java.util.Map;

public class EventService extends WakefulService {
	protected static final String TAG = "com.eldara.elemez.events.EventService";

	public EventService() {
		super(EventService.TAG);
	}

	public static void start(Context context, Intent intent) {
		Logger.v(EventService.TAG, "start");

		intent.setClass(context, EventService.class);
		WakefulServiceHelper.startWakefulService(context, intent);
	}

	protected void processIntent(Intent intent) {
		// -1 marks a missing timestamp, so an intent that really carries -1 is rejected by valid
		// as well.
		long utc = intent.getLongExtra("elemez.intent.extra.TIMESTAMP", -1);
		String sender = intent.getStringExtra("elemez.intent.extra.SENDER");
		String source = intent.getStringExtra("elemez.intent.extra.SOURCE");
		String type = intent.getStringExtra("elemez.intent.extra.TYPE");
		Bundle payload = intent.getBundleExtra("elemez.intent.extra.DATA");

		if (!this.valid(sender, source, type, payload, utc)) {
			Logger.w(EventReceiver.class.getName(), "Event discarded due to intent being invalid");
			return;
		}

		ExternalEvent event = new ExternalEvent(utc, sender, source, type, transform(payload));
		SubmitService.start(this, "event", event);
	}

	private Map<String, String> transform(Bundle payload) {
		Map<String, String> properties = new HashMap<String, String>();

		for(String key: payload.keySet()) {
			// getString returns null for a key whose value is not a String, so such keys are kept
			// with a null value.
			properties.put(key, payload.getString(key));
		}

		return properties;
	}

	/**
	 * Requires a non-empty sender, source and type, a bundle with at least one key, and a
	 * timestamp other than -1.
	 */
	private boolean valid(String sender, String source, String type, Bundle payload, long utc) {
		return !(
			TextUtils.isEmpty(sender) ||
			TextUtils.isEmpty(source) ||
			TextUtils.isEmpty(type) ||
			payload == null ||
			payload.keySet().isEmpty() ||
			utc == -1
		);
	}
}
