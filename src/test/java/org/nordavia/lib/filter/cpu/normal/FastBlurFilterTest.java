/*
 * Checks FastBlurFilter.blur on tiny bitmaps whose expected pixels can be worked out by hand. A 9
 * x 9 black image with one white point shows how the weights spread it, and that the source stays
 * untouched when the flag is false. One-row grey bitmaps check the radius 1 weights, repetition of
 * the edge pixel, a flat row under a huge radius, radius 0, and blurring a mutable bitmap in place
 * when the flag is true.
 */
package org.nordavia.lib.filter.cpu.normal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FastBlurFilterTest {

    /**
     * A one-pixel-high row: the vertical pass sees only the same pixel repeated, so the expected
     * values come from the horizontal weights alone.
     */
    private static Bitmap row(int... colors) {
        return Bitmap.createBitmap(colors, colors.length, 1, Bitmap.Config.ARGB_8888);
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    /**
     * Opaque grey colours, so expected arrays compare directly with what getPixels returns.
     */
    private static int[] grey(int... levels) {
        int[] p = new int[levels.length];
        for (int i = 0; i < p.length; i++) {
            p[i] = Color.rgb(levels[i], levels[i], levels[i]);
        }
        return p;
    }

    @Test
    public void blurSpreadsAPointIntoItsNeighboursOnACopy() {
        Bitmap src = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.BLACK);
        src.setPixel(4, 4, Color.WHITE);
        Bitmap out = FastBlurFilter.blur(src, 2, false);
        assertNotSame(src, out);
        assertEquals(Color.WHITE, src.getPixel(4, 4));
        // weights 1 2 3 2 1 (sum 9) each way: the centre keeps 9/81 of 255, the point 2 away 1/81
        assertEquals(28, Color.red(out.getPixel(4, 4)));
        assertEquals(3, Color.green(out.getPixel(6, 6)));
        // (7, 4) is 3 pixels from the point, beyond radius 2, so it stays pure black.
        assertEquals(Color.BLACK, out.getPixel(7, 4));
        assertEquals(255, Color.alpha(out.getPixel(0, 0)));
    }

    @Test
    public void radiusWeightsAndEdges() {
        // radius 1 weighs 1 2 1; past the edges the edge pixel repeats
        assertArrayEquals(grey(0, 64, 128, 64, 0), pixels(FastBlurFilter.blur(row(grey(0, 0, 255, 0, 0)), 1, false)));
        // At the left edge the missing neighbour repeats 255: (255 + 2 * 255 + 0) / 4 = 191.25
        // gives 191, and 255 / 4 = 63.75 gives 64, so results round to the nearest value.
        assertArrayEquals(grey(191, 64, 0), pixels(FastBlurFilter.blur(row(grey(255, 0, 0)), 1, false)));
        // A uniform row stays uniform whatever the radius, and a radius of 30 on a 4-pixel row is
        // accepted.
        assertArrayEquals(grey(100, 100, 100, 100), pixels(FastBlurFilter.blur(row(grey(100, 100, 100, 100)), 30, false)));
        assertArrayEquals(grey(0, 255, 0), pixels(FastBlurFilter.blur(row(grey(0, 255, 0)), 0, false)));
        Bitmap mutable = row(grey(0, 255, 0)).copy(Bitmap.Config.ARGB_8888, true);
        // With true, a mutable bitmap is blurred in place and returned as itself; 0, 255, 0 with
        // the edges repeated gives 64, 128, 64.
        assertSame(mutable, FastBlurFilter.blur(mutable, 1, true));
        assertArrayEquals(grey(64, 128, 64), pixels(mutable));
    }
}
