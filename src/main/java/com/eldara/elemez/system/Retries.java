/*
 * Persists a named attempt counter in preferences and compares it with a fixed maximum.
 */
package com.eldara.elemez.system;

import android.content.Context;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;

public class Retries {

	// Public methods

	public Retries(String key, int maximum, Context context) {
		this.key = key;
		this.maximum = maximum;
		this.preferencesRepository = new PreferencesRepository(context);
	}

	public void increment() {
		Logger.v(TAG, "increment");

		// Reads then writes: the stored count, 0 when absent, is saved as count plus one.
		long retries = this.getCurrent();
		this.preferencesRepository.saveLong(this.key, retries + 1);
	}

	public long getCurrent() {
		return this.preferencesRepository.getLong(this.key, 0L);
	}

	public void reset() {
		Logger.v(TAG, "clear");
		this.preferencesRepository.clear(this.key);
	}

	public boolean exceeded() {
		Logger.v(TAG, "exceeded");
		// With maximum 3 the count reads 3 after three increments, so this returns true; a maximum
		// of 0 is exceeded from the start.
		return this.getCurrent() >= this.maximum;
	}

	// Public properties

	public static String TAG = "com.eldara.elemez.system.Retries";

	// Private properties

	private String key;
	private int maximum;

	// Protected fields

	protected PreferencesRepository preferencesRepository;
}
