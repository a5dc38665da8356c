package com.jalrorel.sdk.android;

/**
 * The value that VerifiedZipFile.verify() hands back for an entry that verifies.
 */
final class UnitType {

    private UnitType() {
    }

    static UnitType create() {
        // Every call makes a new instance; the class holds no state, so instances differ only by
        // identity.
        return new UnitType();
    }
}
