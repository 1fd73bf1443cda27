/*
 * Reports the time zone, whether automatic date and time and automatic time zone are on, and a
 * time error, all taken from TimeDetails. It answers only when the flags carry InfrequentChanging,
 * as boot's changing pass (2) and the changing pass for other intents (14) do.
 */
package com.eldara.elemez.details;

import android.content.Context;

import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.time.TimeDetails;

public class LocalizationDetailsProvider extends DetailsProvider {

	protected static final String AutoTime = "Automatic Date & Time", AutoTimeZone = "Automatic Time Zone", Timezone = "Timezone", TimeError = "Time Error";
	protected PreferencesRepository preferencesRepository;
	protected TimeDetails timeDetails;
    private static final String TAG = LocalizationDetailsProvider.class.getName();
	
	public LocalizationDetailsProvider(Context context) {
		super(context);
		preferencesRepository = new PreferencesRepository(context);
		timeDetails = new TimeDetails(context);
	}

	@Override
	public Details getDetails(int flags) {
		if (shouldIgnoreDetails(flags))
			return details;		
		timeDetails.update();
		
		details.put(Timezone, timeDetails.getTimezone());
		// The booleans are stored as the text "Enabled" or "Disabled".
		details.put(AutoTime, timeDetails.getAutotime() ? "Enabled" : "Disabled");
		details.put(AutoTimeZone, timeDetails.getAutotimezone() ? "Enabled" : "Disabled");

		// a UTC of -1 means the time could not be determined
		if(timeDetails.getUtc() == -1) {
			details.put(TimeError, "Unknown");
		} else {
			// The long from getDiff is stored as decimal text, so -1500 becomes "-1500".
			details.put(TimeError, Long.valueOf(timeDetails.getDiff()).toString());
		}
		
		return details;
	}
	
	private boolean shouldIgnoreDetails(int flags) {
		return !hasFlag(flags, InfrequentChanging);
	}
}
