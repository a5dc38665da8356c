package unnamed;

import com.jalrorel.sdk.android.ae;
import com.jalrorel.sdk.android.y;

/**
 * Canvas stub whose SDK hooks all do nothing.
 */
public class GameCanvas extends y {
    @Override protected void a(int width, int height) {}
    @Override protected void a(ae graphics) {}
    @Override protected void h() {}
    @Override protected void i() {}
}
