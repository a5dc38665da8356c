/*
 * Shows an image above centred text in a container and keeps its command bar from ever being empty
 * by swapping one shared placeholder button in and out. addCommand and removeCommand both check
 * the command bar's child count. The placeholder leaves when a real command joins it and comes
 * back when the last real command is removed. setCommandListener replaces a null listener with one
 * shared default.
 */
package com.jalrorel.sdk.android;

import android.view.Gravity;

public class Alert extends ContainerBase {
    /**
     * One instance is shared by every Alert and stands in whenever a null listener is passed.
     */
    private static final DefaultCallback emptyPane = new DefaultCallback();
    public static final Button emptyItem = new Button("", 4, 0);
    private AlertType type = null;
    private TextItem textItem = null;
    private ImageItem imageItem = null;
    
    public Alert(String title, String contentText, Image contentImage, AlertType type) {
        super(true, true);
        setTitle(title);
        contentLayout.setGravity(Gravity.CENTER);
        imageItem = new ImageItem(null, contentImage, 51, null);
        contentLayout.addView(imageItem.getView());
        textItem = new TextItem(null, contentText, 0);
        textItem.setLayout(3);
        contentLayout.addView(textItem.getView());
        this.type = type;
        
        // These calls go through the overrides below, so a new alert starts with the placeholder
        // as its only command and the default listener.
        addCommand(emptyItem);
        setCommandListener(emptyPane);
    }

    public void setMode(int mode) {
    }

    
    @Override
    public void addCommand(Button item) {
        // drop the placeholder command before another one is added
        if (commandBar.getChildCount() == 1) {
            super.removeCommand(emptyItem);
        }
        
        super.addCommand(item);
    }

    @Override
    public void setCommandListener(ChannelListener pane) {
        super.setCommandListener(pane == null ? emptyPane : pane);
    }

    @Override
    public void removeCommand(Button item) {
        super.removeCommand(item);

        // keep the placeholder command when no other command is left
        if (commandBar.getChildCount() == 0) {
            super.addCommand(emptyItem);
        }
    }
}
