package com.jalrorel.sdk.android;

/**
 * Checks the text of a field.
 */
public abstract class Validator {
    /**
     * @return null when the text is valid, "" to refuse it without a message, or the message that tells why it is
     *         refused.
     */
    public abstract String validate(String text);
}
