package unnamed;

import com.jalrorel.sdk.android.AdLoader;

/**
 * The banner advert of the menus (config ADMB): Main starts it once when ads are on and stops it when
 * the game ends. It is an advert slot of mode 1, which the menus show and hide through AdLoader.
 */
final class Banner {
	/**
	 * -1 until start(); stop() before start() cancels slot -1.
	 */
	private static int slot = -1;

	static void start(int bannerSlot, int x, int y, boolean shown, boolean menusOnly) {
		// Kept so stop() can cancel the same slot later.
		slot = bannerSlot;
		AdLoader.schedule(bannerSlot, 1, 0L, 0L, 0, -1, shown, menusOnly, x, y);
	}

	static void stop() {
		AdLoader.cancel(slot);
	}
}
