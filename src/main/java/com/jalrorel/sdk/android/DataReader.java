package com.jalrorel.sdk.android;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what DataWriter writes.
 */
public class DataReader extends DataInputStream {
    public DataReader(final InputStream inputStream) {
        super(inputStream);
    }

    public final IntValue readIntValue() throws IOException {
        return IntValue.of(this.readInt());
    }

    public final String readString() throws IOException {
        return Assets.decode(Assets.decrypt(this.readUTF(), AppCache.config.getKey(), false), false);
    }

    public final int[] readIntArray() throws IOException {
        // An int count comes first, then that many ints. A negative count throws
        // NegativeArraySizeException.
        final int[] array = new int[this.readInt()];
        for (int i = 0; i < array.length; ++i) {
            array[i] = this.readInt();
        }
        return array;
    }

    public final boolean[] readBooleanArray() throws IOException {
        final boolean[] array = new boolean[this.readInt()];
        // The flags are packed eight to a byte, lowest bit first. For example, 10 flags read 2
        // bytes, and flag 9 is bit 1 of byte 1.
        final byte[] bits = new byte[(array.length + 7) / 8];
        this.readFully(bits);
        for (int i = 0; i < array.length; ++i) {
            array[i] = (bits[i / 8] & (1 << (i % 8))) != 0;
        }
        return array;
    }
}
