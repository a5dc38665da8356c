/*
 * Paints one sprite frame as an image component. The sprite and frame values passed to create go
 * straight to Sprites, which also supplies the size. paint adjusts the position for the anchor
 * flags, and paintFrame picks a frame index within the sprite's frame count.
 */
package com.jalrorel.sdk.android;

import unnamed.Sprites;

/**
 * Component which draws a sprite frame.
 * 
 */
public final class SizedComponent extends ImageComponent {

  /**
   * First and second arguments for every Sprites call in this class; paint passes height as the
   * frame.
   */
  private int width;
  private int height;

  private SizedComponent() {
    super();
  }

  public static SizedComponent create(int aFrameWidth, int aFrameHeight) {
    SizedComponent instance = null;

    try {
      // Allocate instance
      instance = new SizedComponent();
      instance.width = aFrameWidth;
      instance.height = aFrameHeight;
    } catch (Exception e) {
      instance = null;
    }
    return instance;
  }

  /*
   * @return Sprites.getFrameWidth(width, height);
   */
  @Override
  public final int getWidth() {
    return Sprites.width(width, height);
  }
  
  @Override
  public final void paint(AbstractGraphics g, int x, int y, int anchor) {
      
      // Horizontal anchors are checked in order: HCENTER wins over RIGHT, and LEFT needs no shift.
      // A 40-pixel-wide frame anchored HCENTER at x = 100 is drawn from x = 80.
      if ((anchor & BitmapGraphics.HCENTER) != 0) {
          x -= getWidth() / 2;
      } else if ((anchor & BitmapGraphics.RIGHT) != 0) {
          x -= getWidth();
      }
      
      // Vertical anchors follow the same rule: VCENTER wins over BOTTOM, and TOP needs no shift.
      if ((anchor & BitmapGraphics.VCENTER) != 0) {
          y -= getHeight() / 2;
      } else if ((anchor & BitmapGraphics.BOTTOM) != 0) {
          y -= getHeight();
      }
      
      Sprites.draw(g, x, y, width, height);
    
  }

  /*
   * @return Sprites.getFrameHeight(width, height);
   */
  @Override
  public final int getHeight() {
    return Sprites.height(width, height);
  }

  public final void paintFrame(AbstractGraphics g, int x, int y, int aFrameIndex) {
    int frame = aFrameIndex;
    // A single-frame sprite always draws frame 0. A larger index is wrapped by count - 1: with 5
    // frames, index 6 becomes 6 % 4 = 2. Index 4 is used as given.
    if (Sprites.frameCount(width) == 1) {
      frame = 0;
    } else if (Sprites.frameCount(width) - 1 < frame) {
      frame = frame % (Sprites.frameCount(width) - 1);
    }
    Sprites.draw(g, x, y, width, frame);
  }
}
