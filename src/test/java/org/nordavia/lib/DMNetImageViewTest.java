package org.nordavia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static contentserver.ContentServerRule.await;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.net.onlineImag.DMAsyncImageLoader;
import org.nordavia.lib.net.onlineImag.DMNetImageView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class DMNetImageViewTest {

    private HttpServer server;

    @After
    public void stop() {
        server.stop(0);
    }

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
        final byte[] png = DMLibTestUtil.image("png", 30, 20);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/pic.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(png);
                }
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        DMNetImageView view = new DMNetImageView(RuntimeEnvironment.getApplication());
        final Result ok = new Result();
        view.setImageBitmapFromUrl(base + "/pic.png", ok);
        await(() -> ok.bitmap != null || ok.error != null);

        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertSame(ok.bitmap, shown);
        assertEquals(30, shown.getWidth());
        assertEquals(20, shown.getHeight());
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
