package com.jalrorel.sdk.android;

/**
 * Implements interface for reading the user input in terms of more
 * generic values at application logic level. It converts the flood of touch
 * events passed to it into generic values such as motion
 * distance and extent that are easier for the application logic to work with.
 * 
 *
 */
public final class TouchTracker {

	private static int lastX;
	private static int lastY;


	public static int currentX;
	public static int currentY;

	public static int previousX;
	public static int previousY;

	private static long frameTime;

	private static int velocityX;
	private static int velocityY;

	public static int releaseX;
	public static int releaseY;

	/**
	 * State of the previous frame.
	 */
	private static int lastState;



	private static long pressStartTime;



	private static boolean isTapped;




	private static boolean dragging;



	private static boolean dragEnabled = true;
	private static boolean tapEnabled = true;

	private static boolean holdEnabled = false;



	private static int tapSlop = 10;
	/**
	 * If double tap occures outside this area from the first tap event it will
	 * be ignored.
	 */
	private static int tapRange = 40;


	private static int startX = 0;
	private static int startY = 0;


	private static int pendingState = -1;


	private static int state = -1;


	private static int moveX = 0;


	private static int moveY = 0;





	public static int flingX;


	public static int flingY;


	private static long eventTimeStamp = 0L;


	/**
	 * Becomes 0 on a double tap and -1 otherwise.
	 */
	private static int trackedPointer = -1;
	/**
	 * Initialize local variables and calculate current states.
	 */
	public static final void update() {
		frameTime = System.currentTimeMillis();
		// State 0 means released; then previous and current positions are snapped to the start
		// point with no movement.
		if (state != 0) {
			previousX = currentX;
			previousY = currentY;
			// Movement since the last touch event, added into the velocity while dragging.
			moveX = previousX - startX;
			moveY = previousY - startY;
			currentX = startX;
			currentY = startY;
		} else {
			previousX = currentX = startX;
			previousY = currentY = startY;
		}

		// -1 means nothing pending and -2 means a press already consumed; both leave the state
		// untouched.
		if (pendingState != -1 && pendingState != -2) {
			lastState = state;
			switch (pendingState) {
			case 0:
				state = 0;
				break;
			case 1:
				velocityY = 0;
				velocityX = 0;

				state = 1;
				break;
			case 2:
				state = 2;
				velocityX = velocityX + moveX;
				velocityY = velocityY + moveY;
				// Keeps two thirds of the accumulated velocity each frame, e.g. 30 becomes 20.
				velocityX = velocityX - velocityX / 3;
				velocityY = velocityY - velocityY / 3;
				break;
			}
			if (pendingState == 0) {
				pendingState = -1;
			}
			if (pendingState == 1) {
				// A consumed press becomes -2 so that small moves within tapSlop are still ignored
				// afterwards.
				pendingState = -2;
			}
		} else {
			if (state == 0) {
				lastState = state;
			}
		}
		if (dragEnabled) {
			if (flingX != 0) {
				// Fling decays to seven eighths per frame, e.g. 80 becomes 70.
				flingX = flingX * 7 / 8;
			}
			if (flingY != 0) {
				flingY = flingY * 7 / 8;
			}
			if (state == 1) {
				dragging = false;

				releaseX = currentX;
				releaseY = currentY;
				if (pressStartTime == -1) {
					pressStartTime = frameTime;
				}

				// A fling left from earlier is cancelled once the press has lasted longer than 70
				// ms.
				if (isMoving() && (frameTime - eventTimeStamp) > 70) {
					flingY = 0;
					flingX = 0;
				}
			} else {
				if (isFlinging()) {
					dragging = true;
					flingY = 0;
					flingX = 0;
				} else {
					// the touch has just been released
					if (state == 0 && lastState != 0) {
						if (dragging) {
							flingX = flingX + velocityX;
							flingY = flingY + velocityY;
							// A release with under 15 on both axes counts as no fling.
							if (Math.abs(flingX) < 15
									&& Math.abs(flingY) < 15) {
								flingX = 0;
								flingY = 0;
							}
						} else {
							flingX = 0;
							flingY = 0;
						}
						pressStartTime = -1;
					}
				}
			}

		}
	}

	/**
	 * A second press within 300 ms and inside tapRange of the last one counts as a tap.
	 */
	public static final void onPress(int pointerX, int pointerY) {
		if (System.currentTimeMillis() - eventTimeStamp < 300
				&& Math.abs(lastX - pointerX) < tapRange
				&& Math.abs(lastY - pointerY) < tapRange) {
			// Clearing the timestamp stops a third quick press from counting as another tap.
			eventTimeStamp = 0L;
			trackedPointer = 0;
			isTapped = true;
		} else {
			isTapped = false;
			trackedPointer = -1;
			eventTimeStamp = System.currentTimeMillis();
		}
		lastX = pointerX;
		lastY = pointerY;
	}


	/**
	 * Set local variables.
	 * 
	 *  
	 * @param x
	 * @param y
	 * @param state
	 */
	public static final void onTouchEvent(int x, int y, int state) {
		// Events are coalesced until update runs; the pending state decides how a new one is
		// merged.
		switch (pendingState) {
		case -2:
			if (tapEnabled && state == 2) {
				int runtimeDeltaX = x - startX;
				int runtimeDeltaY = y - startY;
				// moves within the tap slop are ignored
				if (Math.abs(runtimeDeltaX) < TouchTracker.tapSlop
						&& Math.abs(runtimeDeltaY) < TouchTracker.tapSlop) {
					break;
				}
			}
			startX = x;
			startY = y;
			pendingState = state;
			break;
		case -1:
			startX = x;
			startY = y;
			pendingState = state;
			break;
		case 1:
			if (tapEnabled && state == 2) {
				int runtimeDeltaX = x - startX;
				int runtimeDeltaY = y - startY;
				if (Math.abs(runtimeDeltaX) < TouchTracker.tapSlop
						&& Math.abs(runtimeDeltaY) < TouchTracker.tapSlop) {
					break;
				}
			}
			// FALL-THROUGH situation!
		case 0:
			startX = x;
			startY = y;
			if (state != 2) {
				pendingState = state;
			} else {
				pendingState = 1;
			}
			break;
		case 2:
			startX = x;
			startY = y;
			if (state != 1) {
				pendingState = state;
			} else {
				// A press arriving during a pending move keeps the move pending.
				pendingState = 2;
			}

			break;
		}
	}

	/**
	 * Tests if any kind of event is happening/pending.
	 * 
	 * @return true if flinging or moving, false otherwise
	 */
	public static final boolean isActive() {
		return (isFlinging() || isMoving());
	}

	/**
	 * Tests if tap is happening.
	 * 
	 * @return true if tapped, false otherwise
	 */
	public static final boolean isTapped() {
		return isTapped;
	}

	/**
	 * Despite its name, this reports a remaining fling velocity.
	 */
	private static boolean isMoving() {
		return ((flingX != 0) || flingY != 0);
	}


	/**
	 * Despite its name, this reports that the state is 2, a move.
	 */
	private static boolean isFlinging() {
		return (state == 2);
	}

}
