package com.jalrorel.sdk.android;

/**
 * Provides default string
 * 
 */
public final class DefaultText {

  /**
   * Mutable static, so any caller may replace the fallback text.
   */
  public static String defaultText = "No text";

}
