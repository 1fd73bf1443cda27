/*
 * Starts UsageService at 10:30 UTC, keeps the screen on for 80 simulated minutes and off for 80
 * more, then runs UsageStatsSubmitService. Two hourly buckets must arrive. The hour-10 bucket
 * holds 1800 s, from 10:30 to 11:00. The hour-11 bucket holds 3000 s, from 11:00 to 11:50. Hour
 * keys are UTC, formatted as year, month, day and hour.
 */
package com.eldara.elemez.utilisation;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;

import com.eldara.elemez.ElemezTest;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.time.Instant;

// the app's wall clock follows the simulated one
@Config(instrumentedPackages = "com.eldara")
public class UsageServiceTest extends ElemezTest {

    @Test
    public void submitsScreenOnSecondsPerFinishedHour() throws Exception {
        register();
        SystemClock.setCurrentTimeMillis(Instant.parse("2024-03-01T10:30:00Z").toEpochMilli());
        UsageService.start(context);
        device.settle();
        broadcast(Intent.ACTION_SCREEN_ON);
        // One-minute steps while the screen is on, so the time counted lines up with the 80-minute
        // span.
        device.advance(Duration.ofMinutes(80), Duration.ofMinutes(1));
        broadcast(Intent.ACTION_SCREEN_OFF);
        // The screen is off here, so coarser steps are enough; this also takes the clock past the
        // end of hour 11.
        device.advance(Duration.ofMinutes(80), Duration.ofMinutes(10));
        run(UsageStatsSubmitService.class);

        JsonArray buckets = received("utilisation/usage").get(0).getAsJsonArray("buckets");
        // Hour 12 saw no screen time, so no bucket is expected for it.
        assertEquals(2, buckets.size());
        assertEquals("2024030110", buckets.get(0).getAsJsonObject().get("hour").getAsString());
        assertEquals(1800, buckets.get(0).getAsJsonObject().get("total").getAsInt());
        assertEquals("2024030111", buckets.get(1).getAsJsonObject().get("hour").getAsString());
        assertEquals(3000, buckets.get(1).getAsJsonObject().get("total").getAsInt());
    }
}
