package com.jalrorel.sdk.android;

/**
 * The font names for small screens.
 */
final class SmallScreenStrings extends StringProvider {

    SmallScreenStrings() {
        // Names become "small_title", "small_button" and so on.
        super("small_");
    }
}
