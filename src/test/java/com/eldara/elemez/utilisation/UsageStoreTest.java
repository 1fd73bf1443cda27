/*
 * Adds three screen-on intervals to UsageStore and reads hourly buckets at two cut-off times.
 * Intervals that cross an hour boundary are split between the hours. A bucket is returned only
 * once its hour has ended by the cut-off.
 */
package com.eldara.elemez.utilisation;

import static org.junit.Assert.assertEquals;

import com.eldara.elemez.ElemezTest;
import com.eldara.elemez.storage.Store;

import org.junit.Test;

import java.time.Instant;

public class UsageStoreTest extends ElemezTest {

    @Test
    public void splitsScreenTimeIntoHours() throws Exception {
        UsageStore store = new UsageStore(new Store(context));
        // Half a second before 10:00, so it lands entirely in hour 09.
        store.addToHourly(at("09:59:59.500"), at("10:00:00.000"));
        // 10:50 to 12:20 splits into 600 s in hour 10, 3600 s in hour 11 and 1200 s in hour 12.
        store.addToHourly(at("10:50:00.000"), at("12:20:00.000"));
        store.addToHourly(at("12:20:00.000"), at("12:25:01.499"));

        UsageHourly[] hours = store.getBuckets(at("12:59:59.999"));
        assertEquals(3, hours.length);
        assertEquals("2024030109", hours[0].getHour());
        // The bucket totals are whole seconds: 0.5 s must count as 1 here and 301.499 s as 301
        // below.
        assertEquals(1, hours[0].getTotal(), 0);
        assertEquals(600, hours[1].getTotal(), 0);
        assertEquals(3600, hours[2].getTotal(), 0);
        // At 13:00 hour 12 has ended, so a fourth bucket appears with 1200 + 301 = 1501 s.
        assertEquals(1200 + 301, store.getBuckets(at("13:00:00.000"))[3].getTotal(), 0);
    }

    private static long at(String time) {
        return Instant.parse("2024-03-01T" + time + "Z").toEpochMilli();
    }
}
