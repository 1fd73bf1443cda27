/*
 * Holds one HTTP header as a final key and value; being Serializable lets it travel inside a
 * Message intent extra.
 */
package com.eldara.reyna.system;

import java.io.Serializable;

public class Header implements Serializable {

    private final String key;
    private final String value;

    public Header(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }
}
