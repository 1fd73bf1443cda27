/*
 * Remembers when a named task last ran, as a millisecond timestamp in preferences keyed by the
 * task name, and reports whether the interval has passed since then. record stores the current
 * time and timeElapsed compares against it. timeElapsed writes the time itself only when the
 * stored value lies in the future.
 */
package com.eldara.elemez.system;

import android.content.Context;

import com.eldara.elemez.logger.Logger;
import com.eldara.elemez.preferences.PreferencesRepository;

public class PeriodicBackoutCheck {
    private static String TAG = PeriodicBackoutCheck.class.getName();
    private final String task;
    private final long interval;
    protected Clock clock;
    protected PreferencesRepository preferencesRepository;

    public PeriodicBackoutCheck(String task, long intervalInMilliSeconds, Context context) {
        Logger.v(TAG, String.format("PeriodicBackoutCheck %s %d", task, intervalInMilliSeconds));
        this.task = task;
        this.interval = intervalInMilliSeconds;

        this.clock = new Clock();
        this.preferencesRepository = new PreferencesRepository(context);
    }

    public void record() {
        Logger.v(TAG, "record");
        this.preferencesRepository.saveLong(this.task, this.clock.currentTimeMillis());
    }

    public boolean timeElapsed() {
        boolean elapsed = true;
        Logger.v(TAG, "timeElapsed");
        long lastRun = this.preferencesRepository.getLong(this.task);

        // A stored time later than now, such as after the clock was set back, is replaced with the
        // current time, and this check still reports elapsed.
        if (lastRun > this.clock.currentTimeMillis()) {
            Logger.w(TAG, String.format("lastRun in future, %d, current %d", lastRun, this.clock.currentTimeMillis()));
            record();
        } else {
            // Example: with interval 60000, last run at 100000 and now 150000, the difference is
            // 50000, so the interval has not elapsed.
            if ((this.clock.currentTimeMillis() - lastRun) < this.interval) {
                elapsed = false;
            }
        }

        return elapsed;
    }


}
