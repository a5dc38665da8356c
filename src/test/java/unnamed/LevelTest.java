package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jalrorel.sdk.android.SlotManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The running level, from its file to the screen that ends it. */
@RunWith(RobolectricTestRunner.class)
public class LevelTest {
	static final int RIGHT = -4, UP = -1, FIRE = '5';

	@Before
	public void start() throws Exception {
		GameFixture.start();
		SlotManager.addSlot("Tester");
	}

	/** Shows the level as the level intro's Play does, with its enemies held still. */
	static Game play(Game level, boolean frozen) {
		level.money = GameData.current.money;
		level.show();
		GameFixture.frame();
		if (frozen) {
			level.enemiesFrozenUntil = Integer.MAX_VALUE;
		}
		return level;
	}

	/** Runs frames until the level clock has gone on by ms, or another screen has come. */
	static void wait(Game level, int ms) {
		for (int end = level.scrollY + ms, i = 0; level.scrollY < end && GameCanvasLoop.getCurrentScreen() == level && i < ms; i++) {
			GameFixture.frame();
		}
	}

	static void hold(int key, Game level, int ms) {
		GameCanvasLoop.getInstance().onKeyPressed(key);
		wait(level, ms);
		GameCanvasLoop.getInstance().onKeyReleased(key);
		GameFixture.frame();
	}

	/** Frames until a menu screen with this id is shown. */
	static void expectScreen(int id) {
		for (int i = 0; i < 300 && !(GameCanvasLoop.getCurrentScreen() instanceof MenuScreen); i++) {
			GameFixture.frame();
		}
		assertEquals(id, ((MenuScreen) GameCanvasLoop.getCurrentScreen()).screenId);
	}

	@Test
	public void levelLoadsFromItsFile() {
		GameData.current.world = 0;
		Game level = play(new Game("sk0.bom"), false);
		assertSame(level, Game.current);
		assertEquals(15, level.columns());
		assertEquals(11, level.rows());
		assertEquals(7, level.mode);
		assertFalse(level.failOnDeath);
		assertEquals(1, level.getTile(0, 0));
		assertEquals(2, level.getTile(3, 1));
		assertEquals(1, level.player.tileX);
		assertEquals(1, level.player.tileY);
		// the first wave of sk0 has two enemies of tier 0
		assertEquals(2, level.enemyCount);
	}

	@Test
	public void playerMovesAndWallsStopIt() {
		Game level = play(new Game(1, 0), true);
		hold(RIGHT, level, 300);
		wait(level, 500);
		assertEquals(2, level.player.tileX);
		hold(UP, level, 600);
		assertEquals(1, level.player.tileY);
		assertEquals(2, level.player.tileX);
	}

	@Test
	public void bombBreaksTilesScoresAndHurts() {
		Game level = play(new Game(1, 0), true);
		wait(level, Game.BANNER_TIME);
		level.setTile(2, 1, 2);
		Creature2 enemy = Creature2.create(0, 1, 2, true);
		level.addObject(1, enemy);
		int enemies = level.enemyCount, shield = level.player.extraLife;
		GameFixture.key(FIRE);
		wait(level, Game.bombFuse - 500);
		assertEquals(2, level.getTile(2, 1));
		wait(level, 1000);
		assertEquals(0, level.getTile(2, 1));
		assertTrue(enemy.health <= 0);
		assertEquals(enemies - 1, level.enemyCount);
		assertEquals(Game.tileScore + enemy.scoreValue, level.score);
		assertEquals(shield - 20000, level.player.extraLife);
	}

	@Test
	public void bombSlotIsFreedWhenItExplodes() {
		Game level = play(new Game(1, 0), true);
		wait(level, Game.BANNER_TIME);
		int stock = level.resourceCounts[0];
		GameFixture.key(FIRE);
		wait(level, Game.bombFuse + 500);
		GameFixture.key(FIRE);
		assertEquals(stock - 2, level.resourceCounts[0]);
	}

	@Test
	public void killingAllEnemiesWinsTheCampaignLevel() {
		Game level = play(new Game(1, 0), true);
		int money = GameData.current.money;
		killEnemies(level);
		expectScreen(13);
		assertEquals(0, level.enemyCount);
		assertEquals(level.score, GameData.current.levelStars[1]);
		assertEquals(money + level.score / 10, GameData.current.money);
	}

	@Test
	public void aBetterTotalIsSentToTheScoreServerWhenThePlayerAgreesThenShown() {
		killEnemies(play(new Game(1, 0), true));
		expectScreen(13);
		GameFixture.frames(11);
		MenuDriver.press(75);
		MenuDriver.press(243);
		MenuDriver.waitFor(36);
		assertTrue(GameData.current.scoresSubmitted("campaign"));
		MenuDriver.press(75);
		assertEquals(18, MenuDriver.menu().screenId);
	}

	static void killEnemies(Game level) {
		for (GameObject o = level.nodes[1].next; o != level.nodes[1]; o = o.next) {
			if (o.depth == 2) {
				((Creature2) o).takeDamage(100000);
			}
		}
	}

	@Test
	public void playerDeathFailsTheCampaignLevel() {
		Game level = play(new Game(1, 0), true);
		level.player.takeDamage(1073741823);
		expectScreen(12);
	}

	@Test
	public void playerDeathEndsTheSurvivalRun() {
		GameData.current.world = 0;
		Game level = play(new Game("sk0.bom"), true);
		level.player.takeDamage(1073741823);
		expectScreen(21);
	}

	@Test
	public void collectingTheArtefactWins() {
		Game level = play(new Game(3, 0), true);
		level.setTile(2, 1, 0);
		level.setItem(2, 1, (short) 1000);
		hold(RIGHT, level, 300);
		wait(level, 500);
		assertEquals(-1, level.getItem(2, 1));
		expectScreen(13);
		assertEquals(1, level.collected);
	}

	@Test
	public void theMovingWallKillsThePlayer() {
		Game level = play(new Game(1, 0), true);
		level.scrollTime = 1000;
		level.addObject(0, new TiledBackground(0));
		wait(level, 2500);
		assertTrue(level.player.health <= 0);
	}

	@Test
	public void tutorialTipShowsOverTheLevel() {
		Game level = play(new Game(0, 0), true);
		expectScreen(36);
		assertEquals(0, GameData.current.tutorialStep);
		GameFixture.frames(12);
		MenuScreen tip = (MenuScreen) GameCanvasLoop.getCurrentScreen();
		for (Object widget : tip.widgets) {
			UiElement ok = (UiElement) widget;
			if (ok.code == 132) {
				GameFixture.tap(ok.posX + ok.width / 2 + tip.originX, ok.posY + ok.height / 2 + tip.originY);
			}
		}
		GameFixture.frame();
		assertSame(level, GameCanvasLoop.getCurrentScreen());
		assertEquals(-1, GameData.current.tutorialStep);
	}

	@Test
	public void shopButtonOpensTheShop() {
		Game level = play(new Game(1, 0), true);
		GameFixture.tap(level.getScreenWidth() - 5, 5);
		expectScreen(48);
	}
}
