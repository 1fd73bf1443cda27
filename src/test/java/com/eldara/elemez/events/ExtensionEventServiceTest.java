/*
 * Tests the extension event broadcast. Its TYPE extra picks the upload path, here extension/scans.
 * A string value in the data bundle arrives as a JSON string, and a serialized list of string maps
 * arrives as an array of objects.
 */
package com.eldara.elemez.events;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;

import com.eldara.elemez.ElemezTest;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

public class ExtensionEventServiceTest extends ElemezTest {

    @Test
    public void submitsStringAndBucketValuesUnderItsType() throws Exception {
        register();
        HashMap<String, String> bucket = new HashMap<>();
        bucket.put("hour", "2024030110");
        ArrayList<HashMap<String, String>> buckets = new ArrayList<>();
        buckets.add(bucket);
        Bundle data = new Bundle();
        data.putString("label", "front");
        // The list of maps is stored as a Serializable; the assertion below shows it arrives as a
        // JSON array whose first object keeps the hour value unchanged.
        data.putSerializable("buckets", buckets);
        String x = "elemez.intent.extra.";
        device.broadcast(new Intent("elemez.intent.action.ExtensionEvent").putExtra(x + "SENDER", "ext")
                .putExtra(x + "SOURCE", "camera").putExtra(x + "TYPE", "scans").putExtra(x + "TIMESTAMP", 99L)
                .putExtra(x + "DATA", data));

        // The type "scans" becomes the path suffix, and TIMESTAMP 99 becomes utc.
        JsonObject sent = received("extension/scans").get(0);
        assertEquals(99, sent.get("utc").getAsLong());
        assertEquals("front", sent.getAsJsonObject("data").get("label").getAsString());
        assertEquals("2024030110", sent.getAsJsonObject("data").getAsJsonArray("buckets").get(0)
                .getAsJsonObject().get("hour").getAsString());
    }
}
