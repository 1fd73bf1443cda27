/*
 * Covers time-shift reporting against a saved sync point, which pairs a server time with an
 * elapsed-realtime reading. The first test syncs, then puts the wall clock 20 minutes behind
 * elapsed time. It expects one citizen/time/error with diff -1200000 ms even though two clock
 * broadcasts arrive. After another sync an hour later, TimeCheckService must report one recovery.
 * The second test plants sync points shifted by about 15 minutes either way to pin the error
 * threshold.
 */
package com.eldara.elemez.time;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.preferences.PreferencesRepository;
import com.eldara.elemez.system.Clock;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.time.Instant;

// the app's wall clock follows the simulated one
@Config(instrumentedPackages = "com.eldara")
public class TimeCheckServiceTest extends ElemezTest {

    @Test
    public void reportsAShiftOnceADayAndItsRecovery() throws Exception {
        register();
        run(TimeSyncService.class);
        // The sync here saves the device's own current time as the server time, so no shift exists
        // yet.
        assertEquals(new Clock().currentTimeMillis(), new PreferencesRepository(context).getLong(TimeShift.TimeSyncServerTime));

        // elapsed time runs on while the wall clock stands: the device clock falls 20 min behind
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(20));
        broadcast(Intent.ACTION_TIME_CHANGED);
        // Two clock-change broadcasts still yield one error, as errors are reported once a day.
        broadcast(Intent.ACTION_TIMEZONE_CHANGED);
        assertEquals(1, received("citizen/time/error").size());
        // -20 * 60_000 = -1200000 ms; the diff is negative because the device clock is behind.
        assertEquals(-20 * 60_000, received("citizen/time/error").get(0).get("diff").getAsLong());

        device.advance(Duration.ofHours(1), Duration.ofMinutes(10));
        run(TimeSyncService.class);
        run(TimeCheckService.class);
        assertEquals(1, received("citizen/time/recovery").size());
    }

    @Test
    public void aShiftOfFifteenMinutesIsAnError() throws Exception {
        register();
        // A fixed wall clock keeps every planted sync point at the same instant.
        SystemClock.setCurrentTimeMillis(Instant.parse("2024-03-01T12:00:00Z").toEpochMilli());
        // 900000 ms is 15 minutes; the values on each side of it, with both signs, show where the
        // threshold lies.
        long[] shifts = {899_999, 900_000, -899_999, -900_000};
        int[] errors = {0, 1, 1, 2};
        // Counts are cumulative: 899999 adds nothing; 900000 adds an error; -899999 is back under
        // the limit and counts as a recovery; -900000 adds a second error. An error is therefore
        // any shift whose size is at least 900000 ms.
        int[] recoveries = {0, 0, 1, 1};
        for (int i = 0; i < shifts.length; i++) {
            PreferencesRepository preferences = new PreferencesRepository(context);
            // Saving the server time as now minus the shift makes the device clock read that many
            // ms ahead of the server.
            preferences.saveLong(TimeShift.TimeSyncServerTime, new Clock().currentTimeMillis() - shifts[i]);
            // The current elapsed realtime means no time has passed since the planted sync, so the
            // shift alone decides the result.
            preferences.saveLong(TimeShift.TimeSyncElapsedRealtime, SystemClock.elapsedRealtime());
            run(TimeCheckService.class);
            assertEquals("shift " + shifts[i], errors[i], received("citizen/time/error").size());
            assertEquals("shift " + shifts[i], recoveries[i], received("citizen/time/recovery").size());
        }
    }
}
