package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchTrackerTest {

	private static void frame(int x, int y, int state) {
		TouchTracker.onTouchEvent(x, y, state);
		TouchTracker.update();
	}

	@Test
	public void dragFlingsAndQuickSecondPressIsATap() {
		frame(10, 10, 1);
		assertFalse(TouchTracker.isActive());
		// a move inside the tap slop is ignored
		frame(14, 12, 2);
		assertEquals(10, TouchTracker.currentX);
		frame(70, 10, 2);
		assertTrue(TouchTracker.isActive());
		assertEquals(70, TouchTracker.currentX);
		frame(70, 10, 0);
		assertEquals(-40, TouchTracker.flingX);
		TouchTracker.update();
		assertEquals(-35, TouchTracker.flingX);

		TouchTracker.onPress(100, 100);
		assertFalse(TouchTracker.isTapped());
		TouchTracker.onPress(110, 95);
		assertTrue(TouchTracker.isTapped());
	}
}
