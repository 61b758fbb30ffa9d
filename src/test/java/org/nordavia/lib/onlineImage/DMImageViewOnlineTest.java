/*
 * Checks that MaterialItemImageView loads its picture from a URL. A JDK HttpServer on a free local
 * port serves a 200 x 100 PNG at /icon.png, answers 404 for every other path, and counts requests.
 * A first failed load must leave no drawable. A good load then sets a 200-wide drawable whose
 * measured height follows its 2:1 shape, and a later failed load must keep that picture.
 */
package org.nordavia.lib.onlineImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.mirino.libstickercollage.stickervertical.ui.MaterialItemImageView;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.DMLibTestUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DMImageViewOnlineTest {

    /**
     * Sleeps up to about 5 s until the server has counted the given number of requests, then idles
     * the main looper 50 times at 10 ms so the view can apply its result. The count goes up only
     * after the response body is closed, and a timeout fails nothing here, only the assertions
     * that follow.
     */
    private static void waitFor(int[] requests, int count) throws InterruptedException {
        for (int i = 0; i < 500 && requests[0] < count; i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void materialIconLoadsFromItsUrlAndKeepsItWhenALaterLoadFails() throws Exception {
        byte[] body = DMLibTestUtil.image("png", 200, 100);
        // A one-element array so the handler lambda can increment it.
        int[] requests = {0};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean found = ex.getRequestURI().getPath().equals("/icon.png");
            // A length of -1 sends the 404 with no body.
            ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream os = ex.getResponseBody()) {
                if (found) {
                    os.write(body);
                }
            }
            requests[0]++;
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            MaterialItemImageView view = new MaterialItemImageView(Robolectric.setupActivity(Activity.class));
            view.setImageBitmapFromUrl(base + "/missing.png");
            waitFor(requests, 1);
            assertNull(view.getDrawable());

            view.setImageBitmapFromUrl(base + "/icon.png");
            waitFor(requests, 2);
            assertEquals(200, view.getDrawable().getIntrinsicWidth());
            // With the width exactly 300 and the height at most 1000, the measured height of 150 =
            // 300 * 100 / 200 shows that the view keeps the picture's ratio.
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
            assertEquals(150, view.getMeasuredHeight());

            view.setImageBitmapFromUrl(base + "/gone.png");
            // The third load fails with 404, and the 200-wide drawable from the good load must
            // still be shown.
            waitFor(requests, 3);
            assertEquals(200, view.getDrawable().getIntrinsicWidth());
        } finally {
            server.stop(0);
        }
    }
}
