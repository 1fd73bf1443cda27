/*
 * Tests the event broadcast path. A complete event is uploaded with its data bundle as a JSON
 * object. Events or disruptions that lack any required extra, or that have an empty sender, source
 * or data, are dropped. The event() and disruption() helpers build complete intents, and each case
 * then breaks one extra.
 */
package com.eldara.elemez.events;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.eldara.elemez.ElemezTest;
import com.google.gson.JsonObject;

import org.junit.Test;

public class EventServiceTest extends ElemezTest {

    /**
     * Prefix shared by every extra key of both intent types.
     */
    private static final String X = "elemez.intent.extra.";

    @Test
    public void submitsTheEvent() throws Exception {
        register();
        device.broadcast(event());

        JsonObject sent = received("event").get(0);
        assertEquals("app", sent.get("sender").getAsString());
        assertEquals("scanner", sent.get("source").getAsString());
        assertEquals("scan", sent.get("type").getAsString());
        assertEquals(1234, sent.get("utc").getAsLong());
        assertEquals("42", sent.getAsJsonObject("data").get("code").getAsString());
    }

    @Test
    public void dropsInvalidEventsAndDisruptions() throws Exception {
        register();
        // Each pass removes one required extra from a fresh event, so each broadcast lacks exactly
        // one field.
        for (String missing : new String[] {"SENDER", "SOURCE", "TYPE", "TIMESTAMP", "DATA"}) {
            Intent intent = event();
            intent.removeExtra(X + missing);
            device.broadcast(intent);
        }
        // An empty sender string and an empty data bundle are rejected as well.
        device.broadcast(event().putExtra(X + "SENDER", ""));
        device.broadcast(event().putExtra(X + "DATA", new Bundle()));
        for (String missing : new String[] {"SENDER", "SOURCE", "TIMESTAMP", "USER_INITIATED"}) {
            Intent intent = disruption();
            intent.removeExtra(X + missing);
            device.broadcast(intent);
        }
        // A disruption with an empty source is dropped just like one missing it.
        device.broadcast(disruption().putExtra(X + "SOURCE", ""));
        // One valid event and one valid disruption go last; a single upload of each shows that
        // every earlier broadcast was dropped.
        device.broadcast(event());
        device.broadcast(disruption());

        assertEquals(1, received("event").size());
        assertEquals(1, received("disruption").size());
    }

    /**
     * Builds a new complete event on each call, so removing an extra in one case does not affect
     * the next.
     */
    private static Intent event() {
        Bundle data = new Bundle();
        data.putString("code", "42");
        return new Intent("elemez.intent.action.Event").putExtra(X + "SENDER", "app").putExtra(X + "SOURCE", "scanner")
                .putExtra(X + "TYPE", "scan").putExtra(X + "TIMESTAMP", 1234L).putExtra(X + "DATA", data);
    }

    private static Intent disruption() {
        return new Intent("elemez.intent.action.Disruption").putExtra(X + "SENDER", "app").putExtra(X + "SOURCE", "call")
                .putExtra(X + "TIMESTAMP", 1234L).putExtra(X + "USER_INITIATED", true);
    }
}
