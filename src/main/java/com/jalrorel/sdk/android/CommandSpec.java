package com.jalrorel.sdk.android;

/**
 * A command offered by a handler's screen; the handlers show its label.
 */
public class CommandSpec {
    public String label = null;

    /**
     * Only the label is kept. Icon, action and data are ignored.
     */
    public CommandSpec(String label, Object icon, Object action, Object data) {
        this.label = label;
    }
}
