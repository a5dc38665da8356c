package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.Sprites;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    private static final int WHITE = 0xFFFFFFFF, TOP_LEFT = 0xFFC040C0, TOP_RIGHT = 0xFFC0C040,
            BOTTOM_LEFT = 0xFF4040FF, BOTTOM_RIGHT = 0xFF40C040, TOP = 0xFFFF8000, BOTTOM = 0xFFFF0000,
            LEFT = 0xFF00C0C0, RIGHT = 0xFFFF00FF;
    /** The toolkit's frames in pack 0 (id, width, height, colour): a plain colour each, as the box uses them. */
    private static final int[][] ART = {{0, 8, 8, 0xFFFFC0}, {4, 4, 4, BOTTOM_LEFT}, {5, 4, 4, BOTTOM_RIGHT},
            {6, 4, 4, TOP_LEFT}, {7, 4, 4, TOP_RIGHT}, {8, 6, 4, BOTTOM}, {9, 4, 6, LEFT}, {10, 4, 6, RIGHT},
            {11, 6, 4, TOP}, {12, 10, 6, 0x808080}, {13, 40, 24, 0x808080}};
    private long[][][] savedFrames;
    private Image[] savedImages;

    @Before
    public void loadFramePack() {
        Sprites.allocate(11);
        savedFrames = Sprites.frames[0];
        savedImages = Sprites.packs[0];
        long[][][] frames = new long[14][][];
        Image[] images = new Image[14];
        for (int[] art : ART) {
            int[] rgb = new int[art[1] * art[2]];
            Arrays.fill(rgb, art[3]);
            images[art[0]] = Image.createRGBImage(rgb, art[1], art[2], false);
            // one part a frame: the image at 0, 0
            frames[art[0]] = new long[art[0] == 12 ? 3 : 1][];
            Arrays.fill(frames[art[0]], new long[] {(long) art[0] << 48});
        }
        Sprites.frames[0] = frames;
        Sprites.packs[0] = images;
    }

    @After
    public void restoreFramePack() {
        Sprites.frames[0] = savedFrames;
        Sprites.packs[0] = savedImages;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void boxIsCentredWithItsTextWrappedInsideItsFrame() {
        BoxComponent box = new BoxComponent("A dialog box tells the player something in more words than one line holds") {
        };
        box.onLayout(200, 240);
        Image screen = Image.createImage(200, 240);
        AbstractGraphics g = screen.getGraphics();
        g.translate(box.getInnerX(), box.getInnerY());
        box.paintBox(g);

        // the inner width is the screen's less five side paddings; the frame adds one on each side
        assertEquals(180 + 8, box.getWidth());
        int top = 120, bottom = top + box.getHeight() - 1, middle = (top + bottom) / 2;
        assertEquals(WHITE, pixel(screen, 5, middle));
        assertEquals(LEFT, pixel(screen, 6, middle));
        assertEquals(RIGHT, pixel(screen, 193, middle));
        assertEquals(WHITE, pixel(screen, 194, middle));
        assertEquals(WHITE, pixel(screen, 100, top - 1));
        assertEquals(TOP, pixel(screen, 100, top));
        assertEquals(BOTTOM, pixel(screen, 100, bottom));
        assertEquals(WHITE, pixel(screen, 100, bottom + 1));
        assertEquals(TOP_LEFT, pixel(screen, 6, top));
        assertEquals(TOP_RIGHT, pixel(screen, 193, top));
        assertEquals(BOTTOM_LEFT, pixel(screen, 6, bottom));
        assertEquals(BOTTOM_RIGHT, pixel(screen, 193, bottom));

        // the text: in lines within the inner width, and within the frame
        int minY = 240, maxY = -1;
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 200; x++) {
                int p = pixel(screen, x, y);
                if ((p >> 16 & 0xFF) < 0x80 && (p >> 8 & 0xFF) < 0x80 && (p & 0xFF) < 0x80) {
                    assertTrue("ink at " + x + "," + y, x >= 10 && x < 190 && y > top && y < bottom);
                    minY = Math.min(minY, y);
                    maxY = Math.max(maxY, y);
                }
            }
        }
        assertTrue(maxY - minY > FontManager.getFont(ResourceStrings.getErrorText()).getHeight());
    }

    @Test
    public void buttonReportsAPressReleasedOnItAndItsKey() {
        final int[] keys = {0}, presses = {0};
        ButtonComponent button = new ButtonComponent(100, "OK", new ButtonListener() {
            public boolean onKeyPressed() {
                keys[0]++;
                return true;
            }

            public boolean onPressed() {
                presses[0]++;
                return true;
            }
        });
        assertEquals(24, ButtonComponent.buttonHeight);
        assertFalse(button.dispatch(new InputEvent(1, 0, 0, 0)));
        assertTrue(button.dispatch(new InputEvent(2, 0, 99, 23)));
        assertEquals(1, presses[0]);

        // released off the button: the press is cancelled, and a release alone is nothing
        assertFalse(button.dispatch(new InputEvent(1, 0, 50, 10)));
        assertTrue(button.dispatch(new InputEvent(2, 0, 100, 10)));
        assertFalse(button.dispatch(new InputEvent(2, 0, 50, 10)));
        assertFalse(button.dispatch(new InputEvent(1, 0, 50, 24)));
        assertFalse(button.dispatch(new InputEvent(2, 0, 50, 10)));
        assertEquals(1, presses[0]);

        assertTrue(button.dispatch(new InputEvent(5, TouchBase.KEY_BACK, 0, 0)));
        assertFalse(button.dispatch(new InputEvent(5, -5, 0, 0)));
        assertEquals(1, keys[0]);
    }
}
