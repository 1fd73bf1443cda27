/*
 * Checks the Used broadcast. Two broadcasts within one day must send a single citizen/used message
 * whose utc field is the current Clock time. Under a GMT+14 default zone, four broadcasts at set
 * UTC instants show that a new message is sent only when the GMT day changes, not the local day.
 */
package com.eldara.elemez.utilisation;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.system.Clock;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Instant;
import java.util.TimeZone;

// the app's wall clock follows the simulated one
@Config(instrumentedPackages = "com.eldara")
public class UsedServiceTest extends ElemezTest {

    @Test
    public void submitsUsedOncePerDay() throws Exception {
        register();
        broadcast("elemez.intent.action.Used");
        broadcast("elemez.intent.action.Used");

        assertEquals(1, received("citizen/used").size());
        // The Config makes Clock follow the simulated wall clock, which does not move between the
        // broadcast and this check.
        assertEquals(new Clock().currentTimeMillis(), received("citizen/used").get(0).get("utc").getAsLong());
    }

    @Test
    public void aNewDayIsANewGmtDay() throws Exception {
        // The default zone is JVM-wide, so it is saved to be restored in the finally block.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14"));
        try {
            register();
            // 23:59 is already the next local day; 00:00:30, 90 s later, the next GMT day
            String[] times = {"2024-03-01T09:00:00Z", "2024-03-01T23:59:00Z", "2024-03-02T00:00:30Z", "2024-03-02T23:00:00Z"};
            // Cumulative counts: the second broadcast starts a new local day but sends nothing;
            // the third starts a new GMT day and sends; the fourth shares that GMT day.
            int[] sent = {1, 1, 2, 2};
            for (int i = 0; i < times.length; i++) {
                SystemClock.setCurrentTimeMillis(Instant.parse(times[i]).toEpochMilli());
                broadcast("elemez.intent.action.Used");
                // The instant string is the assertion message, so a failure names the broadcast at
                // fault.
                assertEquals(times[i], sent[i], received("citizen/used").size());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
