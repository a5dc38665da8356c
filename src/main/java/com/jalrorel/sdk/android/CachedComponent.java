package com.jalrorel.sdk.android;

/**
 * Component which wraps an image source and keeps the image it creates.
 *  
 */
public final class CachedComponent extends ImageComponent {

  private ImageSource source;

  /**
   * Shared painter drawn while a component still has no image.
   */
  private static PlaceholderPainter sharedCache = new PlaceholderPainter();

  private CachedComponent(ImageSource source) {
    this.source = source;
  }


  /**
   * Create cached component for the given source.
   * 
   *  
   * @param src
   * @return the component, or null if src is null
   */
  public static CachedComponent wrap(ImageSource src) {
    CachedComponent ret = null;
    if (src != null) {
      ret = new CachedComponent(src);
      // The source is prepared before its first image is created.
      ret.source.prepare();
      ret.image = ret.source.createImage();
    }
    return ret;
  }

	@Override
	public final int getWidth() {
		int width = 0;
		if (image != null) {
			width = image.getWidth();
		} else {
			width = source.getWidth();
		}
		return width;
	}


	@Override
	public final void paint(AbstractGraphics g, int x, int y, int anchor) {
	    if (this.image == null) {
	      // Retries image creation on every paint until it succeeds; the placeholder is shown
	      // meanwhile.
	      this.image = source.createImage();
	      sharedCache.paint(g, x, y, anchor);
	    } else {
	      super.paint(g, x, y, anchor);
	    }
	}

	@Override
	public final int getHeight() {
		int height = 0;
		if (image != null) {
			height = image.getHeight();
		} else {
			height = source.getHeight();
		}
		return height;
  }
}
