package com.jalrorel.sdk.android;

/**
 * The names of the fonts for the SDK's texts, per screen size (ResourceStrings): the size's prefix and the text's
 * role, as "small_title".
 */
class StringProvider {
    private final String prefix;

    /**
     * The prefix goes before each role name as it is, with no separator added; it must carry its
     * own underscore.
     */
    StringProvider(String prefix) {
        this.prefix = prefix;
    }

    String getTitleText() {
        return prefix + "title";
    }

    String getButtonText() {
        return prefix + "button";
    }

    String getMenuText() {
        return prefix + "menu";
    }

    String getErrorText() {
        return prefix + "error";
    }

    String getHintText() {
        return prefix + "hint";
    }

    String getLabelText() {
        return prefix + "label";
    }
}
