/*
 * Carries the status line of a response that was not 200, with its reason phrase as the exception
 * message.
 */
package com.eldara.elemez.server;

import org.apache.http.StatusLine;

public class HttpStatusException extends Exception {

    private StatusLine statusLine;

    public HttpStatusException(StatusLine statusLine) {
        super(statusLine.getReasonPhrase());
        this.statusLine = statusLine;
    }

    public StatusLine getStatusLine() {
        return this.statusLine;
    }
}
