package unnamed;

import com.jalrorel.sdk.android.SlotManager;

/** Drives the menus as a player does: taps on a widget's place, frames run by the fixture. */
final class MenuDriver {

	private MenuDriver() {
	}

	/** The game started behind the protected start-up, with a new profile and the main menu shown. */
	static void startWithProfile(String name) throws Exception {
		GameFixture.start();
		// profiles of an earlier test in this JVM, whose records are gone
		java.lang.reflect.Field slots = SlotManager.class.getDeclaredField("slots");
		slots.setAccessible(true);
		((java.util.Vector) slots.get(null)).removeAllElements();
		SlotManager.addSlot(name);
		MenuScreen.mainMenu().show();
		GameFixture.frames(12);
	}

	/** The profiles read again from their records, as at the next start. */
	static void reloadProfiles() throws Exception {
		java.lang.reflect.Method init = SlotManager.class.getDeclaredMethod("init", Class.class);
		init.setAccessible(true);
		init.invoke(null, GameData.class);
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
		GameFixture.tap(x + screen.originX, y + screen.originY);
		GameFixture.frames(11);
	}

	/** Runs frames until the menu with that id is shown (the start screens wait on the clock). */
	static void waitFor(int screenId) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000L; menu().screenId != screenId; Thread.sleep(20L)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("screen " + menu().screenId + " instead of " + screenId);
			}
			GameFixture.frame();
		}
		GameFixture.frames(11);
	}
}
