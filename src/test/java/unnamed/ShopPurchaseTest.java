package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.MenuDriver.menu;
import static unnamed.MenuDriver.press;
import static unnamed.MenuDriver.widget;

import com.jalrorel.sdk.android.Loader2;
import com.jalrorel.sdk.android.LocalizedStrings;
import com.samsungapps.plasma.Plasma;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop's products bought from a store (the Samsung stand-in), as the menus ask for them. */
@RunWith(RobolectricTestRunner.class)
public class ShopPurchaseTest {

	private static void startWithStore() throws Exception {
		GameFixture.startWithProfile("P");
		LocalizedStrings.putString("SAMSAPPSID", "app");
		LocalizedStrings.putString("SAPRDCTS", "g1,g5,g25,v3,v4,v5,v6,v7,v8,v9,v10,survival,noads");
		Loader2.disposeAll();
	}

	@After
	public void tearDown() {
		Loader2.disposeAll();
		// Plasma's paid flag is static, so it is reset here to keep a paying store from carrying
		// into the next test.
		Plasma.setPaid(false);
	}

	@Test
	public void moneyPackIsCreditedOnceAndOnlyWhenTheStorePays() throws Exception {
		startWithStore();
		MenuScreen.levelIntro().show();
		GameFixture.frames(11);
		press(70);
		press(152);
		press(155);
		assertEquals(36, menu().screenId);
		// The store answered failed because it had not been paid yet, so the money is still the
		// starting 1500 in both places.
		assertEquals(1500, MenuScreen.money);
		assertEquals(1500, GameData.current.money);

		Plasma.setPaid(true);
		press(135);
		press(152);
		press(155);
		// Once paid, the pack adds 1000: 1500 + 1000 gives 2500.
		assertEquals(2500, MenuScreen.money);
		press(135);
		press(153);
		// The total is still 2500 after the further presses, so the pack was credited only once.
		assertEquals(2500, GameData.current.money);
		assertEquals(2500, Game.current.money + Game.current.coins);
		// Saving and reloading the profiles keeps the credited money.
		GameData.current.save();
		GameFixture.loadProfiles();
		assertEquals(2500, GameData.current.money);
	}

	@Test
	public void paidVipItemSurvivalUnlockAndAdRemovalAreDeliveredOnce() throws Exception {
		startWithStore();
		Plasma.setPaid(true);
		MenuScreen.levelIntro().show();
		GameFixture.frames(11);
		press(70);
		press(153);
		press(71);
		MenuScreen.pauseMenu().show();
		GameFixture.frames(11);
		press(80);
		press(217);
		press(218);
		assertEquals(1, Game.current.resourceCounts[14]);
		assertEquals(1, GameData.current.weaponStock[14]);
		// a store's late answer to a second purchase, while the VIP shop is shown again
		press(135);
		GameData.current.onPurchaseResult(3, 0, -1);
		assertEquals(2, Game.current.resourceCounts[14]);
		assertEquals(2, GameData.current.weaponStock[14]);

		MenuScreen.survivalMenu().show();
		GameFixture.frames(11);
		press(246);
		press(245);
		assertTrue(MenuScreen.survivalUnlocked);
		press(135);
		assertNotNull(widget(37));

		Main.hasAdMob = true;
		GameData.current.level = 5;
		MenuScreen.levelIntro().show();
		GameFixture.frames(11);
		press(159);
		assertFalse(Main.hasAdMob);
		assertFalse(MenuScreen.adActive);
		assertTrue(MenuScreen.adsRemoved);
	}
}
