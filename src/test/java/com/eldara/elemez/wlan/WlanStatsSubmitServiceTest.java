/*
 * Checks that Wi-Fi signal readings are grouped by hour and that only hours already finished are
 * submitted. After registering, the test gives the Wi-Fi manager a connection and takes readings
 * through the five-minute alarm service at chosen signal levels. It then runs the quarterly alarm
 * service and inspects the buckets received under wlan/stats.
 */
package com.eldara.elemez.wlan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.initialisation.FiveMinutesAlarmService;
import com.eldara.elemez.initialisation.QuarterlyAlarmService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiManager;

import java.time.Duration;

// Clock's System.currentTimeMillis follows the simulated clock only when instrumented
@Config(instrumentedPackages = "com.eldara.elemez.system")
public class WlanStatsSubmitServiceTest extends ElemezTest {

    @After
    public void resetLevel() {
        // The level is static shadow state and outlives the test, so it is put back to 1f here to
        // keep later tests from inheriting the last level set.
        ShadowWifiManager.setSignalLevelInPercent(1f);
    }

    @Test
    public void submitsTheAverageOfEachFinishedHour() throws Exception {
        register();
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(new WifiInfo.Builder().setNetworkId(1).build());
        reading(0.5f);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        reading(0.25f);
        // A full hour later the third reading falls in the next hour. That hour has not finished
        // when submitting runs, so only one bucket is expected.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        reading(1f);

        run(QuarterlyAlarmService.class);
        JsonArray buckets = received("wlan/stats").get(0).getAsJsonArray("buckets");
        assertEquals(1, buckets.size());
        JsonObject hour = buckets.get(0).getAsJsonObject();
        // The first two readings, taken one day on and five minutes apart, share the hour key
        // written as yyyyMMddHH.
        assertEquals("1970010200", hour.get("hour").getAsString());
        // The count is 2 because only the 0.5 and 0.25 readings fall in the submitted hour.
        assertEquals(2, hour.get("count").getAsInt());
        assertEquals(1.5, hour.get("total").getAsDouble() / 2, 1e-9);
    }

    /**
     * Each call adds one sample at the current simulated time: the level is set first, because the
     * service reads it when it runs.
     */
    private void reading(float level) {
        ShadowWifiManager.setSignalLevelInPercent(level);
        run(FiveMinutesAlarmService.class);
    }
}
