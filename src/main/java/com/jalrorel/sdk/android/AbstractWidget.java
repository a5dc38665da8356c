package com.jalrorel.sdk.android;

/**
 * Abstract widget which shows a single text element.
 *
 */
public abstract class AbstractWidget extends BaseWidget {

  public AbstractWidget(int w, int h, TextElement element) {
    super(w, h);
    // The widget's only child is the given text element.
    add(new TextBlock(element));
  }

}
