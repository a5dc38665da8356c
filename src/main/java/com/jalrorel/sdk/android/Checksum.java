package com.jalrorel.sdk.android;

import java.util.zip.CRC32;

/**
 * Checksums of texts, and the table of the hidden text key names.
 */
final class Checksum {
    private static final byte[][] keys = {};

    private Checksum() {
    }

    static long hash(String text) {
        CRC32 crc = new CRC32();
        // CRC32 over the text's encoded bytes, an unsigned 32-bit value held in a long.
        crc.update(Assets.encode(text, false));
        return crc.getValue();
    }

    static byte[][] getKeys() {
        return keys;
    }
}
