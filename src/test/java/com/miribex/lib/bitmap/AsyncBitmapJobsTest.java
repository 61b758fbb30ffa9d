/*
 * Tests two background bitmap jobs. AsyncBitmapIoCache writes a bitmap into the cache directory
 * and calls back with the file's absolute path. AsyncBitmapDrawWatermark draws a watermark onto a
 * source bitmap, saves a JPEG, and reports the outcome through OnDrawFinishListener. The
 * RecordingCanvas shadow, installed for the whole class, records where each matrix-based
 * drawBitmap lands, so the watermark's scale and position can be checked without reading pixels.
 * Results come back on other threads, so each test waits with await before asserting.
 */
package com.miribex.lib.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static contentserver.ContentServerRule.await;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.io.DMBitmapIoCache;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AsyncBitmapJobsTest.RecordingCanvas.class)
public class AsyncBitmapJobsTest {

    /** Canvas that also notes where each bitmap drawn through a matrix lands. */
    @Implements(Canvas.class)
    public static class RecordingCanvas extends ShadowLegacyCanvas {
        /**
         * Static because Robolectric creates shadow instances itself, so the test can only reach
         * the recorded rectangles through the class. It is cleared before each case, and get(0)
         * assumes the watermark is the first bitmap drawn through a matrix.
         */
        static final List<RectF> drawn = new ArrayList<>();

        @Implementation
        @Override
        protected void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            // Maps the bitmap's own bounds through the draw matrix. For example, a 100x50
            // watermark scaled by 0.5 and moved to (250, 575) yields (250, 575, 300, 600).
            RectF where = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(where);
            drawn.add(where);
            // Delegating keeps the normal shadow drawing, so the saved output is still produced.
            super.drawBitmap(bitmap, matrix, paint);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ioCacheStoresThePngAndHandsBackItsPath() throws Exception {
        // Distinct pixels at opposite corners let the read-back check size, orientation and exact
        // colours. Exact colours hold only if the stored format is lossless.
        Bitmap bmp = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bmp.setPixel(0, 0, Color.RED);
        bmp.setPixel(3, 2, Color.BLUE);
        // A one-element array lets the lambda hand the path out to the test.
        final String[] path = new String[1];
        AsyncBitmapIoCache.executeAsyncTask(context, bmp, "shot.png", cacheUrl -> path[0] = cacheUrl);
        await(() -> path[0] != null);

        assertEquals(new File(context.getCacheDir(), "shot.png").getAbsolutePath(), path[0]);
        Bitmap back = DMBitmapIoCache.getBitmap(path[0]);
        assertEquals(4, back.getWidth());
        assertEquals(Color.RED, back.getPixel(0, 0));
        assertEquals(Color.BLUE, back.getPixel(3, 2));
        // The cache job must leave its input bitmap alive. The watermark job below, by contrast,
        // recycles its source.
        assertTrue("the bitmap stays usable", !bmp.isRecycled());
    }

    @Test
    public void watermarkLandsBottomRightAtItsShareOfTheShorterSide() throws Exception {
        Bitmap watermark = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // Portrait: width is 1/6 of the 300 px width; landscape: height is 1/5 of the 300 px height.
        int[][] cases = {{300, 600, 6}, {600, 300, 5}};
        // Portrait case: 300/6 gives a width of 50, so the 100x50 mark scales by 0.5 to 50x25 and
        // sits at the bottom right, (250, 575, 300, 600). Landscape case: 300/5 gives a height of
        // 60, so it scales by 1.2 to 120x60, giving (480, 240, 600, 300).
        RectF[] expected = {new RectF(250, 575, 300, 600), new RectF(480, 240, 600, 300)};
        for (int i = 0; i < cases.length; i++) {
            RecordingCanvas.drawn.clear();
            Bitmap src = Bitmap.createBitmap(cases[i][0], cases[i][1], Bitmap.Config.ARGB_8888);
            final boolean[] finished = new boolean[1];
            AsyncBitmapDrawWatermark.executeDrawWatermark(context, src, watermark, "marked" + i + ".jpg", cases[i][2],
                    new AsyncBitmapDrawWatermark.OnDrawFinishListener() {
                        @Override
                        public void onDrawFinish() {
                            finished[0] = true;
                        }

                        @Override
                        public void onDrawFailed(String reason) {
                            throw new AssertionError(reason);
                        }
                    });
            await(() -> finished[0]);

            assertTrue(finished[0]);
            assertEquals(expected[i], RecordingCanvas.drawn.get(0));
            // After the job, the source is recycled, so callers must not use src again once they
            // hand it over.
            assertTrue("src is recycled", src.isRecycled());
            File jpg = new File(context.getCacheDir(), "marked" + i + ".jpg");
            byte[] data = Files.readAllBytes(jpg.toPath());
            // Every JPEG file starts with the bytes FF D8, so this checks the format actually
            // written.
            assertTrue("a JPEG", data[0] == (byte) 0xFF && data[1] == (byte) 0xD8);
            Bitmap saved = BitmapFactory.decodeFile(jpg.getPath());
            // The watermark is drawn inside the source, so the saved image keeps the source's
            // dimensions.
            assertEquals(cases[i][0], saved.getWidth());
            assertEquals(cases[i][1], saved.getHeight());
        }
    }

    @Test
    public void aWatermarkThatCannotBeSavedIsReportedOnlyAsAFailureOnTheMainThread() throws Exception {
        final List<String> calls = new ArrayList<>();
        // The folder does not exist under the cache directory, so the save step fails.
        AsyncBitmapDrawWatermark.executeDrawWatermark(context, Bitmap.createBitmap(30, 60, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(10, 5, Bitmap.Config.ARGB_8888), "no-such-folder/marked.jpg", 6,
                new AsyncBitmapDrawWatermark.OnDrawFinishListener() {
                    @Override
                    public void onDrawFinish() {
                        calls.add("finish");
                    }

                    @Override
                    public void onDrawFailed(String reason) {
                        calls.add("failed on " + Thread.currentThread().getName());
                    }
                });
        await(() -> !calls.isEmpty());
        // Exactly one failure callback, no finish call, and the failure arriving on the test's own
        // thread show the result is posted back to the main thread.
        assertEquals("[failed on " + Thread.currentThread().getName() + "]", calls.toString());
    }
}
