package com.jalrorel.sdk.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetImagesTest {
    private static final int WHITE = 0xFFFFFFFF, GREY = 0xFF808080, RED = 0xFFFF0000;

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0];
    }

    @Test
    public void cachedComponentShowsItsPlaceholderUntilTheSourceIsReady() {
        int[] red = new int[30 * 20];
        java.util.Arrays.fill(red, 0xFF0000);
        final Image picture = Image.createRGBImage(red, 30, 20, false);
        final boolean[] ready = {false};
        final int[] prepared = {0};
        CachedComponent component = CachedComponent.wrap(new ImageSource() {
            public void prepare() {
                prepared[0]++;
            }

            public Image createImage() {
                return ready[0] ? picture : null;
            }

            public int getWidth() {
                return 40;
            }

            public int getHeight() {
                return 25;
            }
        });
        assertEquals(1, prepared[0]);
        // while loading it has the size that its source gives
        assertEquals(40, component.getWidth());
        assertEquals(25, component.getHeight());

        Image screen = Image.createImage(60, 60);
        AbstractGraphics g = screen.getGraphics();
        int last = 10 + PlaceholderPainter.SIZE - 1;
        component.paint(g, 10, 10, BitmapGraphics.TOP | BitmapGraphics.LEFT);
        assertEquals(GREY, pixel(screen, 10, 10));
        assertEquals(GREY, pixel(screen, last, last));
        assertEquals(WHITE, pixel(screen, last + 1, last + 1));

        // the paint that finds the image ready takes it, still showing the placeholder; the next one shows the image
        ready[0] = true;
        component.paint(g, 10, 10, BitmapGraphics.TOP | BitmapGraphics.LEFT);
        assertEquals(WHITE, pixel(screen, 39, 29));
        component.paint(g, 10, 10, BitmapGraphics.TOP | BitmapGraphics.LEFT);
        assertEquals(RED, pixel(screen, 10, 10));
        assertEquals(RED, pixel(screen, 39, 29));
        assertEquals(WHITE, pixel(screen, 40, 30));
        assertEquals(30, component.getWidth());
        assertEquals(20, component.getHeight());
    }
}
