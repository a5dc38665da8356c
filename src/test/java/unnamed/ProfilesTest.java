package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static unnamed.MenuDriver.press;

import com.jalrorel.sdk.android.SlotManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's side of the profiles: what GameData keeps, the award rules, the profile and score menus. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	@Test
	public void progressMoneyStockUnlocksAndAwardsComeBackFromTheRecord() throws Exception {
		GameFixture.startWithProfile("ANNA");
		GameData saved = GameData.current;
		saved.maxWorld = 1;
		saved.maxLevel = 5;
		saved.money = 4321;
		saved.weaponStock[3] = 7;
		saved.perkStock[20] = 2;
		saved.perkUnlocks = 5;
		saved.maxSpent = 1200;
		saved.playCounts[3] = 4;
		Achievements.unlock(7);
		// The reload gives a new GameData, so each value below comes from the saved record.
		saved.save();
		GameFixture.loadProfiles();
		GameData read = GameData.current;
		assertNotSame(saved, read);
		assertEquals("ANNA", read.getName());
		assertEquals(1, read.maxWorld);
		assertEquals(5, read.maxLevel);
		assertEquals(4321, read.money);
		assertArrayEquals(saved.weaponStock, read.weaponStock);
		assertArrayEquals(saved.perkStock, read.perkStock);
		assertEquals(5, read.perkUnlocks);
		assertEquals(1200, read.maxSpent);
		assertArrayEquals(saved.playCounts, read.playCounts);
		assertTrue(read.isAchievementUnlocked(7));
	}

	@Test
	public void survivalUnlockAndAdRemovalFlagsComeBackAtTheNextStart() throws Exception {
		GameFixture.start();
		MenuScreen.survivalUnlocked = true;
		MenuScreen.adsRemoved = false;
		Main.saveSettings();
		// Both flags are flipped after saving, so the assertions can only pass through the reload.
		MenuScreen.survivalUnlocked = false;
		MenuScreen.adsRemoved = true;
		// the next start reads the properties record afresh, then Main.loadSettings sets both flags
		GameFixture.start();
		assertTrue(MenuScreen.survivalUnlocked);
		assertFalse(MenuScreen.adsRemoved);
	}

	@Test
	public void awardRulesUnlockOnceOnTheRightCounters() throws Exception {
		GameFixture.startWithProfile("P");
		GameData data = GameData.current;
		// newCount counts fresh unlocks, so calling checkWealth twice must still add only 2.
		Achievements.newCount = 0;
		data.totalPerkUses[8] = 1;
		data.totalPerkUses[9] = 9;
		data.hitsCount = 9999000;
		Achievements.checkWealth();
		Achievements.checkWealth();
		assertTrue(Achievements.isUnlocked(57) && Achievements.isUnlocked(96));
		assertEquals(2, Achievements.newCount);
		// the newest of 30 kept level times counts in the average
		for (int i = 0; i < 30; i++) {
			data.recordLevelTime(0, 0, 60000);
		}
		// One 600000 ms time for level 1 after 30 for level 0: getAverageTime(1) reports 10, which
		// is 600000 / 60000.
		data.recordLevelTime(0, 1, 600000);
		assertEquals(10, data.getAverageTime(1));
	}

	@Test
	public void profileListSwitchesBetweenProfilesAndDeletesOne() throws Exception {
		GameFixture.startWithProfile("A");
		GameData.current.money = 100;
		GameData.current.save();
		SlotManager.addSlot("B");
		MenuScreen.profileList().show();
		GameFixture.frames(11);
		// rows 114.., delete buttons 119.., in the order of the profiles
		List<String> names = Arrays.asList(SlotManager.getNames());
		// The indices come from the names read before any deletion. 114 + index selects a profile,
		// and 141 loads it.
		press(114 + names.indexOf("A"));
		press(141);
		assertEquals("A", GameData.current.getName());
		assertEquals(100, GameData.current.money);
		press(22);
		press(63);
		// B is deleted while A is active, and 137 confirms.
		press(119 + names.indexOf("B"));
		press(137);
		assertTrue(Arrays.asList(SlotManager.getNames()).contains("A"));
		assertFalse(Arrays.asList(SlotManager.getNames()).contains("B"));
		// B was not the active one, and it stays deleted at the next start
		GameFixture.start();
		// After the profiles are read again from storage, only A remains.
		assertEquals(Arrays.asList("A"), Arrays.asList(SlotManager.getNames()));
	}

	@Test
	public void localHighScoresRankProfilesByTheirTotalScore() throws Exception {
		GameFixture.startWithProfile("LOW");
		GameData.current.totalScore = 300;
		GameData.current.save();
		SlotManager.addSlot("HIGH");
		GameData.current.totalScore = 900;
		GameData.current.save();
		press(21);
		press(102);
		// menuRows is a private static of UiElement, and each row holds rank, name and score.
		Field rows = UiElement.class.getDeclaredField("menuRows");
		rows.setAccessible(true);
		String[][] table = (String[][]) rows.get(null);
		// The higher total comes first.
		assertEquals("HIGH", table[0][1]);
		assertEquals("900", table[0][2]);
		assertEquals("LOW", table[1][1]);
	}
}
