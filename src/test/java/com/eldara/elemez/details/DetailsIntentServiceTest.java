/*
 * Tests the device details service. One run submits two details records: an unchanging=true record
 * holding fields such as Model, and an unchanging=false record holding Timezone and Applications
 * but neither MAC nor Model. Further submissions within a day are throttled, except that a package
 * change or a boot submits again.
 */
package com.eldara.elemez.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import com.eldara.elemez.ElemezTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

// instrumented, so the app's System.currentTimeMillis follows the simulated clock
@Config(instrumentedPackages = "com.eldara.elemez.")
public class DetailsIntentServiceTest extends ElemezTest {

    /**
     * The wall clock is pinned before every test so the day-long throttle counts from the same
     * point each time.
     */
    @Before
    public void clock() {
        SystemClock.setCurrentTimeMillis(1714557600000L);
    }

    @Test
    public void dailyAlarmSubmitsUnchangingAndChangingDetails() throws Exception {
        register();
        run(DetailsIntentService.class);

        assertEquals(1, requested("citizen/details?unchanging=true").size());
        assertEquals(1, requested("citizen/details?unchanging=false").size());
        List<JsonObject> details = received("citizen/details");
        assertTrue(details.get(0).has("Model"));
        assertTrue(details.get(1).has("Timezone"));
        assertTrue(details.get(1).has("Applications"));
        assertFalse(details.get(1).has("MAC"));
        assertFalse(details.get(1).has("Model"));
    }

    @Test
    public void throttledToADayUnlessBootOrPackageChange() throws Exception {
        register();
        run(DetailsIntentService.class);
        // An update broadcast within the same day adds nothing, so the count stays at the two
        // records from the first run.
        broadcast("elemez.intent.action.UpdateDetails");
        assertEquals(2, received("citizen/details").size());

        // A package addition sends only a changing record: unchanging=true requests stay at one
        // while unchanging=false requests rise to two.
        device.broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        assertEquals(1, requested("citizen/details?unchanging=true").size());
        assertEquals(2, requested("citizen/details?unchanging=false").size());
        device.run(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, DetailsIntentService.class));
        device.settle();
        // A boot submits both records again: the 3 so far plus 2 makes 5.
        assertEquals(5, received("citizen/details").size());

        // Once a full day has passed, the scheduled run is no longer throttled and adds both
        // records, so 5 plus 2 makes 7.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        run(DetailsIntentService.class);
        assertEquals(7, received("citizen/details").size());
    }
}
