package com.jalrorel.sdk.android;

import unnamed.Sprites;

/**
 * Provides useful commonly used operations
 * 
 */
public class ComponentHelper implements DrawListener {
  
  private BoxComponent owner;
  
  public ComponentHelper() {

  }
  
  ComponentHelper(BoxComponent owner) {
      this.owner = owner;
  }


  /**
   * Calculates the percent of `b` with regard to `a`.<br/>
   * Always floor's the result.<br/>
   * If `a` is 0 then it returns 0.
   * 
   * Example: `b` is 7, `a` is 21.<br/>
   * The calculated 7/21 percent of the 21 is 33.3333..3 percent.<br/>
   * So, the result will be floored to 33 not ceilend to 34!
   * 
   * 
   * @param a
   * @param b
   * @return should be floored to an integer value.
   */
  public static int percentOf(int a, int b) {
    // Clearing bit 31 turns a negative result into a large positive number instead of a negative
    // percent.
    return a == 0 ? 0 : (int) ((float) b / a * 100.0F) & Integer.MAX_VALUE;
  }

  /**
   * Creates an image of the given size and lets the listener draw into it.
   * 
   * @see DrawListener
   */
  public static ImageComponent createComponent(int aWidth, int aHeight, DrawListener listener) {
    ImageComponent buffer = ImageComponent.create(aWidth, aHeight);
    // The listener draws once, and the finished buffer is returned to the caller.
    listener.draw(buffer.getGraphics());
    return buffer;
  }

  /**
   * Finds component by search in name. It iterates list of components and
   * return a first component whose name equals a given string. Returns null
   * when such component is not found
   * 
   * @param string
   *          Query string
   * @param kws
   *          Array of components to search
   * @return Component reference, specified by search query
   */
  public static NamedItem findByName(String string, NamedItem[] kws) {
    NamedItem window = null;
    if (kws != null) {
      for (int i = 0; i < kws.length; i++) {
        // A null entry in the array or a null name throws here.
        if (kws[i].name.equals(string)) {
          return kws[i];
        }
      }
    } else {
      return null;
    }
    return window;
  }

  /**
   * Checks input string on emptyness
   * 
   * @param str
   * @return boolean
   */
  public static boolean isEmpty(String str) {
    return str == null || str.length() == 0;
  }

  /**
   * Calculates the given percentage of `a`, floored.
   * 
   * If percents is 0 then it returns 0!
   * 
   * @param a
   * @return the `percents` percent of `a`
   */
  public static int valueOfPercent(int a, int percents) {
    // Floors a times percents over 100, e.g. 7 with 50 percent gives 3.
    return percents == 0 ? 0 : (int) (((float) a)/(100.0f/percents)) & Integer.MAX_VALUE;
  }

	/**
	 * Tests whether a given pair of coordinates is inside a rectangle.
	 * 
	 *  
	 * @param eventX
	 * @param eventY
	 * @param rectX
	 * @param rectY
	 * @param rectW
	 * @param rectH
	 * @return true if target coordinates are inside the rectangle
	 */
	public static boolean inRect(int eventX, int eventY, int rectX, int rectY,
			int rectW, int rectH) {
		// Left and top edges are inside the rectangle; right and bottom edges are outside.
		return (eventX >= rectX) && (eventY >= rectY)
				&& (eventX < rectX + rectW) && (eventY < rectY + rectH);
	}

  /**
   * Draws a box with the dimensions of `owner`.
   * 
   * @param g
   */
  @Override
  public void draw (AbstractGraphics g) {
    Sprites.drawPanel(g, 0, 0, 0, 0,
        owner.width, owner.height, 20);
  }
  
}
