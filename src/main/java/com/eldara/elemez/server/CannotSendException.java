/*
 * Signals that the dispatcher refused to send and keeps its Result so callers can inspect why; the
 * message appends that result to "cannot send".
 */
package com.eldara.elemez.server;

import com.eldara.reyna.Dispatcher;

public class CannotSendException extends Exception {

    private final Dispatcher.Result reason;

    public CannotSendException(Dispatcher.Result result) {
        super("cannot send");
        this.reason = result;
    }

    public Dispatcher.Result getReason() {
        return this.reason;
    }

    @Override
    public String getMessage() {
        return super.getMessage() + ", reason: " + this.reason;
    }
}
