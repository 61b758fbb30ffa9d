package org.nordavia.lib.filter.cpu.normal;

import android.graphics.Bitmap;

/**
 * Stack blur on the CPU: each pixel becomes the average of its neighbours up to radius away,
 * first along the rows and then along the columns, weighted radius + 1 at the pixel down to 1 at
 * the ends; beyond the edges the edge pixel repeats.
 */
public class FastBlurFilter {

    /**
     * Blurs src itself when it may be reused and is mutable, otherwise a copy. A radius below 1
     * leaves the pixels as they are.
     */
    public static Bitmap blur(Bitmap src, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && src.isMutable() ? src : src.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int r = Math.max(radius, 0);
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, r);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, r);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs the n pixels from start, step apart, channel by channel. The weighted sum moves one
     * pixel on by adding the r + 1 pixels ahead of it and taking away the r + 1 behind, and those
     * two sums move on by one pixel each.
     */
    private static void blurLine(int[] pixels, int start, int step, int n, int r) {
        int[] line = new int[n];
        for (int i = 0; i < n; i++) {
            line[i] = pixels[start + i * step];
        }
        int weights = (r + 1) * (r + 1);
        for (int shift = 0; shift < 32; shift += 8) {
            int sum = 0;
            int behind = 0;
            int ahead = 0;
            for (int k = -r; k <= r + 1; k++) {
                sum += Math.max(r + 1 - Math.abs(k), 0) * channel(line, k, shift);
                if (k <= 0) {
                    behind += channel(line, k, shift);
                } else {
                    ahead += channel(line, k, shift);
                }
            }
            for (int i = 0; i < n; i++) {
                int p = start + i * step;
                pixels[p] = pixels[p] & ~(0xff << shift) | (sum + weights / 2) / weights << shift;
                sum += ahead - behind;
                behind += channel(line, i + 1, shift) - channel(line, i - r, shift);
                ahead += channel(line, i + r + 2, shift) - channel(line, i + 1, shift);
            }
        }
    }

    private static int channel(int[] line, int i, int shift) {
        return line[Math.min(Math.max(i, 0), line.length - 1)] >>> shift & 0xff;
    }
}
