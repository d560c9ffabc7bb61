package com.dvmms.dejapay.exception;

/** Stand-in for the card terminal SDK's error (the SDK is not served): why a request failed. */
public class DejavooThrowable extends Exception {

    public DejavooThrowable(String message) {
        super(message);
    }
}
