/*
 * Keeps a three-slot static array whose second slot is filled with a ValueEntry when the class
 * loads. getValue returns the first slot as a string when ValueEntry.access$1300 accepts the
 * second slot together with the third, and null otherwise. The constructor stores an 8-byte buffer
 * in Command.buffers.
 */
package com.jalrorel.sdk.android;

final class ResourceHolder {
    protected static final Object values = new Object[3];

    static {
        ((Object[])values)[1] = new ValueEntry("", false, 0x5, 3);
    }   
    
    ResourceHolder() {
        this((byte) 0);
    }

    private ResourceHolder(final byte dummy) {
        Command.buffers[2] = new byte[8];
    }

    protected static String getValue(final int type, final int idx) {
        if (ValueEntry.access$1300((ValueEntry)((Object[])values)[1], ((Object[])values)[2])) {
            return ((Object[])values)[0] + "";
        }
        return null;
    }
}
