/*
 * Game entry point. The first Main instance registers itself, creates touch input, attaches the
 * canvas loop to the display and starts run on a new thread. run does startup in a fixed order:
 * screen setup and early sprites, then splash, AppCache and localized settings. Next come the
 * sound manager and the remaining sprites, a wait of at least five seconds, game data, fonts,
 * texts, saved settings and ads. Finally it runs the canvas loop. Static screen flags pick asset
 * folders and fonts. Static helpers play sounds through one shared SoundManager, which stays null
 * until run creates it.
 */
package unnamed;

import com.jalrorel.sdk.android.AdLoader;
import com.jalrorel.sdk.android.Assets;
import com.jalrorel.sdk.android.AppCache;
import com.jalrorel.sdk.android.GameBase;
import com.jalrorel.sdk.android.Image;
import com.jalrorel.sdk.android.LocalizedStrings;
import com.jalrorel.sdk.android.Display;
import com.jalrorel.sdk.android.ScreenHandler;
import com.jalrorel.sdk.android.Loader2;

import java.io.IOException;
import java.io.InputStream;

public class Main extends GameBase implements GameSounds, Runnable {
	public static boolean is1024Screen = false;

	public static boolean is1280Screen = false;

	public static boolean is128Screen = false;

	/**
	 * Starts at -1, so the first call at any non-negative clock value plays a sound.
	 */
	private static int lastExplosionTime = -1;
	public static boolean is176Screen = false;
	public static boolean is240Screen = false;
	public static boolean isTouchScreen = false;
	public static boolean is480Screen = false;
	public static boolean is640Screen = false;
	public static boolean is800Screen = false;
	public static boolean isAnimHD = false;

	public static void log(String text) {
		System.out.println(text);
	}

	public static boolean hasAdMob = false;

	public static boolean hasSSAd = false;
	static Main instance;

	static TouchInput touch;

	static TextFont largeFont;

	static boolean gameReady = false;
	static TextFont mediumFont;
	static TextFont smallFont;

	static TextFont[] fonts;

	private static SoundManager soundController = null;

	private static int soundCursor = 0;

	public static Image splashImage = null;

	public static long startTime = 0L;

	/**
	 * Requests garbage collection, then pauses 200 ms; an interrupt only cuts the pause short.
	 */
	public static final void gcAndPause() {
		System.gc();
		try {
			Thread.sleep(200L);
			return;
		} catch (InterruptedException e) {
		}
	}

	/**
	 * The first true flag in the chain wins, and with no flag set the prefix stays "unknow". A
	 * path starting with "/" gets the prefix inserted after the slash: "/img.png" with is128Screen
	 * becomes "/r_128x_no_touch_img.png", and with is800Screen it becomes "/800x480/img.png". A
	 * path without a leading slash only gains one and keeps no prefix.
	 */
	public static InputStream openResource(String assetName) {
		String resourcePrefix = "unknow";
		if (is128Screen) {
			resourcePrefix = "r_128x_no_touch_";
		} else if (is176Screen) {
			resourcePrefix = "r_176x_no_touch_";
		} else if (is240Screen) {
			resourcePrefix = isTouchScreen ? "320x240/" : "r_240x_no_touch_";
		} else if (is480Screen) {
			resourcePrefix = "480x320/";
		} else if (is640Screen) {
			resourcePrefix = "640x360/";
		} else if (is800Screen) {
			resourcePrefix = "800x480/";
		} else if (is1024Screen) {
			resourcePrefix = "1024x600/";
		} else if (is1280Screen) {
			resourcePrefix = "1280x720/";
		}
		// With is1024Screen and isAnimHD both set, animation and fntA assets come from the 800x480
		// folder.
		if ((is1024Screen) && (isAnimHD)
				&& ((assetName.startsWith("/anims")) || (assetName.startsWith("/fntA")))) {
			resourcePrefix = "800x480/";
		}
		if (!assetName.startsWith("/")) {
			assetName = "/" + assetName;
		} else {
			assetName = "/" + resourcePrefix + assetName.substring(1);
		}
		return Assets.openStream(assetName);
	}

	public static final void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void stopSounds() {
		if (soundController != null) {
			soundController.stopAll(true);
		}
	}

	/**
	 * Both flags default to false when the keys are absent; saveSettings writes the same two keys
	 * and then persists them.
	 */
	public static void loadSettings() {
		MenuScreen.survivalUnlocked = AppCache.getBooleanProperty("isUnLockSurv", false);
		MenuScreen.adsRemoved = AppCache.getBooleanProperty("isRemoveAdMob", false);
	}

	public static void saveSettings() {
		AppCache.setBooleanProperty("isUnLockSurv", MenuScreen.survivalUnlocked);
		AppCache.setBooleanProperty("isRemoveAdMob", MenuScreen.adsRemoved);
		AppCache.saveProperties();
	}

	/**
	 * Only the first construction does any setup. Later instances leave the statics untouched and
	 * start no thread, so instance stays the first Main.
	 */
	public Main() {
		if (instance == null) {
			instance = this;
			touch = new TouchInput();
			Display.getInstance(instance).setChannel(GameCanvasLoop.getInstance());
			new Thread(this).start();
		}
	}

	@Override
	protected void startApp() {
	}

	@Override
	protected void pauseApp() {
	}

	@Override
	protected void destroyApp(boolean unconditional) {
		stopSounds();
		if (hasAdMob) {
			// Banner is stopped only if run enabled it earlier.
			Banner.stop();
		}
		AppCache.shutdown();
	}

	@Override
	public void onSurfaceReady() {
		GameCanvasLoop.getInstance().prepareSurface();
		GameCanvasLoop.getInstance().refresh();
	}

	public void run() {
		startTime = System.currentTimeMillis();
		ScreenSetup.configureForScreen();

		GameCanvasLoop.instance.updateFrame();

		// Eleven sprite slots. This method loads 0 and 1 now, then 3 and 6 to 10 later; 2, 4 and 5
		// are never loaded here.
		Sprites.allocate(11);

		Sprites.load("/anims", 0);
		Sprites.load("/anims", 1);

		MenuScreen.splashScreen().show();

		GameCanvasLoop.instance.updateFrame();

		LocalizedStrings.putString("lib.props_f", "/trans/translate");

		AppCache.init(GameCanvasLoop.getCurrentScreen().screenWidth,
				GameCanvasLoop.getCurrentScreen().screenHeight,
				"/trans/translate", false, 101, 0, 52, GameData.class,
				new ScreenHandler());

		// Tries prov.png, then prov.jpg. If both are missing, splashImage stays null and the logo
		// screen is shown instead of the provider screen.
		try {
			splashImage = Image.load("/prov.png");
		} catch (IOException e) {
			try {
				splashImage = Image.load("/prov.jpg");
			} catch (IOException e2) {
				System.out.println("prov - image not found");
			}
		}
		if (splashImage != null) {
			MenuScreen.providerScreen().show();

			GameCanvasLoop.instance.updateFrame();
		} else {
			MenuScreen.logoScreen().show();

			GameCanvasLoop.instance.updateFrame();
		}
		if (AppCache.isInitDone()) {
			MenuScreen.track("Первый запуск игры", "/game_launch");
		}

		MenuScreen.supportAvailable = LocalizedStrings.getBoolean("SPRT", false);

		MenuScreen.vibraSupported = LocalizedStrings.getBoolean("VIBRA", false);

		MenuScreen.vibraDuration = LocalizedStrings.getInt("VCLCK", 500);

		MenuScreen.resetMusic();

		// The static sound helpers call this controller, so they can only be used once run has
		// reached this point.
		soundController = new SoundManager(this, null, soundFiles);
		Thread.yield();

		SpriteNode.preloadAll();

		try {
			GameCanvasLoop.instance.updateFrame();
			// Waits in 30 ms steps until a current screen exists; any exception ends the wait
			// early.
			while (GameCanvasLoop.getCurrentScreen() == null) {
				Thread.sleep(30L);
				GameCanvasLoop.instance.updateFrame();
			}
		} catch (Exception e) {
		}

		Sprites.load("/anims", 3);
		Sprites.load("/anims", 6);
		Sprites.load("/anims", 7);
		Sprites.load("/anims", 8);
		Sprites.load("/anims", 9);
		Sprites.load("/anims", 10);

		try {
			GameCanvasLoop.instance.updateFrame();
			// Continues until at least 5 s have passed since startTime and SpriteNode preloading
			// has finished, whichever comes later.
			while ((System.currentTimeMillis() - startTime < 5000L)
					|| (SpriteNode.preloading)) {
				Thread.sleep(30L);
				GameCanvasLoop.instance.updateFrame();
			}
		} catch (Exception e) {
		}

		Game.init();

		Unit.initTypes();

		largeFont = TextFont.load("/fntA", 1);
		mediumFont = (largeFont);
		if ((is480Screen) || (is640Screen) || (is800Screen) || (is1024Screen)
				|| (is1280Screen)) {
			mediumFont = (TextFont.load("/fntB", 1));
		}
		smallFont = (mediumFont);
		if ((is240Screen) || (is480Screen) || (is640Screen)) {
			smallFont = (TextFont.load("/fntC", 1));
		}
		smallFont = (mediumFont);
		if (!(is800Screen) && !(is1024Screen) && !(is1280Screen)) {
			smallFont = (TextFont.load("/fntC", 1));
		}
		fonts = new TextFont[] { mediumFont, largeFont, smallFont };

		AppCache.setCounters(585231, 601172);
		LocalizedStrings.setLanguage(-1);
		Texts.loadTexts();
		AppCache.setup();

		loadSettings();

		hasSSAd = (LocalizedStrings.getBoolean("SSAD", false)
				&& LocalizedStrings.getBoolean("TS", false) && (!MenuScreen.adsRemoved));
		if (hasSSAd) {
			AdLoader.schedule(0, 2, 10L, 1L, 1, 5, false, true, 0, 0);

		}

		// PREMIUM defaults to true, so a missing key turns the banner off. Loader2 must also
		// report component 12 as available.
		hasAdMob = (!MenuScreen.adsRemoved)
				&& (AppCache.getMode() == 1)
				&& (!LocalizedStrings.getBoolean("PREMIUM", true))
				&& LocalizedStrings.getBoolean("ADMB", false)
				&& (Loader2.isAvailable(12));
		if (hasAdMob) {
			Banner.start(10, 0, 185, false, true);
		}

		GameData.cheats = LocalizedStrings.getBoolean("CHEAT", false);
		// In restricted mode, support is switched off again, overriding the SPRT value read
		// earlier.
		if (AppCache.isRestricted()) {
			MenuScreen.supportAvailable = false;
		}

		gameReady = true;
		// Startup is over, and this same thread now runs the canvas loop.
		GameCanvasLoop.instance.run();
	}

	/**
	 * Calls the static SoundManager.vibrate with the given value.
	 */
	static void vibrate(int duration) {
		SoundManager.vibrate(duration);
	}

	/**
	 * Codes of 47 or more are ignored. play receives -1 when looping and 1 otherwise, except codes
	 * 25 and 35, which always pass 3. Code 39 is skipped if it is already playing; otherwise it
	 * stops all sounds before it starts.
	 */
	static void playSound(int sound, boolean loop) {

		if (sound < 47) {
			int x = loop ? -1 : 1;
			if (sound == 25) {
				x = 3;
			}
			if (sound == 35) {
				x = 3;
			}
			if (sound == 39) {
				if (!soundController.isPlaying(sound)) {

					soundController.stopAll(true);

					soundController.play(sound, x);
				}
			} else {

				soundController.play(sound, x);
			}
		}

	}

	/**
	 * Music plays only when not already playing. Other codes are throttled per code; e.g.
	 * code 21 played at time t can play again after t+700 ms. nextPlayTimes needs at least 47
	 * entries.
	 */
	static void playSoundThrottled(int code, boolean loop) {
		if (code < 47) {
			if (isMusic(code)) {
				if (!soundController.isPlaying(code)) {
					soundController.play(code, loop ? -1 : 1);
				}
			} else {
				long realTime = System.currentTimeMillis();
				// A call before the stored time is dropped, not queued, and a dropped call does
				// not move the time forward.
				if (nextPlayTimes[code] < realTime) {
					int cooldown = 1000;
					if (code == 21) {
						cooldown = 700;
					} else if (code == 22) {
						cooldown = 300;
					} else if (code == 32) {
						cooldown = 500;
					} else if (code == 38) {
						cooldown = 600;
					} else if (code == 37) {
						cooldown = 600;
					}
					soundController.play(code, loop ? -1 : 1);
					nextPlayTimes[code] = (realTime + cooldown);
				}
			}
		}
	}

	static boolean isMusic(int sound) {
		boolean isMusic = false;
		for (int i = 0; i < musicSounds.length; i++) {
			if (sound == musicSounds[i]) {
				isMusic = true;
				break;
			}
		}
		return isMusic;
	}

	static boolean isSoundPlaying(int sound) {
		return soundController.isPlaying(sound);
	}

	/**
	 * Each change of Game.current.clock plays the next entry of explosionSounds, wrapping back to the
	 * first.
	 */
	static void playNextExplosion() {
		// At most one explosion sound plays per clock value, so several explosions in the same
		// tick give a single sound.
		if (lastExplosionTime != Game.current.clock) {
			lastExplosionTime = Game.current.clock;

			soundController.play(
					explosionSounds[soundCursor], 1);

			soundCursor++;
			if (soundCursor >= explosionSounds.length) {
				soundCursor = 0;
			}
		}
	}
}
