package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TouchInputTest {

	private final TouchInput touch = new TouchInput();

	private void frame(int x, int y, int state) {
		touch.trackPointer(x, y, state);
		touch.update();
	}

	@Test
	public void pressAndReleaseIsATapWithoutFling() {
		frame(100, 100, 1);
		assertTrue(touch.isDragging());
		// a shaky move inside the drag threshold is not a drag
		frame(105, 103, 2);
		assertTrue(touch.isDragging());
		frame(105, 103, 0);
		assertTrue(touch.isTapped());
		assertTrue(touch.justReleased());
		assertFalse(touch.hasVelocity());
		// justReleased holds for one update only.
		touch.update();
		assertFalse(touch.justReleased());
	}

	@Test
	public void dragThenReleaseFlingsAgainstTheDragAndDecays() {
		frame(100, 100, 1);
		frame(160, 100, 2);
		assertTrue(touch.isFlicking());
		assertEquals(160, touch.smoothX);
		// offset keeps two thirds of the frame's delta (100 - 160)
		assertEquals(-40, touch.offsetX);
		frame(160, 100, 0);
		assertFalse(touch.isTapped());
		assertTrue(touch.justReleased());
		// The fling runs against the drag: a drag of +60 gives a velocity of -40, the same as the
		// offset.
		assertEquals(-40, touch.velX);
		assertEquals(0, touch.velY);
		touch.update();
		assertEquals(-35, touch.velX);
		for (int i = 0; i < 40; i++) {
			touch.update();
		}
		assertFalse(touch.hasVelocity());
	}

	@Test
	public void secondPressNearTheFirstIsADoubleTap() {
		touch.startPointer(50, 50);
		assertFalse(touch.doubleTap);
		// (60,45) is near (50,50), so it is a double tap, while (200,45) is too far from (60,45).
		touch.startPointer(60, 45);
		assertTrue(touch.doubleTap);
		touch.startPointer(200, 45);
		assertFalse(touch.doubleTap);
	}
}
