/*
 * Writes a generated 30 x 20 PNG to the app cache folder, serves that folder through
 * ContentServer, and loads the image into a DMNetImageView from its URL. The callback must receive
 * the same bitmap the view shows, with the red left half and blue right half intact. A request for
 * a file that isn't there must reach imageLoadedError with a message containing 404, and the image
 * already shown must stay.
 */
package org.nordavia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static contentserver.ContentServerRule.await;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.net.onlineImag.DMAsyncImageLoader;
import org.nordavia.lib.net.onlineImag.DMNetImageView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DMNetImageViewTest {

    /**
     * Started inside the test on a free port and stopped after each test by stop().
     */
    private ContentServer server;

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Records whichever callback fires, so the wait can end on either outcome and the assertions
     * can tell them apart.
     */
    private static class Result implements DMAsyncImageLoader.ImageCallback {
        Bitmap bitmap;
        Exception error;

        @Override
        public void imageLoaded(Bitmap bmp) {
            bitmap = bmp;
        }

        @Override
        public void imageLoadedError(Exception e) {
            error = e;
        }
    }

    @Test
    public void showsTheImageAtTheUrlAndReportsAFailedOne() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        Files.write(new File(dir, "pic.png").toPath(), DMLibTestUtil.image("png", 30, 20));
        server = ContentServer.start(dir, 0);
        String base = server.getBase();

        DMNetImageView view = new DMNetImageView(RuntimeEnvironment.getApplication());
        final Result ok = new Result();
        view.setImageBitmapFromUrl(base + "/pic.png", ok);
        // Polls through ContentServerRule.await, which idles the main looper, until one of the two
        // fields is set or 10 s pass.
        await(() -> ok.bitmap != null || ok.error != null);

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertSame(ok.bitmap, shown);
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
        // x = 2 lies in the red half (x < 15) and x = 28 in the blue half, so decoding must keep
        // both the colours and the left-right order.
        assertEquals(Color.RED, shown.getPixel(2, 10));
        assertEquals(Color.BLUE, shown.getPixel(28, 10));

        final Result missing = new Result();
        view.setImageBitmapFromUrl(base + "/none.png", missing);
        await(() -> missing.bitmap != null || missing.error != null);
        assertNotNull(missing.error);
        assertTrue(missing.error.getMessage().contains("404"));
        assertSame("the shown image stays", shown, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
