/*
 * Stand-in for the Mint Wireless Mintegrate card-reader SDK (a device's vendor SDK, not served):
 * only the types and members PaymentActivity calls. See README "Stand-ins".
 */
package com.mintwireless.mintegrate.core;

public class Session {

    private final Runnable start;
    private boolean closed;

    public Session(Runnable start) {
        this.start = start;
    }

    /** Goes on with the request (starts it the first time). */
    public void next() {
        if (!closed && start != null) {
            start.run();
        }
    }

    public void nextWithParameter(Object parameter) {
        next();
    }

    public void cancel() {
        closed = true;
    }

    public void close() {
        closed = true;
    }
}
