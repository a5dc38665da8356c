package com.jalrorel.sdk.android;

/**
 * The key of the hidden-text codec (Assets.encrypt and decrypt).
 */
final class TextCipher {
    private final IntValue key;

    TextCipher(IntValue key) {
        this.key = key;
    }

    /**
     * Read from the IntValue on each call, so a later change to it takes effect.
     */
    int getKey() {
        return key.get();
    }
}
