/*
 * Checks that mobile-network readings stored by WwanRawService are later sent by
 * WwanRawSubmitService under wwan/raw. Three readings are taken fifteen minutes apart, the last
 * with the mobile network info removed. A day later the submit service runs, and the received
 * buckets are counted and the first one's operator codes are checked.
 */
package com.eldara.elemez.wwan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.eldara.elemez.ElemezTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

// Clock's System.currentTimeMillis follows the simulated clock only when instrumented
@Config(instrumentedPackages = "com.eldara.elemez.system")
public class WwanRawSubmitServiceTest extends ElemezTest {

    @Test
    public void submitsTheStoredReadings() throws Exception {
        register();
        // The operator string is split into its first three digits as mcc and the rest as mnc:
        // "23410" gives "234" and "10", as asserted below.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("23410");
        for (int i = 0; i < 3; i++) {
            // The third reading still has to be stored without mobile network info, since three
            // buckets are expected.
            if (i == 2) {
                // a device without a mobile network
                shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
            }
            WwanRawService.start(context);
            // settle runs the started service, and whatever it starts, before the clock moves on.
            device.settle();
            ShadowSystemClock.advanceBy(Duration.ofMinutes(15));
        }
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        WwanRawSubmitService.start(context);
        device.settle();

        JsonArray readings = received("wwan/raw").get(0).getAsJsonArray("buckets");
        // All three stored readings arrive in the first request.
        assertEquals(3, readings.size());
        JsonObject first = readings.get(0).getAsJsonObject();
        assertEquals("234", first.get("mcc").getAsString());
        assertEquals("10", first.get("mnc").getAsString());
    }
}
