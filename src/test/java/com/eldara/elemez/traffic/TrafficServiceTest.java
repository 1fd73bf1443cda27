/*
 * Sets shadow TrafficStats counters between runs of TrafficService and boot runs of
 * BootCompletedIntentService, then checks the totals sent to traffic/stats. In the first test two
 * runs fall on one UTC day and two on the next; two messages are expected, the second with total
 * 4000 and mobile 500. In the second test the counters fall back at each reboot, yet the totals
 * keep counting across it. counters sets only the receive figures and zeroes the transmit ones, so
 * each total is simply the rx number.
 */
package com.eldara.elemez.traffic;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.bootCompleted.BootCompletedIntentService;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.List;

// instrumented, so the app's System.currentTimeMillis follows the simulated clock
@Config(instrumentedPackages = "com.eldara.elemez.")
public class TrafficServiceTest extends ElemezTest {

    @Before
    public void clock() {
        // Fixes the wall clock before each test, so the UTC day boundary falls at the same point
        // every time.
        SystemClock.setCurrentTimeMillis(1714557600000L);
    }

    @Test
    public void countsAreSubmittedOncePerUtcDay() throws Exception {
        register();
        counters(1000, 100);
        run(TrafficService.class);
        counters(5000, 600);
        run(TrafficService.class);
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        run(TrafficService.class);
        // The second run on the new day sends nothing, which is why exactly two messages arrive.
        run(TrafficService.class);

        List<JsonObject> sent = received("traffic/stats");
        assertEquals(2, sent.size());
        // 5000 - 1000 = 4000 and 600 - 100 = 500: the growth between the counters of the first two
        // runs.
        assertEquals(4000, sent.get(1).get("total").getAsLong());
        assertEquals(500, sent.get(1).get("mobile").getAsLong());
    }

    @Test
    public void totalsSurviveAReboot() throws Exception {
        register();
        counters(1000, 100);
        boot();
        counters(3000, 300);
        run(TrafficService.class);
        counters(200, 20);
        boot();
        counters(500, 50);
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        run(TrafficService.class);

        List<JsonObject> sent = received("traffic/stats");
        // the first boot's counters are all traffic since boot
        assertEquals(1000, sent.get(0).get("total").getAsLong());
        // 2500 = (3000 - 1000) + 500: the growth up to the run before the reboot, plus the 500
        // counted since the reboot.
        assertEquals(2500, sent.get(sent.size() - 1).get("total").getAsLong());
        // Likewise (300 - 100) + 50 = 250 for mobile.
        assertEquals(250, sent.get(sent.size() - 1).get("mobile").getAsLong());
    }

    private void boot() {
        // Runs the boot service directly and settles, so its work is finished before the counters
        // change again.
        device.run(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, BootCompletedIntentService.class));
        device.settle();
    }

    private static void counters(int total, int mobile) {
        ShadowTrafficStats.setTotalRxBytes(total);
        ShadowTrafficStats.setTotalTxBytes(0);
        ShadowTrafficStats.setMobileRxBytes(mobile);
        ShadowTrafficStats.setMobileTxBytes(0);
    }
}
