package com.jalrorel.sdk.android;

/**
 * One text field of a session (AppHandler.startSession): what it shows and accepts; the handler writes the entered
 * text back into {@link #text}.
 */
public class TextFieldSpec {
    public String label = null;
    public String text = null;
    public int maxSize = 0;
    public boolean editable = true;
    /**
     * Defaults: editable, not hidden, any characters, no validator.
     */
    public boolean password = false;
    /** The characters that may be entered, or null for any. */
    public String allowedChars = null;
    public Validator validator = null;
}
