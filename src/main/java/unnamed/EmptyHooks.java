package unnamed;

/**
 * Hooks that intentionally do nothing.
 */
public final class EmptyHooks {

	public static final void onInit() {
	}
	
	public static final void onEvent(int previousMode, int mode, int resultCode, boolean isRed, boolean isRed2) {
	}
	
	public static final void onPause() {
	}
	
	public static final void onResume() {
	}
}
