package com.eldara.elemez.preferences;

import android.content.Context;

/**
 * Keeps one long id under the key given at construction.
 */
public class UpgradeSharedPreferences {

    public static final String DOWNLOAD_SHARED_PREFERENCES_KEY = "DownloadRequest";
    public static final String LAST_UPDATED_SHARED_PREFERENCES_KEY = "LastUpdated";
    public static final String EXTENSION_DOWNLOAD_SHARED_PREFERENCES_KEY = "ExtensionDownloadRequest";
    public static final String EXTENSION_LAST_UPDATED_SHARED_PREFERENCES_KEY = "ExtensionLastUpdated";

    private final PreferencesRepository preferencesRepository;
    private String key;

    public UpgradeSharedPreferences(Context context, String key) {

        this.key = key;
        this.preferencesRepository = new PreferencesRepository(context);
    }

    public void save(long id) {

        this.preferencesRepository.saveLong(this.key, id);
    }

    public long get() {

        return this.preferencesRepository.getLong(this.key);
    }

    public boolean exists() {

        // Relies on getLong's -1 default, so after save(-1), exists() returns false.
        Long id = this.preferencesRepository.getLong(this.key);

        return id != -1;
    }

    public void clear() {

        this.preferencesRepository.clear(this.key);
    }
}
