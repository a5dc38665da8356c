/*
 * Copies the zip entry named by its VerifiedZipFile's slot 2. crcAndClose returns that entry's CRC
 * as an int, then closes the owner zip file and ignores any error from closing.
 */
package com.jalrorel.sdk.android;

import java.util.zip.ZipEntry;

final class ZipEntryCrc extends ZipEntry {
    private VerifiedZipFile owner = null;

    ZipEntryCrc(final VerifiedZipFile owner) {
        this(owner, (byte) 0);
    }

    private ZipEntryCrc(final VerifiedZipFile owner, byte p) {
        super(owner.getEntry((String)owner.getSlot((byte) 2)));
        this.owner = owner;
    }

    public final int crcAndClose() {
        // getCrc returns -1 when the CRC is unknown, and the cast keeps it as -1.
        final int res = (int)getCrc();
        try {
            owner.close();
        } catch (Exception e) {
        }
        return res;
    }
}
