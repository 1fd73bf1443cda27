/*
 * Collects messages into one batch, storing each with its id, url and a JSON object body. A body
 * that parses as a JSON object is kept as is; any other body is wrapped under a "body" property.
 */
package com.eldara.reyna.messageProvider;

import com.eldara.reyna.system.Logger;
import com.eldara.reyna.system.Message;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class Batch {

    private static String TAG = Batch.class.getName();

    private final List<BatchMessage> events = new ArrayList<BatchMessage>();

    public void add(Message event) {
        Logger.v(TAG, "add");

        BatchMessage batchMessage = new BatchMessage(event.getId(),
                event.getUrl(),
                getBody(event.getBody()));
        events.add(batchMessage);
    }

    public List<BatchMessage> getEvents() {
        // Returns the live list, so changes made by the caller change the batch.
        return this.events;
    }

    public void removeLastMessage() {
        Logger.v(TAG, "removeLastMessage");

        int messageCount = this.events.size();
        // A batch of one is left alone, so this never empties the batch.
        if (messageCount > 1) {
            events.remove((messageCount - 1));
        }
    }

    private JsonObject getBody(String body) {
        Logger.v(TAG, "getBody");

        JsonObject result;

        try {
            JsonParser parser = new JsonParser();
            JsonElement element = parser.parse(body);
            // Valid JSON that is not an object, such as an array, throws here and is wrapped like
            // non-JSON text.
            result = element.getAsJsonObject();
        }
        catch(Exception e) {
            // data is not json, embed in json body
            result = new JsonObject();
            result.addProperty("body", body);
        }

        return result;
    }
}
