package unnamed;

/**
 * Hooks on the AdMob banner's state (closed, paused, resumed) that intentionally do nothing.
 */
public final class BannerHooks {

	public static final void onClosed() {
	}
	
	/**
	 * All parameters are ignored; each hook returns at once.
	 */
	public static final void onEvent(int previousMode, int mode, int resultCode, boolean isRed, boolean isRed2) {
	}
	
	public static final void onPause() {
	}
	
	public static final void onResume() {
	}
}
