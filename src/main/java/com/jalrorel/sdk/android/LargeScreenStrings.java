package com.jalrorel.sdk.android;

/**
 * The font names for large screens.
 */
final class LargeScreenStrings extends StringProvider {

    LargeScreenStrings() {
        // The prefix passed to StringProvider selects the names for large screens.
        super("large_");
    }
}
