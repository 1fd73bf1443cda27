package com.eldara.elemez.utilisation;

import android.content.Context;

import com.eldara.elemez.preferences.PreferencesRepository;

/**
 * Persists the start of the currently tracked interval in preferences. 0, the default from get,
 * means nothing is being tracked.
 */
public class UsageTracker {
    protected static final String LAST_RECORDED_TIME = "UTILISATION_USAGE_EVENT_LAST_RECORDED_TIME";
    private Context context;

    public UsageTracker(Context context) {
        this.context = context;
    }

    public void update(long screenStartTime) {
        PreferencesRepository preferencesRepository = new PreferencesRepository(context);
        preferencesRepository.saveLong(LAST_RECORDED_TIME, screenStartTime);
    }

    public long get() {
        return new PreferencesRepository(context).getLong(LAST_RECORDED_TIME, 0L);
    }

    public void clear() {
        new PreferencesRepository(context).clear(LAST_RECORDED_TIME);
    }
}
