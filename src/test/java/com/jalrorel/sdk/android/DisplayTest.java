package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayTest {
    /**
     * getRGB gives opaque colours with alpha in the top byte, while setColor takes plain 0xRRGGBB.
     */
    private static final int WHITE = 0xFFFFFFFF, RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    /** Checks the colour at each point, given as x, y pairs. */
    private static void assertPixels(Image image, int color, int... points) {
        // Points come in x, y pairs, so their count must be even.
        for (int i = 0; i < points.length; i += 2) {
            assertEquals("at " + points[i] + "," + points[i + 1], color, pixel(image, points[i], points[i + 1]));
        }
    }

    @Test
    public void shapesAndTextDrawRealPixels() {
        Image image = Image.createImage(40, 30);
        AbstractGraphics g = image.getGraphics();
        g.setColor(0xFF0000);
        g.fillRect(2, 2, 5, 4);
        // fillRect(2, 2, 5, 4) covers x 2 to 6 and y 2 to 5, so 7,5 and 6,6 stay white.
        assertPixels(image, RED, 2, 2, 6, 5);
        assertPixels(image, WHITE, 7, 5, 6, 6);
        // an outline and a line cover their last pixels too
        g.setColor(0x0000FF);
        g.drawRect(10, 2, 4, 4);
        g.drawLine(20, 0, 20, 3);
        // drawRect(10, 2, 4, 4) reaches 14,6, and the line reaches 20,3; the inside, such as 12,4,
        // stays white.
        assertPixels(image, BLUE, 10, 2, 14, 6, 20, 3);
        assertPixels(image, WHITE, 12, 4);

        g.setColor(0);
        g.drawString("W", 39, 10, BitmapGraphics.TOP | BitmapGraphics.RIGHT);
        // Anchored TOP | RIGHT at 39,10, the text runs leftwards by its width and downwards from
        // row 10.
        int left = 39 - SystemFont.getDefault().stringWidth("W");
        boolean inked = false;
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                int p = pixel(image, x, y);
                // A pixel counts as ink when every channel is below 0x80.
                boolean dark = (p >> 16 & 0xFF) < 0x80 && (p >> 8 & 0xFF) < 0x80 && (p & 0xFF) < 0x80;
                // One column of slack is allowed left of the computed start.
                assertFalse("ink outside the text at " + x + "," + y, dark && (x < left - 1 || y < 10));
                inked |= dark;
            }
        }
        assertTrue(inked);
    }

    @Test
    public void imagesAndRegionsAreAnchoredAfterTheirTransform() {
        // without processAlpha the pixels are opaque
        Image source = Image.createRGBImage(new int[] {0xFF0000, 0x0000FF}, 2, 1, false);
        Image image = Image.createImage(40, 30);
        AbstractGraphics g = image.getGraphics();
        // HCENTER | BOTTOM at 10,10 puts the 2 by 1 image at x 9 to 10 on row 9.
        g.drawImage(source, 10, 10, BitmapGraphics.HCENTER | BitmapGraphics.BOTTOM);
        assertPixels(image, RED, 9, 9);
        assertPixels(image, BLUE, 10, 9);
        // turned by 90 degrees the region is 1 by 2, and its bottom right corner sits at the anchor
        g.drawRegion(source, 0, 0, 2, 1, 5, 25, 25, BitmapGraphics.BOTTOM | BitmapGraphics.RIGHT);
        // The turned region fills column 24, rows 23 and 24, with red above blue.
        assertPixels(image, RED, 24, 23);
        assertPixels(image, BLUE, 24, 24);
        Sprite sprite = new Sprite(source);
        // Transform 2 swaps the two pixels, so blue lands at 30,5 and red at 31,5.
        sprite.setTransform(2);
        sprite.setPosition(30, 5);
        sprite.paint(g);
        assertPixels(image, BLUE, 30, 5);
        assertPixels(image, RED, 31, 5);
    }

    @Test
    public void clipStaysWhereItWasSetAndTranslationMovesDrawing() {
        Image image = Image.createImage(20, 20);
        AbstractGraphics g = image.getGraphics();
        g.setClip(5, 5, 10, 10);
        g.translate(3, 3);
        // The clip is kept in image space: x 5 reads as 5 − 3 = 2 after the translation.
        assertEquals(2, g.getClipX());
        assertEquals(10, g.getClipWidth());
        g.setColor(0xFF0000);
        g.fillRect(-100, -100, 1000, 1000);
        assertPixels(image, RED, 5, 5, 14, 14);
        assertPixels(image, WHITE, 4, 5, 14, 15);
        // In image space this is 3 to 6, which meets the clip 5 to 14 at 5 to 6: x 2 translated,
        // width 2.
        g.clipRect(0, 0, 4, 4);
        assertEquals(2, g.getClipX());
        assertEquals(2, g.getClipWidth());
        // a clip larger than the image is cut to it
        g.setClip(-10, -10, 100, 100);
        // Image space −7 to 92 is cut to 0 to 19, so y reads 0 − 3 = −3 and height 20.
        assertEquals(-3, g.getClipY());
        assertEquals(20, g.getClipHeight());
    }

    @Test
    public void onlyBlankImagesTakeGraphicsAndAMissingResourceThrows() throws Exception {
        new AppCtrl(Robolectric.buildActivity(Activity.class).setup().get());
        try {
            // An image made from RGB data gives no graphics and throws IllegalStateException.
            Image.createRGBImage(new int[1], 1, 1, true).getGraphics();
            fail();
        } catch (IllegalStateException expected) {
        }
        try {
            Image.load("/missing.png");
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void launcherShowsOneChannelAtATimeAndVibrates() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AppCtrl(activity);
        Display display = Display.getInstance(null);
        ItemList form = new ItemList("form");
        display.setChannel(form);
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The current channel's view becomes the first child of the content root, and the channel
        // is marked active; a later channel clears that mark.
        assertSame(form.getView(), root.getChildAt(0));
        assertTrue(form.active);

        Canvas canvas = new Canvas();
        display.setChannel(canvas);
        assertSame(canvas, display.getChannel());
        assertSame(canvas.view, root.getChildAt(0));
        assertFalse(form.active);
        assertTrue(canvas.active);
        assertEquals(canvas.getCanvasWidth(), canvas.view.renderContext.bitmap.getWidth());

        assertTrue(display.vibrate(500));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, Shadows.shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void keysGiveJ2meCodesAndGameActions() {
        new AppCtrl(Robolectric.buildActivity(Activity.class).get());
        // Back maps to KEY_BACK, a digit to its character, an unmapped key such as volume up to 0,
        // and the centre key to game action 8.
        assertEquals(TouchBase.KEY_BACK, TouchBase.keyCodeOf(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals('7', TouchBase.keyCodeOf(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7)));
        assertEquals(0, TouchBase.keyCodeOf(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        int select = TouchBase.keyCodeOf(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(8, new Canvas().handleKeyAction(select));
    }

    @Test
    public void eachFingerReachesTheMultiTouchHookOfItsEvent() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        new AppCtrl(activity);
        Shadows.shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.touchscreen.multitouch", true);
        List<String> calls = new ArrayList<>();
        Canvas canvas = new Canvas() {
            @Override
            protected void onPointerDown(TouchPointer p) {
                calls.add("down " + p.x + "," + p.y);
            }

            @Override
            protected void onPointerMove(TouchPointer p) {
                calls.add("move " + p.x + "," + p.y);
            }

            @Override
            protected void onPointerUp(TouchPointer p) {
                calls.add("up " + p.x + "," + p.y);
            }
        };
        canvas.initCanvas();
        // With the multitouch feature declared, one finger's down, move and up each reach the
        // matching pointer hook with their coordinates.
        int[][] events = { { MotionEvent.ACTION_DOWN, 40, 50 }, { MotionEvent.ACTION_MOVE, 44, 52 }, { MotionEvent.ACTION_UP, 44, 52 } };
        for (int[] e : events) {
            MotionEvent event = MotionEvent.obtain(0L, 0L, e[0], e[1], e[2], 0);
            assertTrue(canvas.onTouchEvent(event));
            // Events from obtain are recycled once handled.
            event.recycle();
        }
        assertEquals(List.of("down 40,50", "move 44,52", "up 44,52"), calls);
    }
}
