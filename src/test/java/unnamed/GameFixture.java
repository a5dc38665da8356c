package unnamed;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import com.jalrorel.sdk.android.AdLoader;
import com.jalrorel.sdk.android.AppCache;
import com.jalrorel.sdk.android.AppCtrl;
import com.jalrorel.sdk.android.Assets;
import com.jalrorel.sdk.android.Globals;
import com.jalrorel.sdk.android.Image;
import com.jalrorel.sdk.android.ScreenHandler;
import com.jalrorel.sdk.android.Loader2;
import com.jalrorel.sdk.android.LoaderView;
import com.jalrorel.sdk.android.LocalizedStrings;
import com.jalrorel.sdk.android.SlotManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game behind the protected start-up (/work/shared/behind-the-start.md), for every game test. The host's part
 * (an activity, AppCtrl and its start-up thread making the game object, which starts Main.run) runs as on a phone;
 * Main.run stops where the real start stops, at AppCache.start's hidden check. From there the fixture does what
 * that check would have let through, then the rest of Main.run's steps in their order, and leaves the main loop's
 * frames to the test: one by one, with input given to the canvas as its view gives it. Robolectric keeps one
 * sandbox, and so every static field, for all test classes: what an earlier test left there and a new process
 * does not have is put back first.
 */
public final class GameFixture {

	private GameFixture() {
	}

	/**
	 * Starts the game afresh; the start screen is current when it returns. The host's AppCtrl is returned. Settings
	 * (key, value, ...) stand in /trans/translate beside the shipped ones, as another build's would.
	 */
	public static AppCtrl start(String... settings) throws Exception {
		// the host: a 480x320 landscape phone that names its J2ME platform and plays media
		RuntimeEnvironment.setQualifiers("w480dp-h320dp-land");
		System.setProperty("microedition.platform", "j2me");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppCtrl control = new AppCtrl(activity);
		// what AppCtrl.onCreate takes from the hidden descriptor: the game class, run by the engine
		set(Globals.class, "ready", true);
		set(Globals.class, "appClass", Main.class);
		Globals.primaryLoader = new LoaderView(activity);
		Globals.primaryLoader.layout(0, 0, 480, 320);
		// and what onCreate does after reading it: texts are read as UTF records, into an empty table
		LocalizedStrings.setUseUtf(true);
		LocalizedStrings.clear();
		// a game that an earlier test left in this sandbox no longer hears the application's state, and its
		// profiles, settings, stores and adverts are gone as in a new process (their records went with its files)
		Field sounds = Main.class.getDeclaredField("soundController");
		sounds.setAccessible(true);
		if (sounds.get(null) != null) {
			AppCtrl.removeApplicationStatusListener((SoundManager) sounds.get(null));
		}
		Main.instance = null;
		((Vector<?>) get(SlotManager.class, "slots")).removeAllElements();
		set(SlotManager.class, "activeSlot", null);
		GameData.current = null;
		Achievements.newCount = 0;
		((Hashtable<?, ?>) get(AppCache.class, "properties")).clear();
		Loader2.disposeAll();
		AdLoader.cancel(0);
		AdLoader.cancel(10);
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		// AppCtrl's start-up thread: it makes the game object, whose constructor starts Main.run
		control.run();
		// Main.run goes on to AppCache.start, where the protected start stops it
		awaitMainRun(before);
		give(settings);

		// what AppCache.start sets past its check: the version, the profiles of GameData, the view's size and the
		// game's handler
		set(AppCache.class, "version", Assets.getAppProperty("MIDlet-Version"));
		loadProfiles();
		set(AppCache.class, "viewWidth", get(AppCache.class, "screenWidth"));
		set(AppCache.class, "viewHeight", get(AppCache.class, "screenHeight"));
		set(AppCache.class, "listener", new ScreenHandler());

		// the rest of Main.run, in its order (AppCache.init(), the licence set-up, stays out)
		try {
			Main.splashImage = Image.load("/prov.png");
		} catch (IOException e) {
			try {
				Main.splashImage = Image.load("/prov.jpg");
			} catch (IOException e2) {
			}
		}
		(Main.splashImage != null ? MenuScreen.providerScreen() : MenuScreen.logoScreen()).show();
		frame();
		MenuScreen.supportAvailable = LocalizedStrings.getBoolean("SPRT", false);
		MenuScreen.vibraSupported = LocalizedStrings.getBoolean("VIBRA", false);
		MenuScreen.vibraDuration = LocalizedStrings.getInt("VCLCK", 500);
		MenuScreen.resetMusic();
		sounds.set(null, new SoundManager(Main.instance, null, Main.soundFiles));
		SpriteNode.preloadAll();
		while (GameCanvasLoop.getCurrentScreen() == null) {
			frame();
		}
		for (int pack : new int[] {3, 6, 7, 8, 9, 10}) {
			Sprites.load("/anims", pack);
		}
		Game.init();
		Unit.initTypes();
		Main.largeFont = TextFont.load("/fntA", 1);
		Main.mediumFont = Main.is480Screen || Main.is640Screen || Main.is800Screen || Main.is1024Screen
				|| Main.is1280Screen ? TextFont.load("/fntB", 1) : Main.largeFont;
		Main.smallFont = !Main.is800Screen && !Main.is1024Screen && !Main.is1280Screen ? TextFont.load("/fntC", 1)
				: Main.mediumFont;
		Main.fonts = new TextFont[] {Main.mediumFont, Main.largeFont, Main.smallFont};
		AppCache.setCounters(585231, 601172);
		LocalizedStrings.setLanguage(-1);
		// the first language set in a process reads /trans/translate again: the given settings stand over it
		give(settings);
		Texts.loadTexts();
		Main.loadSettings();
		Main.hasSSAd = LocalizedStrings.getBoolean("SSAD", false) && LocalizedStrings.getBoolean("TS", false)
				&& !MenuScreen.adsRemoved;
		if (Main.hasSSAd) {
			AdLoader.schedule(0, 2, 10L, 1L, 1, 5, false, true, 0, 0);
		}
		Main.hasAdMob = !MenuScreen.adsRemoved && AppCache.getMode() == 1
				&& !LocalizedStrings.getBoolean("PREMIUM", true) && LocalizedStrings.getBoolean("ADMB", false)
				&& Loader2.isAvailable(12);
		if (Main.hasAdMob) {
			Banner.start(10, 0, 185, false, true);
		}
		GameData.cheats = LocalizedStrings.getBoolean("CHEAT", false);
		Main.gameReady = true;
		// GameCanvasLoop.run before its loop
		GameCanvasLoop.lastFrameTime = GameCanvasLoop.previousFrameTime = System.currentTimeMillis();
		Main.startTime = System.currentTimeMillis();
		GameCanvasLoop.getInstance().initCanvas();
		frame();
		return control;
	}

	private static void give(String... settings) {
		for (int i = 0; i < settings.length; i += 2) {
			LocalizedStrings.putString(settings[i], settings[i + 1]);
		}
	}

	/** The game started afresh, with a new profile and the main menu shown. */
	static void startWithProfile(String name) throws Exception {
		start();
		SlotManager.addSlot(name);
		MenuScreen.mainMenu().show();
		frames(12);
	}

	/** The profiles read from their records, as AppCache.start reads them at each start. */
	static void loadProfiles() throws Exception {
		Method init = SlotManager.class.getDeclaredMethod("init", Class.class);
		init.setAccessible(true);
		init.invoke(null, GameData.class);
	}

	/** One pass of the main loop, then what the UI thread has been handed. */
	public static void frame() {
		GameCanvasLoop.getInstance().updateFrame();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void frames(int count) {
		for (int i = 0; i < count; i++) {
			frame();
		}
	}

	/** A touch (MotionEvent.ACTION_DOWN, _MOVE or _UP) at x, y of the screen, as the game's view hands it on. */
	public static void touch(int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0L, 0L, action, x, y, 0);
		GameCanvasLoop.getInstance().onTouchEvent(event);
		event.recycle();
	}

	/** A finger put down and lifted at x, y, with a frame after each. */
	public static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frame();
		touch(MotionEvent.ACTION_UP, x, y);
		frame();
	}

	/** A key pressed and released (J2ME codes: digits as characters, -1..-5 the direction pad, 1048560 Back). */
	public static void key(int code) {
		GameCanvasLoop.getInstance().onKeyPressed(code);
		frame();
		GameCanvasLoop.getInstance().onKeyReleased(code);
		frame();
	}

	private static void awaitMainRun(Set<Thread> before) throws InterruptedException {
		for (boolean unknown = true; unknown; Thread.sleep(10L)) {
			unknown = false;
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				if (before.contains(thread.getKey())) {
					continue;
				}
				for (StackTraceElement call : thread.getValue()) {
					if (call.getClassName().equals(Main.class.getName())) {
						thread.getKey().join(60000L);
						return;
					}
				}
				unknown |= thread.getValue().length == 0;
			}
		}
	}

	private static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	private static Object get(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}
}
