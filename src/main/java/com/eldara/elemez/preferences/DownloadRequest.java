/*
 * Keeps one download id as a long under a fixed preferences key, so callers can save, read, test
 * for and clear it, with -1 read as no id.
 */
package com.eldara.elemez.preferences;

import android.content.Context;

public class DownloadRequest {

	private static final String SHARED_PREFERENCES_KEY = "DownloadRequest";

	private final PreferencesRepository preferencesRepository;

	public DownloadRequest(Context context) {
		this.preferencesRepository = new PreferencesRepository(context);
	}

	/**
	 * Overwrites any earlier id, since only one download is tracked at a time.
	 */
	public void save(long downloadId) {
		this.preferencesRepository.saveLong(SHARED_PREFERENCES_KEY, downloadId);
	}

	public long get() {
		return this.preferencesRepository.getLong(SHARED_PREFERENCES_KEY);
	}

	/**
	 * Unboxes the stored value and treats only -1 as absent.
	 */
	public boolean exists() {
		Long id = this.preferencesRepository.getLong(SHARED_PREFERENCES_KEY);
		return id != -1;
	}

	public void clear() {
		this.preferencesRepository.clear(SHARED_PREFERENCES_KEY);
	}

}
