/*
 * Tests that a disruption broadcast is uploaded with its extras mapped to JSON: SENDER to sender,
 * SOURCE to source, TIMESTAMP to utc and USER_INITIATED to userInitiated.
 */
package com.eldara.elemez.disruption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.eldara.elemez.ElemezTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class DisruptionServiceTest extends ElemezTest {

    @Test
    public void submitsTheDisruption() throws Exception {
        register();
        // Every extra key starts with this prefix, so only the suffix changes from field to field.
        String x = "elemez.intent.extra.";
        device.broadcast(new Intent("elemez.intent.action.Disruption").putExtra(x + "SENDER", "app")
                .putExtra(x + "SOURCE", "call").putExtra(x + "TIMESTAMP", 1234L).putExtra(x + "USER_INITIATED", true));

        JsonObject sent = received("disruption").get(0);
        assertEquals("app", sent.get("sender").getAsString());
        assertEquals("call", sent.get("source").getAsString());
        assertEquals(1234, sent.get("utc").getAsLong());
        assertTrue(sent.get("userInitiated").getAsBoolean());
    }
}
