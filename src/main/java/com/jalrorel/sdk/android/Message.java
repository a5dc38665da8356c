package com.jalrorel.sdk.android;

import java.io.IOException;

/**
 * A message of the SDK, known by its number.
 */
public class Message {
    private final int id;

    public Message(int id) {
        this.id = id;
    }

    public void writeTo(DataWriter out) throws IOException {
        // Only the number is written, so messages with the same id serialize the same.
        out.writeInt(id);
    }
}
