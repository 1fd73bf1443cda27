/*
 * Gives the shadow ActivityManager 4000 total and 1500 available bytes and runs RamService once to
 * sample them. It then runs RamSubmitService twice and expects exactly one ram/stats message,
 * whose first bucket carries those two byte counts.
 */
package com.eldara.elemez.ram;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.eldara.elemez.ElemezTest;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

public class RamServiceTest extends ElemezTest {

    @Test
    public void hourlySamplesAreSubmittedAsRamStats() throws Exception {
        register();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4000;
        memory.availMem = 1500;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        run(RamService.class);
        run(RamSubmitService.class);
        // The second submit run must send nothing new; the single message expected below shows
        // that a sample already sent is not sent again.
        run(RamSubmitService.class);

        List<JsonObject> sent = received("ram/stats");
        assertEquals(1, sent.size());
        // Each message holds its samples in a buckets array.
        JsonObject bucket = sent.get(0).getAsJsonArray("buckets").get(0).getAsJsonObject();
        assertEquals(4000, bucket.get("totalBytes").getAsLong());
        assertEquals(1500, bucket.get("availableBytes").getAsLong());
    }
}
