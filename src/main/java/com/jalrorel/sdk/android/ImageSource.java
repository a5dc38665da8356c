package com.jalrorel.sdk.android;

/**
 * Where a CachedComponent gets its image (the SDK's user gives it): prepare starts getting it, createImage gives
 * it once it is ready and null until then. The size is known before the image.
 */
public interface ImageSource {
	void prepare();

	/**
	 * Returns null while the image is not ready yet, so callers must allow for it.
	 */
	Image createImage();

	int getWidth();

	int getHeight();
}
