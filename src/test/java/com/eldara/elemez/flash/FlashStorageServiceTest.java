/*
 * Tests that a storage sample taken by FlashStorageService is sent by FlashStatsSubmitService as
 * byte counts, and that a second submit with no new sample uploads nothing.
 */
package com.eldara.elemez.flash;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.eldara.elemez.ElemezTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

public class FlashStorageServiceTest extends ElemezTest {

    @Test
    public void hourlySamplesAreSubmittedAsFlashStats() throws Exception {
        register();
        // Registers 100 total blocks, 20 free and 10 available for the data directory; the byte
        // figures are these counts times BLOCK_SIZE.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
        run(FlashStorageService.class);
        run(FlashStatsSubmitService.class);
        run(FlashStatsSubmitService.class);

        List<JsonObject> sent = received("flash/stats");
        assertEquals(1, sent.size());
        JsonObject bucket = sent.get(0).getAsJsonArray("buckets").get(0).getAsJsonObject();
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, bucket.get("totalBytes").getAsLong());
        // Available blocks are reported rather than free ones: 10 times the block size.
        assertEquals(10L * ShadowStatFs.BLOCK_SIZE, bucket.get("availableBytes").getAsLong());
    }
}
