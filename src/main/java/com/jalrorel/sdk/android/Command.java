package com.jalrorel.sdk.android;

/**
 * The shared byte buffers that ResourceHolder fills.
 */
final class Command {
    /**
     * Three slots, each null until filled, shared by every user.
     */
    static final byte[][] buffers = new byte[3][];

    private Command() {
    }
}
