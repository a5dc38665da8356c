package com.jalrorel.sdk.android;

/**
 * A request to the offer server: the body of its answer, the outcome of reading it, and the client that takes it.
 */
abstract class Request {
    /**
     * All three start null; resultCode stays null until parseResponse has run.
     */
    String responseText = null;
    ResultCode resultCode = null;
    OfferWallClient listener = null;

    /** Reads responseText and sets resultCode. */
    abstract void parseResponse();

    /** Hands the read answer to the listener. */
    abstract void dispatch();

    final ResultCode getErrorType() {
        return resultCode;
    }
}
