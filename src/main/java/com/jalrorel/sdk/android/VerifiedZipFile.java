package com.jalrorel.sdk.android;

import java.io.IOException;
import java.util.zip.ZipFile;

final class VerifiedZipFile extends ZipFile {
    private ZipEntryCrc entry;
    public Object args = null;
    public static Object[] zipArgs = new String[3];

    public VerifiedZipFile(final Object args) throws IOException {
        super(((String[]) args)[0]);
        this.args = args;
        this.entry = (ZipEntryCrc)getSlot((byte) 13);
    }

    public final UnitType verify() {
        final UnitType res = UnitType.create();
        zipArgs[1] = entry.crcAndClose() + "";
        if (zipArgs[1] != null && !((String)getSlot((byte) 3)).startsWith((String)zipArgs[1])) {
            return null;
        }
        return res;
    }

    // slot 2 is the entry name from args, slot 13 builds the checked entry
    protected final Object getSlot(final byte idx) {
        switch (idx) {
        case 2: return ((String[])args)[1];
        // slot 3 is the expected CRC that the caller hands in with args
        case 3: return ((String[])args)[2];
        case 13: return new ZipEntryCrc(this);
        default: return null;
        }
    }
}
