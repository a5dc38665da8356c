package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.MenuDriver.menu;
import static unnamed.MenuDriver.press;
import static unnamed.MenuDriver.widget;

import com.jalrorel.sdk.android.SlotManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menus of MenuScreen as the engine runs them: taps on widgets, frames. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Test
	public void startAsksForSoundThenMakesTheTypedProfile() throws Exception {
		GameFixture.start();
		// Screen 3 asks about sound, and widget 17 turns it off.
		MenuDriver.waitFor(3);
		press(17);
		assertFalse(SoundManager.soundsOn);
		assertEquals(34, menu().screenId);
		// Keyboard keys are coded 160 plus their index in this layout, so 'A' at index 20 gives
		// 180.
		press(160 + "1234567890QWERTYUIOPASDFGHJKLZXCVBNM".indexOf('A'));
		press(196);
		assertEquals("PLAYERA", SlotManager.getNames()[0]);
		assertEquals("PLAYERA", GameData.current.getName());
		assertEquals(4, menu().screenId);
	}

	@Test
	public void playGoesThroughCampaignLevelSelectAndIntroIntoTheLevel() throws Exception {
		GameFixture.startWithProfile("P");
		press(18);
		press(27);
		press(32);
		press(43);
		// Widget 220 pages on until the level's button 72 shows.
		while (widget(72) == null) {
			press(220);
		}
		press(72);
		press(71);
		// the level runs, under the tutorial text it may open at once
		Screen shown = GameCanvasLoop.getCurrentScreen();
		assertTrue(shown == Game.current || ((MenuScreen) shown).parent == Game.current);
		assertEquals(0, Game.current.levelIndex);
		assertEquals(1, GameData.current.playCounts[0]);
	}

	@Test
	public void aMessageShowsAnyTextAndALongOneScrollsToItsLastLine() throws Exception {
		GameFixture.startWithProfile("P");
		MenuScreen.createMessage(menu(), "Saved as P_", 135).show();
		GameFixture.frames(11);
		// Eight times the sentence is more than the box holds, so the box must scroll.
		String text = "A long message, line after line, more than its frame holds. ".repeat(8);
		MenuScreen.createMessage(menu(), text, 135).show();
		GameFixture.frames(11);
		UiElement box = (UiElement) menu().widgets.elementAt(0);
		assertEquals(5, box.kind);
		int x = box.posX + box.width / 2 + menu().originX, top = box.posY + menu().originY;
		// Eight drags from bottom to top in quarter-box steps, with a frame between moves, carry
		// the text to its end.
		for (int drag = 0; drag < 8; drag++) {
			GameFixture.touch(android.view.MotionEvent.ACTION_DOWN, x, top + box.height - 2);
			for (int y = box.height - 2; y > 2; y -= box.height / 4) {
				GameFixture.frame();
				GameFixture.touch(android.view.MotionEvent.ACTION_MOVE, x, top + y);
			}
			GameFixture.touch(android.view.MotionEvent.ACTION_UP, x, top + 2);
			GameFixture.frames(2);
		}
		// the end of the text, in the font it is drawn with, stands at the bottom of the box
		int textHeight = Main.largeFont.drawWrappedText(null, text, 0, box.posX, box.posY, box.width, box.height, box.align);
		assertEquals(box.height - textHeight, box.scrollOffset);
	}

	@Test
	public void pauseMenuSoundButtonFlipsTheFlagAndItself() throws Exception {
		GameFixture.startWithProfile("P");
		MenuScreen.levelIntro().show();
		GameFixture.frames(11);
		press(71);
		SoundManager.soundsOn = true;
		MenuScreen.pauseMenu().show();
		GameFixture.frames(11);
		press(64);
		assertFalse(SoundManager.soundsOn);
		assertEquals(10, widget(65).spriteId);
		press(65);
		assertTrue(SoundManager.soundsOn && SoundManager.musicOn);
		assertEquals(11, widget(64).spriteId);
	}

	@Test
	public void shopBuysAndSellsForMoneyAndRefusesWhenMoneyIsShort() throws Exception {
		GameFixture.startWithProfile("P");
		MenuScreen.levelIntro().show();
		GameFixture.frames(11);
		press(70);
		press(145);
		int[] aid = shopCells()[0];
		MenuDriver.tapAt(aid[0] + 2, aid[1] + 2);
		press(150);
		// A new profile has 1500 money, as the reset test below also restores.
		assertEquals(1500 - GameData.perkPrices[0], MenuScreen.money);
		assertEquals(1, MenuScreen.perkStock[0]);

		Field inv = MenuScreen.class.getDeclaredField("invX");
		inv.setAccessible(true);
		// invX and invY are private statics read by reflection, and the tap falls 10 pixels
		// inside.
		MenuDriver.tapAt(inv.getInt(null) + 10, (Integer) get("invY") + 10);
		press(151);
		// Selling gives back Pricing.sellValue of the price, not the price.
		assertEquals(1500 - GameData.perkPrices[0] + Pricing.sellValue(GameData.perkPrices[0]), MenuScreen.money);
		assertEquals(0, MenuScreen.perkStock[0]);

		// 10 money is short of the price, so the purchase brings message screen 36 and the money
		// stays.
		MenuScreen.money = 10;
		MenuDriver.tapAt(aid[0] + 2, aid[1] + 2);
		press(150);
		assertEquals(36, menu().screenId);
		assertEquals(10, MenuScreen.money);
		press(135);
		press(153);
		// After 153 the profile holds the shop's 10 money.
		assertEquals(10, GameData.current.money);
	}

	@Test
	public void resetProgressAsksFirstThenClearsIt() throws Exception {
		GameFixture.startWithProfile("P");
		GameData.current.maxWorld = 2;
		GameData.current.money = 99;
		press(22);
		press(68);
		assertEquals(35, menu().screenId);
		// 131 declines, and progress stays.
		press(131);
		assertEquals(2, GameData.current.maxWorld);
		press(68);
		// 130 confirms, and world and money return to 0 and 1500.
		press(130);
		assertEquals(4, menu().screenId);
		assertEquals(0, GameData.current.maxWorld);
		assertEquals(1500, GameData.current.money);
	}

	static int[][] shopCells() throws Exception {
		return (int[][]) get("shopCells");
	}

	static Object get(String name) throws Exception {
		Field f = MenuScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}
}
