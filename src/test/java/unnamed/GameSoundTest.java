package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;

import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Globals;
import com.jalrorel.sdk.android.LocalizedStrings;
import com.jalrorel.sdk.android.SlotManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

/** The game's effects on SoundPool, its music on MediaPlayer, and vibration. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSoundTest.AssetSoundPool.class)
public class GameSoundTest {

	/** Robolectric's SoundPool loads paths only; the game loads packaged assets, named here by their place. */
	@Implements(SoundPool.class)
	public static class AssetSoundPool extends ShadowSoundPool {
		static SoundPool pool;
		@RealObject
		SoundPool real;

		@Implementation
		protected int load(AssetFileDescriptor asset, int priority) {
			pool = real;
			return load("asset@" + asset.getStartOffset(), priority);
		}
	}

	private final List<MediaPlayer> music = new ArrayList<>();

	private AppCtrl startWithSound() throws Exception {
		// the music players are made in the order of their codes, 39 to 46
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music.add(player));
		if (AssetSoundPool.pool == null) {
			// the game's one pool, made by an earlier test class of this sandbox, has Robolectric's own shadow
			Field made = SoundClip.class.getDeclaredField("soundPool");
			made.setAccessible(true);
			made.set(null, null);
		}
		AppCtrl control = GameFixture.start();
		SoundManager.soundsOn = true;
		SoundManager.musicOn = true;
		// the pool lives as long as the sandbox: only this test's effects count
		shadowOf(AssetSoundPool.pool).clearPlayed();
		return control;
	}

	private static int plays(int code) throws Exception {
		for (String extension : new String[] {".ogg", ".mp3", ".mid"}) {
			AssetFileDescriptor asset = Globals.openAssetFd(Main.soundFiles[code] + extension);
			if (asset != null) {
				return shadowOf(AssetSoundPool.pool).getPathPlaybacks("asset@" + asset.getStartOffset()).size();
			}
		}
		throw new AssertionError("no sound file for " + code);
	}

	/** Waits for the sound worker (and the player callbacks it leads to) until the condition holds. */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(10L);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.call());
	}

	@Test
	public void aTappedButtonPlaysItsEffectThroughSoundPool() throws Exception {
		startWithSound();
		MenuScreen.soundQuestion().show();
		// a new menu takes input after ten frames
		GameFixture.frames(11);
		UiElement no = (UiElement) ((MenuScreen) GameCanvasLoop.getCurrentScreen()).widgets.elementAt(2);
		GameFixture.tap(no.posX + no.width / 2, no.posY + no.height / 2);
		await(() -> plays(34) == 1);
	}

	@Test
	public void code39StopsTheOtherTrackAndTheApplicationPausesAndResumesIt() throws Exception {
		AppCtrl control = startWithSound();
		MediaPlayer menu = music.get(0), shop = music.get(7);
		Main.playSound(46, true);
		await(shop::isPlaying);
		Main.playSound(39, true);
		await(() -> menu.isPlaying() && !shop.isPlaying());
		// the main menu of a player's profile: its music comes back when the game is shown again
		SlotManager.activateSlot(SlotManager.addSlot("Ann"));
		MenuScreen.mainMenu().show();
		GameFixture.frame();
		control.onPause();
		await(() -> !menu.isPlaying());
		control.onResume();
		await(menu::isPlaying);
	}

	@Test
	public void aPlayingRepeatKeyIsNotRestartedAndAThrottledCodeWaitsItsCooldown() throws Exception {
		startWithSound();
		MediaPlayer menu = music.get(0);
		Main.playSoundThrottled(39, true);
		await(menu::isPlaying);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Main.playSoundThrottled(39, true);
		// code 21 ("Receiving damage") waits 700 ms between plays
		long first = System.currentTimeMillis();
		Main.playSoundThrottled(21, false);
		Main.playSoundThrottled(21, false);
		// the worker takes its commands in turn: once code 22 is played, every earlier command has run
		Main.playSoundThrottled(22, false);
		await(() -> plays(22) == 1);
		assertEquals(1, plays(21));
		assertTrue(menu.getCurrentPosition() >= 2000);
		Thread.sleep(Math.max(0L, first + 750L - System.currentTimeMillis()));
		Main.playSoundThrottled(21, false);
		await(() -> plays(21) == 2);
	}

	@Test
	public void vibrationTakesTheConfiguredLengthOnlyWhileItsFlagIsOn() throws Exception {
		startWithSound();
		Vibrator vibrator = (Vibrator) AppCtrl.context.getSystemService(Context.VIBRATOR_SERVICE);
		SoundManager.vibraOn = false;
		Main.vibrate(MenuScreen.vibraDuration);
		assertFalse(shadowOf(vibrator).isVibrating());
		SoundManager.vibraOn = true;
		Main.vibrate(MenuScreen.vibraDuration);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(LocalizedStrings.getInt("VCLCK", 500), shadowOf(vibrator).getMilliseconds());
	}
}
