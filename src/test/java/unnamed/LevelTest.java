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
	/**
	 * Key codes as the canvas loop takes them. The moves are negative codes, and fire is the
	 * character '5', which GameFixture.key also sends.
	 */
	static final int RIGHT = -4, UP = -1, FIRE = '5';

	@Before
	public void start() throws Exception {
		// The fixture starts before the profile is added, and every test here plays with that one
		// profile, Tester.
		GameFixture.start();
		SlotManager.addSlot("Tester");
	}

	/** Shows the level as the level intro's Play does, with its enemies held still. */
	static Game play(Game level, boolean frozen) {
		// The level takes the profile's money when it starts, as it does from the intro's Play.
		level.money = GameData.current.money;
		level.show();
		GameFixture.frame();
		if (frozen) {
			// The freeze is compared against the level clock, so Integer.MAX_VALUE keeps enemies
			// still for the whole test. Perk 19 replaces it with clock + 10000.
			level.enemiesFrozenUntil = Integer.MAX_VALUE;
		}
		return level;
	}

	/** Runs frames until the level clock has gone on by ms, or another screen has come. */
	static void wait(Game level, int ms) {
		// The cap i < ms ends the loop even if the clock stops advancing, and a screen change ends
		// it early. With ms of 0 or less no frame runs.
		for (int end = level.clock + ms, i = 0; level.clock < end && GameCanvasLoop.getCurrentScreen() == level && i < ms; i++) {
			GameFixture.frame();
		}
	}

	static void hold(int key, Game level, int ms) {
		GameCanvasLoop.getInstance().onKeyPressed(key);
		wait(level, ms);
		GameCanvasLoop.getInstance().onKeyReleased(key);
		// One frame after the release lets the game see it before the caller asserts.
		GameFixture.frame();
	}

	/** Frames until a menu screen with this id is shown. */
	static void expectScreen(int id) {
		// At most 300 frames. If no menu has come by then, the cast below throws instead of an
		// assertion failing.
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
		// The sweep below builds level i as Game(i % 20, i / 20), so this is index 1 of world 0,
		// the level whose target is levelTargets[1].
		Game level = play(new Game(1, 0), true);
		hold(RIGHT, level, 300);
		// The extra 500 ms let the step started by the 300 ms press finish on tile 2.
		wait(level, 500);
		assertEquals(2, level.player.tileX);
		hold(UP, level, 600);
		// Holding up from row 1 leaves the player where it was.
		assertEquals(1, level.player.tileY);
		assertEquals(2, level.player.tileX);
	}

	@Test
	public void bombBreaksTilesScoresAndHurts() {
		Game level = play(new Game(1, 0), true);
		wait(level, Game.BANNER_TIME);
		// The blast must clear this tile to 0 and score tileScore for it.
		level.setTile(2, 1, 2);
		Unit enemy = Unit.create(0, 1, 2, true);
		level.addObject(1, enemy);
		int enemies = level.enemyCount, shield = level.player.extraLife;
		GameFixture.key(FIRE);
		// 500 ms before the fuse ends the tile still stands, and 1000 ms more carry past the fuse.
		wait(level, Game.bombFuse - 500);
		assertEquals(2, level.getTile(2, 1));
		wait(level, 1000);
		assertEquals(0, level.getTile(2, 1));
		assertTrue(enemy.health <= 0);
		assertEquals(enemies - 1, level.enemyCount);
		assertEquals(Game.tileScore + enemy.scoreValue, level.score);
		// The player stands in its own blast, and its 20000 of damage comes off extraLife.
		assertEquals(shield - 20000, level.player.extraLife);
	}

	@Test
	public void bombSlotIsFreedWhenItExplodes() {
		Game level = play(new Game(1, 0), true);
		wait(level, Game.BANNER_TIME);
		int stock = level.resourceCounts[0];
		GameFixture.key(FIRE);
		// The second bomb is placed only after the first has exploded, so stock falls by 2 only if
		// the first bomb's slot was freed.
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
		// Integer division: a score of 375 adds 37 money.
		assertEquals(money + level.score / 10, GameData.current.money);
	}

	@Test
	public void aBetterTotalIsSentToTheScoreServerWhenThePlayerAgreesThenShown() {
		killEnemies(play(new Game(1, 0), true));
		expectScreen(13);
		// Eleven frames let the result screen pass its 10 idle frames before the first tap.
		GameFixture.frames(11);
		MenuDriver.press(75);
		MenuDriver.press(243);
		MenuDriver.waitFor(36);
		assertTrue(GameData.current.scoresSubmitted("campaign"));
		MenuDriver.press(75);
		assertEquals(18, MenuDriver.menu().screenId);
	}

	static void killEnemies(Game level) {
		// nodes[1] is the head of a circular list, and the walk ends when it comes back to it.
		for (GameObject o = level.nodes[1].next; o != level.nodes[1]; o = o.next) {
			if (o.role == 2) {
				((Unit) o).takeDamage(100000);
			}
		}
	}

	@Test
	public void playerDeathFailsTheCampaignLevel() {
		Game level = play(new Game(1, 0), true);
		// 1073741823 is 2^30 - 1, far above any health or extra life the tests set.
		level.player.takeDamage(1073741823);
		expectScreen(12);
	}

	@Test
	public void playerDeathEndsTheSurvivalRunAndItsBestIsSaved() throws Exception {
		GameData.current.world = 0;
		Game level = play(new Game("sk0.bom"), true);
		level.score = 375;
		level.player.takeDamage(1073741823);
		expectScreen(21);
		// Reloading the profiles shows the best was written to the record, not only kept in
		// memory.
		GameFixture.loadProfiles();
		assertEquals(375, GameData.current.levelFlags[0]);
	}

	/** What a board's breakable tiles, barrels and floor marks score once blasts have cleared them all. */
	static int boardScore(Game level) {
		int total = 0;
		for (int x = 0; x < level.columns(); x++) {
			for (int y = 0; y < level.rows(); y++) {
				int tile = level.getTile(x, y);
				// Special tiles (1024 and up) are checked first, then breakable tiles, then cells
				// with a timer of 0 or more. Anything else scores 0.
				total += tile >= 1024 ? Game.specialTileScore : Game.isBreakable(tile) ? Game.tileScore
						: level.getCellTimer(x, y) >= 0 ? Game.cellScore : 0;
			}
		}
		return total;
	}

	@Test
	public void aClearedBoardReachesTheLevelsTargetAndShowsBothStars() {
		for (int i = 0; i < 80; i++) {
			// There are 80 levels, 20 per world. Level i is index i % 20 of world i / 20, and its
			// target is levelTargets[i].
			assertTrue("level " + i, boardScore(new Game(i % 20, i / 20)) >= GameData.levelTargets[i]);
		}
		Game level = play(new Game(1, 0), true);
		wait(level, Game.BANNER_TIME);
		// harmless blasts on every open cell, until nothing is left to clear
		for (int round = 0; round < 10 && boardScore(level) > 0; round++) {
			// At most 10 rounds. Each round bombs every open cell with nothing on it, then waits a
			// second for the blasts.
			for (int x = 0; x < level.columns(); x++) {
				for (int y = 0; y < level.rows(); y++) {
					if (level.getTile(x, y) == 0 && !level.hasObject(x, y, -1)) {
						level.addObject(1, new Bomb(level, x, y, 0, 0, 1, null));
					}
				}
			}
			wait(level, 1000);
		}
		killEnemies(level);
		expectScreen(13);
		// levelStars[1] keeps the level's score, so reaching the target here means both stars.
		assertTrue(GameData.current.levelStars[1] >= GameData.levelTargets[1]);
		UiElement stars = null;
		for (Object widget : MenuDriver.menu().widgets) {
			// The last widget with sprite 23 is the stars, and its selected value must be 2.
			stars = ((UiElement) widget).spriteId == 23 ? (UiElement) widget : stars;
		}
		assertEquals(2, stars.selected);
	}

	/** Taps on the HUD's bottom row: every kind held has its place, the sixth too. */
	@Test
	public void everyPerkKindHeldCanBeUsedFromTheHud() {
		Game level = play(new Game(1, 0), true);
		wait(level, Game.BANNER_TIME);
		for (int type : new int[] {0, 2, 4, 8, 14, 16}) {
			level.perkCounts[type] = 1;
		}
		// Cells are hudHeight * 2 wide unless six of them do not fit beside one such slot. With
		// hudHeight 20 and width 480: slot 40, w = min(40, 440 / 6 = 73) = 40, and the tap lands
		// at x 220, the sixth cell.
		int slot = Game.hudHeight * 2, w = Math.min(slot, (level.getScreenWidth() - slot) / 6), x = level.player.tileX;
		GameFixture.tap(5 * w + w / 2, level.getScreenHeight() - slot / 2);
		assertEquals(0, level.perkCounts[16]);
		// Using perk 16 must move the player off its tile.
		assertTrue(level.player.tileX != x || level.player.tileY != 1);
	}

	@Test
	public void eachPerkDoesWhatItsNameSays() {
		Game level = play(new Game(1, 0), true);
		wait(level, Game.BANNER_TIME);
		BomberPlayer p = level.player;
		// One of every perk, so each usePerk below has something to use.
		java.util.Arrays.fill(level.perkCounts, 1);
		p.health = 10000;
		level.usePerk(0);
		// Perk 0 adds 50000 health: 10000 becomes 60000.
		assertEquals(60000, p.health);
		level.usePerk(1);
		assertEquals(p.maxHealth, p.health);
		p.extraLife = 0;
		// Perks 2 and 3 each add 100000 of extra life here: 0, then 100000, then 200000.
		level.usePerk(2);
		assertEquals(100000, p.extraLife);
		level.usePerk(3);
		assertEquals(200000, p.extraLife);
		level.usePerk(4);
		assertTrue(p.canRemoteTrigger);
		level.usePerk(5);
		level.usePerk(6);
		int allies = 0;
		for (GameObject o = level.nodes[1].next; o != level.nodes[1]; o = o.next) {
			if (o.role == 3) {
				allies += ((Unit) o).damage;
				// a kamikaze walks left with the mirrored side frames and stands with the still one
				assertSame(Unit.unitAnimations[14][0], ((Unit) o).pathSprites[4]);
				assertSame(Unit.unitAnimations[14][4], ((Unit) o).pathSprites[0]);
			}
		}
		// Perks 5 and 6 spawn role 3 units whose damage adds up to 150000.
		assertEquals(150000, allies);
		level.usePerk(8);
		GameFixture.frame();
		assertEquals(Game.speedFast, p.speedLevel);
		level.usePerk(7);
		// After perk 7 a 300000 hit leaves health at its maximum.
		p.takeDamage(300000);
		assertEquals(p.maxHealth, p.health);
		level.usePerk(10);
		level.usePerk(11);
		assertEquals(3, p.maxActiveBombs);
		level.usePerk(12);
		level.usePerk(13);
		// Perks 12 and 13 set the player's cell to 4 and lay a trap on it.
		assertEquals(4, level.getCell(p.tileX, p.tileY));
		boolean trap = false;
		for (GameObject o = level.nodes[1].next; o != level.nodes[1]; o = o.next) {
			trap |= o instanceof Trap && ((Trap) o).tileX == p.tileX && ((Trap) o).tileY == p.tileY;
		}
		assertTrue(trap);
		level.usePerk(14);
		// With no bombs in stock, placing one still succeeds after perk 14.
		level.resourceCounts[0] = 0;
		p.placeBomb();
		GameFixture.frame();
		assertTrue(level.hasObject(p.tileX, p.tileY, -1));
		level.usePerk(15);
		assertTrue(p.canCrossWalls);
		level.usePerk(18);
		assertTrue(p.hasPowerBoost);
		level.usePerk(19);
		// Perk 19 replaces the endless freeze set by play with ten seconds from now.
		assertEquals(level.clock + 10000, level.enemiesFrozenUntil);
		level.usePerk(20);
		assertTrue(level.slowMode);
		level.usePerk(22);
		assertEquals(1, level.perkCounts[0]);
		// After perk 22 there is one of kind 0 and two of kind 16.
		assertEquals(2, level.perkCounts[16]);
		level.usePerk(9);
		level.usePerk(23);
		// Both protections are cleared, so the speed and the unharmed health below come from perks
		// 9 and 23 alone.
		p.setProtectedUntil(0);
		p.makeInvulnerable(0);
		GameFixture.frame();
		assertEquals(Game.speedShielded, p.speedLevel);
		p.takeDamage(300000);
		assertEquals(p.maxHealth, p.health);
	}

	@Test
	public void aHalvingMysteryBonusLeavesTheLastHealthPoint() {
		Game level = play(new Game(1, 0), true);
		java.util.Random random = GameCanvasLoop.random;
		// Only nextInt() is overridden to return 0, and that draw picks the halving bonus here.
		GameCanvasLoop.random = new java.util.Random() {
			@Override
			public int nextInt() {
				return 0;
			}
		};
		// Halving 1 by integer division would give 0. The bonus must leave 1.
		level.player.health = 1;
		level.player.applyRandomBonus(level.player.tileX, level.player.tileY);
		// The generator is restored before the assertion, so a failed check still leaves later
		// tests the real one.
		GameCanvasLoop.random = random;
		assertEquals(1, level.player.health);
	}

	@Test
	public void anEnragedUnitThatDiesAfterItsSearchLeavesTheSearchToTheOthers() throws Exception {
		Game level = play(new Game(1, 0), true);
		Unit unit = null;
		for (GameObject o = level.nodes[1].next; o != level.nodes[1]; o = o.next) {
			// The last role 2 unit in the list is kept.
			unit = o.role == 2 ? (Unit) o : unit;
		}
		unit.enraged = true;
		unit.pathRange = 2;
		// findPath is private, so it is reached by reflection. The path vector is passed as null.
		java.lang.reflect.Method findPath = Unit.class.getDeclaredMethod("findPath", int.class, int.class, java.util.Vector.class);
		findPath.setAccessible(true);
		findPath.invoke(unit, unit.tileX + 1, unit.tileY, null);
		// A started search holds one unit of the shared static budget, and the unit's death must
		// hand it back.
		assertEquals(1, Unit.activePathBudget);
		unit.takeDamage(100000);
		assertEquals(0, Unit.activePathBudget);
	}

	@Test
	public void collectingTheArtefactWins() {
		Game level = play(new Game(3, 0), true);
		level.setTile(2, 1, 0);
		// Item 1000 on a cleared tile is the artefact, and picking it up leaves -1.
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
		// A scroll time of 1000 lets the wall reach the player within the 2500 ms waited.
		level.scrollTime = 1000;
		level.addObject(0, new MovingWall(0));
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
				// Widget places are relative to the tip's origin, so the origin is added to the
				// tap.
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
		// A tap 5 pixels in from the top right corner must open the shop.
		GameFixture.tap(level.getScreenWidth() - 5, 5);
		expectScreen(48);
	}
}
