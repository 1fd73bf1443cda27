package com.eldara.reyna.system;

import java.io.Serializable;
import java.net.URI;

/**
 * An outgoing POST request; the id is its row in the store and stays null until it is stored.
 */
public class Message implements Serializable {

    private Long id;
    private final URI url;
    private final String body;
    private final Header[] headers;

    public Message(URI url, String body, Header[] headers) {
        this.url = url;
        this.body = body;
        this.headers = headers;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return this.url.toString();
    }

    public URI getURI() {
        return this.url;
    }

    public String getBody() {
        return this.body;
    }

    public Header[] getHeaders() {
        return this.headers;
    }
}
