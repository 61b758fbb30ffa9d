package com.solrotec.melrenex.cutouteffect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Plays an effect over its photo: the effect image sweeps in from the left across the raw image,
 * holds, and starts again, invalidating itself while running. The bitmaps come from the source on
 * every frame (null draws nothing) and stay the source's.
 */
public class EffectDrawable extends Drawable {

    /**
     * One sweep and hold, in ms.
     */
    private static final long SWEEP = 1500;
    private static final long CYCLE = 2500;

    public interface EffectDrawableBitmap {
        /**
         * {raw image, effect image}, or null while they are not ready.
         */
        Bitmap[] getBitmap();
    }

    private EffectDrawableBitmap source;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean running;
    private long startTime;
    /**
     * The time played before the last pause.
     */
    private long played;

    public EffectDrawable(EffectDrawableBitmap source) {
        this.source = source;
    }

    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis() - played;
            invalidateSelf();
        }
    }

    /**
     * Keeps the frame it stopped at; start() goes on from there.
     */
    public void pause() {
        if (running) {
            running = false;
            played = SystemClock.uptimeMillis() - startTime;
        }
    }

    /**
     * Stops and goes back to the raw image.
     */
    public void stop() {
        running = false;
        played = 0;
        invalidateSelf();
    }

    /**
     * Stops and lets go of the source; the drawable draws nothing after this.
     */
    public void recycle() {
        stop();
        source = null;
    }

    private Bitmap[] getBitmaps() {
        Bitmap[] bitmaps = source == null ? null : source.getBitmap();
        if (bitmaps == null || bitmaps.length < 2 || bitmaps[0] == null || bitmaps[0].isRecycled()
                || bitmaps[1] == null || bitmaps[1].isRecycled()) {
            return null;
        }
        return bitmaps;
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap[] bitmaps = getBitmaps();
        if (bitmaps == null) {
            return;
        }
        Rect bounds = getBounds();
        long time = running ? SystemClock.uptimeMillis() - startTime : played;
        float shown = Math.min(1f, (time % CYCLE) / (float) SWEEP);
        canvas.drawBitmap(bitmaps[0], null, bounds, paint);
        int save = canvas.save();
        canvas.clipRect(bounds.left, bounds.top, bounds.left + bounds.width() * shown, bounds.bottom);
        canvas.drawBitmap(bitmaps[1], null, bounds, paint);
        canvas.restoreToCount(save);
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        Bitmap[] bitmaps = getBitmaps();
        return bitmaps == null ? -1 : bitmaps[0].getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        Bitmap[] bitmaps = getBitmaps();
        return bitmaps == null ? -1 : bitmaps[0].getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
