/*
 * Keeps three running traffic counters (total, mobile and core) together with the last send time
 * and a reboot flag, all persisted in the default SharedPreferences. The constructor loads the
 * stored state. Callers then feed byte counts through update, take a Traffic snapshot with
 * toTraffic, and mark it sent. Changes stay in memory until save() writes every field through one
 * editor, while reset() removes the stored keys.
 */
package com.eldara.elemez.traffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.eldara.elemez.logger.Logger;

public class Totals {

	protected static final String TAG = "com.eldara.elemez.traffic.Totals";
	
	/**
	 * LAST_SENT_TIME is written by save and removed by reset, but REBOOTED is only written by save
	 * and survives a reset.
	 */
	protected static final String LAST_SENT_TIME = "TRAFFIC_LAST_SENT_TIME_2";
	
	protected static final String REBOOTED = "TRAFFIC_REBOOTED_2";
	
	protected final Context context;
	
	protected long lastSentTime;
	
	protected boolean rebooted;
	
	protected Total total;
	
	protected Total mobile;
	
	protected Total elemez;

	public Totals(Context context) {
		this.context = context;
		this.load();
	}

	private void load() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.lastSentTime = preferences.getLong(LAST_SENT_TIME, 0);
		this.rebooted = preferences.getBoolean(REBOOTED, false);
		this.total = new Total("TOTAL", preferences, this.lastSentTime);
		this.mobile = new Total("MOBILE", preferences, this.lastSentTime);
		// The core counter is given 0 as its last sent time, while the other two get the stored
		// value.
		this.elemez = new Total("ELEMEZ", preferences, 0);
	}

	public void flagRebooted() {
		this.rebooted = true;
	}
	
	public boolean hasRebooted() {
		return this.rebooted;
	}
	
	public long getLastSentTime() {
		return this.lastSentTime;
	}
	
	/**
	 * Only the stored keys are cleared; the in-memory fields, including lastSentTime and rebooted,
	 * keep their current values.
	 */
	public void reset() {
		Logger.v(TAG, "reset");
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(LAST_SENT_TIME);
		this.total.reset(editor);
		this.mobile.reset(editor);
		this.elemez.reset(editor);
		editor.commit();
	}

	/**
	 * Returns true if at least one counter had never been sent; each counter is checked on its
	 * own, so only those that need it are initialised.
	 */
	public boolean firstTimeReset(long time, long total, long mobile, long core) {
		boolean result = false;
		if (this.total.neverSent()) {
			Logger.v(TAG, "firstTimeReset: total");
			this.total.firstTimeReset(time, total);
			result = true;
		}
		if (this.mobile.neverSent()) {
			Logger.v(TAG, "firstTimeReset: mobile");
			this.mobile.firstTimeReset(time, mobile);
			result = true;
		}
		if (this.elemez.neverSent()) {
			Logger.v(TAG, "firstTimeReset: core");
			this.elemez.firstTimeReset(time, core);
			result = true;
		}
		return result;
	}

	/**
	 * Clears the flag in memory only; save() must follow for the change to persist.
	 */
	public void afterReboot() {
		this.rebooted = false;
		this.total.afterReboot();
		this.mobile.afterReboot();
		this.elemez.afterReboot();
	}

	public void update(long totalBytes, long mobileBytes, long coreBytes) {
		this.total.update(totalBytes);
		this.mobile.update(mobileBytes);
		this.elemez.update(coreBytes);
	}

	Traffic toTraffic(long time) {
		long totalBytes = this.total.getGrandTotalSinceLastSent();
		long mobileBytes = this.mobile.getGrandTotalSinceLastSent();
		long coreBytes = this.elemez.getGrandTotalSinceLastSent();
	
		// Mobile or core exceeding total triggers a stored reset and a zeroed report, e.g. total 100,
		// mobile 150 gives Traffic(time, 0, 0, 0).
		if ((mobileBytes > totalBytes) || (coreBytes > totalBytes)) {
			this.reset();
			totalBytes = 0;
			mobileBytes = 0;
			coreBytes = 0;
		}
		
		return new Traffic(time, totalBytes, mobileBytes, coreBytes);
	}

	/**
	 * Updates memory only; save() is needed afterwards to persist the new send time.
	 */
	public void sent(long time) {
		Logger.v(TAG, "send");
		this.lastSentTime = time;
		this.total.sent(time);
		this.mobile.sent(time);
		this.elemez.sent(time);
	}
	
	@Override
	public String toString() {
		return "lastSentTime: " + this.lastSentTime + 
				", total: " + this.total.toString() + 
				", mobile: " + this.mobile.toString() + 
				", core: " + this.elemez.toString();
	}

	public void save() {
		Logger.v(TAG, "saving: " + this.toString());
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(LAST_SENT_TIME, this.lastSentTime);
		editor.putBoolean(REBOOTED, this.rebooted);
		this.total.save(editor);
		this.mobile.save(editor);
		this.elemez.save(editor);
		editor.commit();
	}
}
