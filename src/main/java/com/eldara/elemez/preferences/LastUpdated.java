/*
 * Keeps one long under a fixed preferences key, with -1 marking it unset, so callers can save,
 * read, reset and test it.
 */
package com.eldara.elemez.preferences;

import android.content.Context;

public class LastUpdated {

	private static final String SHARED_PREFERENCES_KEY = "LastUpdated";

	private final PreferencesRepository preferencesRepository;

	public LastUpdated(Context context) {
		this.preferencesRepository = new PreferencesRepository(context);
	}

	public void save(long lastUpdated) {
		this.preferencesRepository.saveLong(SHARED_PREFERENCES_KEY, lastUpdated);
	}

	public long get() {
		return this.preferencesRepository.getLong(SHARED_PREFERENCES_KEY);
	}

	/**
	 * Writes -1 rather than removing the key, so exists() gives false afterwards.
	 */
	public void reset() {
		this.save(-1);
	}

	/**
	 * Unboxes the stored value and treats only -1 as unset.
	 */
	public boolean exists() {
		Long lastUpdated = this.preferencesRepository.getLong(SHARED_PREFERENCES_KEY);
		return lastUpdated != -1;
	}

}
