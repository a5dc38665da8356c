package com.jalrorel.sdk.android;

/**
 * Listener which draws into a graphics context.
 * 
 */
public interface DrawListener {
  /**
   * Draw something.
   * 
   * @param graphics
   */
  public abstract void draw(AbstractGraphics graphics);

}
