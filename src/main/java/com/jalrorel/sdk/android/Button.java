package com.jalrorel.sdk.android;

/**
 * A command of a screen (the J2ME Command): a label, a type (3 cancel, 4 OK) and an id. A screen shows it in its
 * command bar and hands it to its {@link ChannelListener} when it is pressed.
 */
public class Button {
    private final String label;
    private final int type;
    private final int id;

    /**
     * Kept as given. Neither type nor label is checked.
     */
    public Button(String label, int type, int id) {
        this.label = label;
        this.type = type;
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }
}
