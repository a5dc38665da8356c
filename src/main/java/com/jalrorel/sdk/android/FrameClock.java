package com.jalrorel.sdk.android;

/**
 * Implements kind of frame clock on the base of 
 * System.currentTimeMillis()
 *  
 */

public final class FrameClock {
  // Should be set to the new frame's tick count
  private static long timestamp;

	public static int getTicks() {
		// The mask in resetTicks keeps the value within int range, so this cast never turns
		// negative.
		return (int) timestamp;
	}
	
	public static int elapsedSince(int start) {
		// Elapsed ticks since a value taken from getTicks.
		return (int) timestamp - start;
  }

	/**
	 * Advances virtual frame clock to the current time,
	 * kept within the non-negative int range.
	 */
	public static void resetTicks() {
		timestamp = System.currentTimeMillis();
		// Clears bit 31 so the tick count wraps within 0..2147483647 instead of going negative.
		timestamp = timestamp & 0x7fffffff;
	}
  
}
