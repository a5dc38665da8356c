/*
 * Binary output stream that adds the game's own encodings on top of DataOutputStream. Strings are
 * run through the shared encode and encrypt step before being written as UTF, keyed by the app
 * config. Arrays are written with a leading int length, and boolean arrays are bit-packed after
 * it, so a reader has to reverse the same layout in the same order.
 */
package com.jalrorel.sdk.android;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DataWriter extends DataOutputStream
{
    public DataWriter(final OutputStream outputStream) {
        super(outputStream);
    }
    
    public final void writeMessage(final Message message) throws IOException {
        message.writeTo(this);
    }
    
    /**
     * Null becomes the empty string, so null and "" are stored identically; writeUTF adds a
     * two-byte length, which caps the transformed text at 65535 encoded bytes.
     */
    public final void writeString(final String value) throws IOException {
        String s;
        if (value == null) {
            s = "";
        }
        else {
            s = value;
        }
        this.writeUTF(Assets.encrypt(Assets.encode(s, false), AppCache.config.getKey()));
    }
    
    public final void writeIntValue(final IntValue value) throws IOException {
        value.writeTo(this);
    }
    
    /**
     * A null array writes only a zero length, so on reading it is indistinguishable from an empty
     * array.
     */
    public final void writeIntArray(final int[] array) throws IOException {
        if (array == null) {
            this.writeInt(0);
            return;
        }
        this.writeInt(array.length);
        for (int i = 0; i < array.length; ++i) {
            this.writeInt(array[i]);
        }
    }
    
    /**
     * Layout is the int count followed by ceil(count/8) bytes, so ten flags take four bytes of
     * length plus two data bytes.
     */
    public final void writeBooleanArray(final boolean[] array) throws IOException {
        if (array == null) {
            this.writeInt(0);
            return;
        }
        this.writeInt(array.length);
        if (array.length <= 0) {
            return;
        }
        // Packs eight flags per byte, lowest bit first
        final byte[] bits = new byte[array.length / 8 + ((array.length % 8 > 0) ? 1 : 0)];
        int byteIndex = 0;
        int bit = 0;
        for (int i = 0; i < array.length; ++i) {
            if (array[i]) {
                // Bit i of the flag index within its byte is set, so { true, false, true } gives a
                // first byte of 5.
                bits[byteIndex] |= (byte)(1 << bit);
            }
            if (++bit > 7) {
                ++byteIndex;
                bit = 0;
            }
        }
        this.write(bits);
    }
}
