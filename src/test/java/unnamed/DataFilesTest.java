package unnamed;

import android.app.Activity;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Globals;
import com.jalrorel.sdk.android.Image;
import com.jalrorel.sdk.android.LocalizedStrings;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The shipped data files (assets/), read by the game's own loaders on the 480x320 set that the fixture's screen picks. */
@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {

	@Test
	public void packsAndSpriteCacheHaveTheSizesTheGameUses() throws Exception {
		GameFixture.start();
		int unit = Screen.unitSize;
		assertEquals(30, unit);
		// the menu's border tile: nine frames, a tile wide; the award icons: one frame per award
		assertEquals(9, Sprites.frameCount(0));
		assertEquals(unit, Sprites.width(0, 0));
		assertTrue(Sprites.frameCount(7168) >= 101);
		// a button's last frame is its pressed state
		assertEquals(2, Sprites.frameCount(3));
		// the sprite cache: every image there, the player's and the units' sheets 3 x 3 tiles
		for (int i = 0; i < SpriteNode.resourceCount; i++) {
			assertTrue("cache " + i, SpriteNode.getCached(i).getWidth() > 1);
		}
		for (int sheet : new int[] {15, 96, 94, 98, 33, 31, 35, 8, 10, 12, 52, 54, 56, 144, 142, 53, 55, 9, 11, 95, 97, 32, 34, 139, 138, 140, 143}) {
			assertEquals(3 * unit, SpriteNode.getCached(sheet).getWidth());
			assertEquals(3 * unit, SpriteNode.getCached(sheet).getHeight());
		}
		// the fountain: four cells of a tile in a row
		assertEquals(4 * unit, SpriteNode.getCached(29).getWidth());
		// the pictures the menus read directly
		SpriteSet titles = new SpriteSet("/anims2.pak");
		assertEquals(4, titles.count);
		assertTrue(titles.toPng(3).getWidth() > 0);
		assertNotNull(SpriteSet.load("/prem.png"));
	}

	@Test
	public void withoutAProviderLogoTheStartShowsTheLogoScreen() throws Exception {
		assertThrows(IOException.class, () -> Image.load("/prov.png"));
		GameFixture.start();
		assertNull(Main.splashImage);
		assertEquals(2, ((MenuScreen) GameCanvasLoop.getCurrentScreen()).screenId);
	}

	@Test
	public void textsAndFontsFitTogether() throws Exception {
		GameFixture.start();
		// the start-up's own reading of /trans/translate passed its format check
		assertEquals(2, LocalizedStrings.getInt("APILEVEL", 0));
		// the texts the code splits on a separator
		assertEquals(2, Texts.split(Texts.get("sqUnlockShopItem"), '$').length);
		assertEquals(3, Texts.split(Texts.get("siPrice"), '#').length);
		assertEquals(3, Texts.split(Texts.get("sqBuyVip"), '%').length);
		assertEquals(2, Texts.split(Texts.get("sqAchUp"), '#').length);
		for (int world = 0; world < 5; world++) {
			assertTrue(Texts.split(Texts.get("sh" + world), '#').length > 1);
		}
		assertTrue(Texts.get("stAbout").contains("{0}"));
		assertEquals("Award 101", Achievements.getTitle(100));
		for (int i = 0; i < 14; i++) {
			assertNotNull(Texts.weaponNames[i]);
		}
		// every character of every text has a glyph narrower than the smallest button, in every font
		int narrowest = Sprites.width(6, 0);
		for (TextFont font : Main.fonts) {
			assertTrue(font.getLineHeight() > 0 && font.measureWidth(" ") > 0);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) LocalizedStrings.getTable()).entrySet()) {
				if (entry.getValue() instanceof String) {
					for (char c : ((String) entry.getValue()).replace(" ", "").toCharArray()) {
						int width = font.measureWidth(String.valueOf(c));
						assertTrue(entry.getKey() + ": '" + c + "'", width > 0 && width < narrowest);
					}
				}
			}
			assertTrue(font.drawWrappedText(null, Texts.get("stHelp0"), 0, 0, 0, narrowest, 1000, 0) > font.getLineHeight());
		}
	}

	@Test
	public void everyPlayedSoundOpensAsAnUncompressedAsset() {
		new AppCtrl(Robolectric.buildActivity(Activity.class).get());
		String[] paths = GameSounds.soundFiles;
		for (int i = 0; i < paths.length - 1; i++) {
			assertNotNull(paths[i], Globals.openAssetFd(paths[i] + ".mid"));
		}
		for (String extension : new String[] {".ogg", ".mp3", ".mid"}) {
			assertNull(Globals.openAssetFd(paths[paths.length - 1] + extension));
		}
	}
}
