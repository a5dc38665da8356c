package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.MenuDriver.menu;
import static unnamed.MenuDriver.press;
import static unnamed.MenuDriver.widget;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.jalrorel.sdk.android.AdLoader;
import com.jalrorel.sdk.android.Analytics;
import com.jalrorel.sdk.android.Loader2;
import com.jalrorel.sdk.android.LocalizedStrings;
import com.jalrorel.sdk.android.SlotManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** What the menus send out: analytics pages, links, online scores and awards, and the level intro's advert. */
@RunWith(RobolectricTestRunner.class)
public class MenuLinksTest {

	@After
	public void tearDown() {
		Loader2.disposeAll();
		// as the activity's onDestroy: no tracker is left for a later test that has no network permission
		Analytics.stopTracking();
	}

	@Test
	public void boughtShopItemIsTrackedUnderItsOwnPath() throws Exception {
		GameFixture.startWithProfile("P");
		// Both permissions are granted before tracking starts, and tearDown stops the tracker
		// again.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE);
		Analytics.startTracking();
		GameData.current.maxLevel = 1;
		MenuScreen.levelIntro().show();
		GameFixture.frames(11);
		press(70);
		press(145);
		// The second shop cell is the shield, and the tap falls 2 pixels inside its corner.
		int[] shield = MenuScreensTest.shopCells()[1];
		MenuDriver.tapAt(shield[0] + 2, shield[1] + 2);
		press(150);
		assertTrue(GoogleAnalyticsTracker.getInstance().hits.contains("/Camp/BuybonusAid+"));
	}

	@Test
	public void levelIntroAdvertCountsDownBeforeThePlayerGoesOn() throws Exception {
		GameFixture.startWithProfile("P");
		LocalizedStrings.putString("SAMSAPPSID", "app");
		// Twelve commas put "noads" at index 12, the ad removal product.
		LocalizedStrings.putString("SAPRDCTS", ",,,,,,,,,,,,noads");
		Loader2.disposeAll();
		// The advert is tested with AdMob on and level 5 as the current level.
		Main.hasAdMob = true;
		GameData.current.level = 5;
		MenuScreen.levelIntro().show();
		GameFixture.frames(11);
		press(71);
		// Play first brings screen 11, whose countdown must end before the level.
		assertEquals(11, menu().screenId);
		// After 126 frames the countdown has ended and widget 159 reads CLOSE_AD.
		GameFixture.frames(126);
		assertEquals(Texts.get("CLOSE_AD"), widget(159).text);
		press(159);
		assertFalse(MenuScreen.adActive);
		press(71);
		Screen shown = GameCanvasLoop.getCurrentScreen();
		// The level runs, either shown itself or under a menu it opened.
		assertTrue(shown == Game.current || ((MenuScreen) shown).parent == Game.current);
	}

	@Test
	public void levelIntroAdvertEndsWithACloseButtonWhereNoStoreSellsTheAdRemoval() throws Exception {
		GameFixture.startWithProfile("P");
		Loader2.disposeAll();
		// Without the store strings product 12 is not available, yet the advert must still end
		// with a close button.
		assertFalse(Loader2.isAvailable(12));
		Main.hasAdMob = true;
		GameData.current.level = 5;
		MenuScreen.levelIntro().show();
		GameFixture.frames(11 + 126);
		press(159);
		assertFalse(MenuScreen.adActive);
	}

	@Test
	public void withAdsRemovedNoBannerStarts() throws Exception {
		// a build with ads: not premium, the AdMob banner on, a store that sells the ad removal (product 12)
		String[] adsOn = {"PREMIUM", "0", "ADMB", "1", "SAMSAPPSID", "app", "SAPRDCTS", ",,,,,,,,,,,,noads"};
		// Both starts use the same settings, so only the saved purchase differs between them.
		GameFixture.start(adsOn);
		assertTrue(Main.hasAdMob && AdLoader.isLoaded(10));
		SlotManager.addSlot("P");
		// the store's answer to the ad removal is saved with the settings, which the next start reads
		GameData.current.onPurchaseResult(12, 0, -1);
		// The second start reads the saved purchase and must leave the banner off.
		GameFixture.start(adsOn);
		assertFalse(Main.hasAdMob);
		assertFalse(AdLoader.isLoaded(10));
	}

	@Test
	public void moreGamesAndSocialButtonsOpenTheConfiguredAddresses() throws Exception {
		GameFixture.start();
		LocalizedStrings.putString("MOREGAMES_URL", "http://localhost/more");
		LocalizedStrings.putString("SOCIAL1_URL", "http://localhost/social");
		SlotManager.addSlot("P");
		MenuScreen.mainMenu().show();
		GameFixture.frames(11);
		// the label stands whole, on one line, in its button
		UiElement more = MenuDriver.widget(24);
		// With a null target drawWrappedText returns the height it needs. Equal heights for one
		// letter and the label mean the label takes one line.
		assertEquals(Main.largeFont.drawWrappedText(null, "M", 0, 0, 0, more.width, more.height, 3),
				Main.largeFont.drawWrappedText(null, more.text, 0, 0, 0, more.width, more.height, 3));
		press(24);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/more", intent.getDataString());
		press(23);
		press(97);
		assertEquals("http://localhost/social", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void onlineHighScoresRankTheProfileAmongThoseSent() throws Exception {
		GameFixture.startWithProfile("Bob");
		// Each profile sends its own total: Bob 900, then Ann 500.
		showOnlineScores(900);
		SlotManager.addSlot("Ann");
		showOnlineScores(500);
		assertEquals(19, MenuDriver.menu().screenId);
		Field scores = MenuScreen.class.getDeclaredField("campaignScores");
		scores.setAccessible(true);
		String[][] rows = (String[][]) scores.get(null);
		// Rows are rank, name, score and a mark. "*" marks the profile now active, Ann.
		assertArrayEquals(new String[] {"1", "Bob", "900", ""}, rows[0]);
		assertArrayEquals(new String[] {"2", "Ann", "500", "*"}, rows[1]);
	}

	@Test
	public void onlineHighScoresWithoutANetworkSayThereIsNoConnection() throws Exception {
		GameFixture.startWithProfile("Eve");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network.
		shadowOf(network).setActiveNetworkInfo(null);
		showOnlineScores(300);
		// The first widget carries the no-connection text.
		assertEquals(LocalizedStrings.getString("YC_ERR"), ((UiElement) MenuDriver.menu().widgets.elementAt(0)).text);
	}

	@Test
	public void syncedAwardsComeBackToANewProfileOfThatName() throws Exception {
		GameFixture.startWithProfile("Cy");
		Achievements.unlock(5);
		syncAwards();
		SlotManager.addSlot("Dan");
		// Dan is added before slot 0 is removed, so a profile is still there when the new Cy is
		// made, and that Cy starts without award 5.
		SlotManager.removeSlot(0);
		SlotManager.addSlot("Cy");
		assertFalse(GameData.current.isAchievementUnlocked(5));
		syncAwards();
		assertEquals(20, MenuDriver.menu().screenId);
		assertTrue(GameData.current.isAchievementUnlocked(5));
	}

	/** The local high scores with that campaign score, and their Online button. */
	private static void showOnlineScores(int score) {
		// totalScore is the score the Online button sends.
		GameData.current.totalScore = score;
		MenuScreen.highScores(false).show();
		// Twelve frames let the screen's idle frames pass before the Online button is pressed.
		GameFixture.frames(12);
		press(240);
		GameFixture.frames(11);
	}

	/** The awards screen's Online button, and Yes to the question. */
	private static void syncAwards() {
		MenuScreen.awardsScreen(0).show();
		GameFixture.frames(12);
		press(241);
		press(242);
		GameFixture.frames(11);
	}
}
