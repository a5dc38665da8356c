package unnamed;

/** Drives the menus of the game that GameFixture starts as a player does: taps on a widget's place, frames. */
final class MenuDriver {

	private MenuDriver() {
	}

	static MenuScreen menu() {
		return (MenuScreen) GameCanvasLoop.getCurrentScreen();
	}

	static UiElement widget(int code) {
		for (Object o : menu().widgets) {
			if (((UiElement) o).code == code) {
				return (UiElement) o;
			}
		}
		// Returns null when the current menu has no widget with that code, and press turns that
		// into an assertion error.
		return null;
	}

	/** Taps the widget with that action code, then lets the next screen pass its 10 idle frames. */
	static void press(int code) {
		UiElement e = widget(code);
		if (e == null) {
			throw new AssertionError("no widget " + code + " on screen " + menu().screenId);
		}
		tapAt(e.posX + e.width / 2, e.posY + e.height / 2);
	}

	/** A tap at a point of the current screen. */
	static void tapAt(int x, int y) {
		Screen screen = GameCanvasLoop.getCurrentScreen();
		// Widget places are relative to the screen's origin, so the tap adds it.
		GameFixture.tap(x + screen.originX, y + screen.originY);
		// Eleven frames cover the next screen's 10 idle frames and one more.
		GameFixture.frames(11);
	}

	/** Runs frames until the menu with that id is shown (the start screens wait on the clock). */
	static void waitFor(int screenId) {
		// The limit is 10 seconds of wall time, not frames, since start screens wait on the clock.
		for (long end = System.currentTimeMillis() + 10000L; menu().screenId != screenId; GameFixture.frame()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("screen " + menu().screenId + " instead of " + screenId);
			}
		}
		GameFixture.frames(11);
	}
}
