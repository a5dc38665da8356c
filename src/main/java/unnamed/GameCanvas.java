package unnamed;

import com.jalrorel.sdk.android.AbstractGraphics;
import com.jalrorel.sdk.android.Canvas;

/**
 * Canvas stub whose SDK hooks all do nothing.
 */
public class GameCanvas extends Canvas {
    @Override protected void onSizeChanged(int width, int height) {}
    @Override protected void paint(AbstractGraphics graphics) {}
    @Override protected void onPause() {}
    @Override protected void onScreenShown() {}
}
