/*
 * Sends at most one used event per GMT calendar day: on each broadcast it reads the last send time
 * from preferences, and when that time is on a different day, it starts SubmitService with an
 * event for now and saves now as the new last send time.
 */
package com.eldara.elemez.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eldara.elemez.events.Event;
import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.server.SubmitService;

import java.util.Calendar;
import java.util.TimeZone;

public class UsedReceiver extends BroadcastReceiver {

	protected static final String LAST_SENT_TIME = "USED_EVENT_LAST_SENT_TIME";

	private static final String TAG = UsedReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.v(TAG, "onReceive");

		PreferencesRepository repository = new PreferencesRepository(context);
		long lastSent = repository.getLong(LAST_SENT_TIME);

		// One timestamp serves both the day check and the event, so the saved time matches the
		// event sent.
		long now = System.currentTimeMillis();
		if (this.shouldSend(lastSent, now)) {

			Event used = new Event(now);
			SubmitService.start(context, "citizen/used", used);
			repository.saveLong(LAST_SENT_TIME, now);

		}

	}

	/**
	 * Compares year, month and day in GMT; e.g. 23:59 GMT then 00:01 GMT the next day gives true,
	 * two times on one GMT day give false.
	 */
	private boolean shouldSend(long lastSentTime, long currentTime) {

		Calendar lastSent = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		lastSent.setTimeInMillis(lastSentTime);

		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		now.setTimeInMillis(currentTime);

		return !(lastSent.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
				lastSent.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
				lastSent.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH));

	}

}
