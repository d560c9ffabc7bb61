package com.dvmms.dejapay.exception;

/** Stand-in for the card terminal SDK (Dejavoo, not served): its error, why a request failed. */
public class DejavooThrowable extends Exception {

    public DejavooThrowable(String message) {
        super(message);
    }
}
