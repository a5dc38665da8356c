package com.jalrorel.sdk.android;

/**
 * Selects current string provider on the base of current physical screen
 * dimmensions.
 * 
 */
public final class ResourceStrings {

  /**
   * Small screen strings are used until selectProvider is called.
   */
  private static StringProvider provider = new SmallScreenStrings();

  public static String getTitleText() {
    return provider.getTitleText();
  }

  /**
   * Selects string provider on the base of current physical screen
   * dimmensions.
   * 
   *  
   */
  public static void selectProvider(int screenWidth, int screenHeight) {
    int sizeMin = Math.min(screenWidth, screenHeight);
    int sizeMax = Math.max(screenWidth, screenHeight);
    // Both limits must hold, so 800x400 still gets the small strings.
    if (sizeMax >= 640 && sizeMin >= 480) {
      provider = new LargeScreenStrings();
    } else {
      provider = new SmallScreenStrings();
    }
  }

  public static String getButtonText() {
    return provider.getButtonText();
  }

	public static String getMenuText() {
		return provider.getMenuText();
	}

	public static String getErrorText() {
    return provider.getErrorText();
	}

	public static String getHintText() {
		return provider.getHintText();
	}

	public static String getLabelText() {
		return provider.getLabelText();
	}

}
