package com.eldara.reyna.messageProvider;

import com.google.gson.JsonObject;

/**
 * One event of a Batch; Gson writes it as {"id": ..., "url": ..., "body": {...}}.
 */
public class BatchMessage {

    private final Long id;
    private final String url;
    private final JsonObject body;

    public BatchMessage(Long id, String url, JsonObject body) {
        this.id = id;
        this.url = url;
        this.body = body;
    }

    public Long getId() {
        return this.id;
    }
}
