/*
 * Turns on StoreService's off-charge blackout and submits three maps, n = 1, 2, 3, to store/test;
 * none may arrive. After the blackout is cleared, a single ForwardService run must deliver all
 * three in the order they were submitted.
 */
package com.eldara.elemez.server;

import static org.junit.Assert.assertEquals;

import com.eldara.elemez.ElemezTest;
import com.eldara.reyna.services.ForwardService;
import com.eldara.reyna.services.StoreService;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubmitServiceTest extends ElemezTest {

    @Test
    public void keepsMessagesThroughABlackoutThenSendsThemInOrder() throws Exception {
        register();
        StoreService.setOffChargeBlackout(context, true);
        for (int n = 1; n <= 3; n++) {
            // new HashMap gives a mutable copy of the immutable Map.of result.
            SubmitService.start(context, "store/test", new HashMap<>(Map.of("n", n)));
            // Settling after each submit lets each one be stored before the next starts, which
            // keeps their order.
            device.settle();
        }
        assertEquals(0, received("store/test").size());

        StoreService.setOffChargeBlackout(context, false);
        run(ForwardService.class);
        List<JsonObject> sent = received("store/test");
        assertEquals(3, sent.size());
        for (int n = 1; n <= 3; n++) {
            // Index n - 1 holds message n, so any reordering fails here.
            assertEquals(n, sent.get(n - 1).get("n").getAsInt());
        }
    }
}
