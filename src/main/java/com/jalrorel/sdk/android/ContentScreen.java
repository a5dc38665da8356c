package com.jalrorel.sdk.android;

import android.view.Gravity;

public class ContentScreen extends ContainerBase {
    private static final DefaultCallback emptyPane = new DefaultCallback();
    public static final Button emptyItem = new Button("", 4, 0);
    private AlertType listener = null;
    private TextItem titleLabel = null;
    private ImageItem buttonContainer = null;
    
    public ContentScreen(String title, String contentText, Image contentImage, AlertType listener) {
        super(true, true);
        setTitle(title);
        contentLayout.setGravity(Gravity.CENTER);
        buttonContainer = new ImageItem(null, contentImage, 51, null);
        contentLayout.addView(buttonContainer.getView());
        titleLabel = new TextItem(null, contentText, 0);
        titleLabel.setLayout(3);
        contentLayout.addView(titleLabel.getView());
        this.listener = listener;
        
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
