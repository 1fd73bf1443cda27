/*
 * Serializable snapshot of the device's time settings and its shift from server time, filled by
 * update and submitted by TimeCheckService as the error payload.
 */
package com.eldara.elemez.time;

import android.content.ContentResolver;
import android.content.Context;

import java.io.Serializable;
import java.util.TimeZone;

public class TimeDetails implements Serializable {
	/**
	 * Stays -1 until update sets it, and keeps its previous value if TimeShift has no reference,
	 * because update swallows that exception.
	 */
	long utc = -1;

	long diff = -1;

	boolean autotime;
	boolean autotimezone;
	String timezone;

	/**
	 * Transient, so only the time values and settings are serialized.
	 */
	protected transient Context context;
	protected transient TimeShift timeShift;

	public TimeDetails(final Context context) {
		this.timeShift = new TimeShift(context);
		this.context = context;
	}

	protected TimeDetails(final Context context, final long utc, final long diff, final boolean autotime, final boolean autotimezone, final String timeZone) {
		this.timeShift = new TimeShift(context);
		this.context = context;
		this.utc = utc;
		this.diff = diff;
		this.autotime = autotime;
		this.autotimezone = autotimezone;
		this.timezone = timeZone;
	}
 
	public void update() {
		final ContentResolver contentResolver = this.context.getContentResolver();
		this.autotime = getSystemSettingAsBoolean(contentResolver, android.provider.Settings.System.AUTO_TIME);
		this.autotimezone = getSystemSettingAsBoolean(contentResolver, android.provider.Settings.System.AUTO_TIME_ZONE);
		this.timezone = TimeZone.getDefault().getID();
		try {
			this.utc = this.timeShift.getActualTime();
			this.diff = this.timeShift.getShift();
		} catch (final Exception e) { }
	}
	
	private boolean getSystemSettingAsBoolean(final ContentResolver contentResolver, final String key) {
		// A missing setting falls back to 0 and so reads as false; only the value 1 counts as
		// enabled.
		return android.provider.Settings.System.getInt(contentResolver, key, 0) == 1;
	}

	public long getUtc() {
		return this.utc;
	}

	public long getDiff() {
		return this.diff;
	}

	public boolean getAutotime() {
		return this.autotime;
	}

	public boolean getAutotimezone() {
		return this.autotimezone;
	}

	public String getTimezone() {
		return this.timezone;
	}

}
