package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.jalrorel.sdk.android.Image;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The game's side of the display: frames drawn by its own objects, and input reaching its screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameCanvasTest {
	private static final int RED = 0xFFFF0000, YELLOW = 0xFFFFFF00, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00,
			WHITE = 0xFFFFFFFF;

	/** A screen that writes down what its input hooks are given. */
	static class RecordingScreen extends Screen {
		final List<String> calls = new ArrayList<>();

		RecordingScreen() {
			super(1);
		}

		@Override
		public void onPointer(int x, int y) {
			calls.add("press " + x + "," + y);
		}

		@Override
		public void onPointerDragged(int x, int y) {
			calls.add("drag " + x + "," + y);
		}

		@Override
		public void onPointerReleased(int x, int y) {
			calls.add("release " + x + "," + y);
		}
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	@Test
	public void aFrameShowsTheScreensObjectsWhereTheyStand() throws Exception {
		GameFixture.start();
		// a sheet of two cells, [red yellow] and [blue green]
		Image sheet = Image.createRGBImage(new int[] {RED, YELLOW, BLUE, GREEN}, 4, 1, false);
		FrameGrid grid = new FrameGrid(new SpriteNode(sheet), 2, 1);
		SpriteNode mirrored = new SpriteNode(grid, 1);
		mirrored.setMirrored(true);
		Screen screen = new Screen(1);
		// positions are in units (a tile is 1024); an object stands with its bottom left corner on its position
		screen.addObject(0, new GameObject(1024, 1024, 0, new SpriteNode(grid, 1)));
		screen.addObject(0, new GameObject(2048, 1024, 0, mirrored));
		screen.show();
		GameFixture.frame();
		Image frame = Image.createImage(screen.getScreenWidth(), screen.getScreenHeight());
		GameCanvasLoop.getInstance().paint(frame.getGraphics());

		int x = Screen.toPixels(1024), y = Screen.toPixels(1024), x2 = Screen.toPixels(2048);
		assertEquals(BLUE, pixel(frame, x, y));
		assertEquals(GREEN, pixel(frame, x + 1, y));
		assertEquals(GREEN, pixel(frame, x2, y));
		assertEquals(BLUE, pixel(frame, x2 + 1, y));
		// only the cell is drawn, and nothing above the object's bottom row
		assertEquals(WHITE, pixel(frame, x + 2, y));
		assertEquals(WHITE, pixel(frame, x2 - 1, y));
		assertEquals(WHITE, pixel(frame, x, y - 1));
	}

	@Test
	public void aCopiedAnimationRunsApartFromItsSourceAndAStillOneNeverEndsALoop() throws Exception {
		GameFixture.start();
		FrameGrid grid = new FrameGrid(new SpriteNode(Image.createRGBImage(new int[] {RED, YELLOW, BLUE, GREEN}, 4, 1, false)), 2, 1);
		SpriteNode group = SpriteNode.createGroupNode();
		SpriteNode blink = SpriteNode.createSwitch(SpriteNode.createFrames(grid, new int[] {0, 1}, 100), SpriteNode.createFrames(grid, new int[] {1}, 100));
		group.addChild(0, 0, blink);
		group.copy().shift(150);
		assertEquals(0, blink.source.getBaseX());
		// a frame array with no loop length stands on its first frame
		SpriteNode still = SpriteNode.createFrames(grid, new int[] {0, 1}, 0);
		still.shift(500);
		assertEquals(0, still.getFrameIndex());
		assertEquals(0, still.getLoopCount());
	}

	@Test
	public void aTouchGivenToTheCanvasReachesTheScreensHooks() throws Exception {
		GameFixture.start();
		RecordingScreen screen = new RecordingScreen();
		screen.show();
		GameFixture.frame();
		GameFixture.touch(MotionEvent.ACTION_DOWN, 40, 50);
		GameFixture.touch(MotionEvent.ACTION_MOVE, 44, 52);
		assertTrue(screen.calls.isEmpty());
		GameFixture.frame();
		GameFixture.touch(MotionEvent.ACTION_UP, 44, 52);
		GameFixture.frame();
		assertEquals(List.of("press 40,50", "drag 44,52", "release 44,52"), screen.calls);
		// the first finger also moves the game's touch tracker: a press and release within reach is a tap
		assertTrue(Main.touch.isTapped());
	}

	@Test
	public void inputIsDroppedOnASwitchAndALiftWithoutAPressIsNotGiven() throws Exception {
		GameFixture.start();
		RecordingScreen screen = new RecordingScreen();
		GameFixture.touch(MotionEvent.ACTION_DOWN, 40, 50);
		screen.show();
		GameFixture.touch(MotionEvent.ACTION_UP, 40, 50);
		GameFixture.frame();
		GameFixture.touch(MotionEvent.ACTION_UP, 60, 70);
		GameFixture.frame();
		assertTrue(screen.calls.isEmpty());
		GameFixture.touch(MotionEvent.ACTION_DOWN, 60, 70);
		GameFixture.touch(MotionEvent.ACTION_UP, 60, 70);
		GameFixture.frame();
		assertEquals(List.of("press 60,70", "release 60,70"), screen.calls);
	}
}
