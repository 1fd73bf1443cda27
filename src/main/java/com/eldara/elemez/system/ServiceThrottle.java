/*
 * Rate-limits a named service by storing its last permitted run time in preferences, under a key
 * built from this class name and the service name. canProceedAndSetLastRun both checks and
 * records, so each allowed call restarts the interval.
 */
package com.eldara.elemez.system;

import android.content.Context;

import com.eldara.elemez.preferences.PreferencesRepository;

public class ServiceThrottle {

    protected static final String KEY_PREFIX = ServiceThrottle.class.getName();

    protected String preferenceRepositoryKey;
    protected long interval;

    protected Clock clock;
    protected PreferencesRepository preferencesRepository;

    public ServiceThrottle(
            Context context,
            String serviceName,
            long interval) {
        this(context, serviceName, interval, true);
    }

    public ServiceThrottle(
            Context context,
            String serviceName,
            long interval,
            boolean inExact) {

        this.clock = new Clock();
        this.preferencesRepository = new PreferencesRepository(context);

        this.preferenceRepositoryKey = KEY_PREFIX + "." + serviceName;
        this.interval = interval;
        // By default the interval is cut to 90% and rounded up, so a run that fires slightly early
        // still passes. For example, 60000 becomes 54000 and 15 becomes 14.
        if (inExact){
            // 10% leeway
            this.interval = (long) Math.ceil(interval * 0.9);
        }
    }

    public boolean canProceedAndSetLastRun() {
        boolean proceed;
        long lastRunAt = this.preferencesRepository.getLong(this.preferenceRepositoryKey);

        long now = this.clock.currentTimeMillis();

        // Example: with interval 54000, last run at 100000 and now 150000, the difference is
        // 50000, so the call is refused and the stored time is left unchanged. A clock set back
        // makes the difference negative, which refuses runs until the clock catches up.
        if ((now - lastRunAt) >= this.interval) {
            proceed = true;
        } else {
            proceed = false;
        }

        if (proceed) {
            this.preferencesRepository.saveLong(this.preferenceRepositoryKey, now);
        }

        return proceed;
    }

    public String getPreferenceRepositoryKey() {
        return this.preferenceRepositoryKey;
    }

    public long getInterval() {
        return this.interval;
    }
}
