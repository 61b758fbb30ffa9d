/*
 * Runs each image download as a task on a thread pool shared by all loaders, decodes the body into
 * a bitmap there, and posts either the bitmap or the exception to the main thread through a
 * Handler. The package-private open also serves DMAsyncDownloadFileLoad, so both use the same
 * timeouts and read only a 200 answer.
 */
package org.nordavia.lib.net.onlineImag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads images off the main thread and hands them to the callback on the main thread.
 */
public class DMAsyncImageLoader {

    /**
     * Because the pool is static and fixed, at most two downloads run at once across all loaders;
     * further tasks wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * context is not read here; the callback is invoked on the main thread with either the bitmap
     * or the error.
     */
    public void loadImageBitamp(Context context, final String url, final ImageCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open(url);
                    final Bitmap bitmap;
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                    // decodeStream returns null for a body that is not an image; throwing here
                    // sends that case to imageLoadedError, the same as a network failure.
                    if (bitmap == null) {
                        throw new IOException("not an image: " + url);
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.imageLoaded(bitmap);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.imageLoadedError(e);
                        }
                    });
                }
            }
        });
    }

    /** An open GET to url that answered 200; other answers throw. */
    static HttpURLConnection open(String url) throws IOException {
        // openConnection does not connect yet; getResponseCode below sends the request and waits,
        // bounded by the 15-second timeouts.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        int code = connection.getResponseCode();
        if (code != HttpURLConnection.HTTP_OK) {
            // A non-200 connection is closed here, because it is never returned to the caller to
            // disconnect.
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection;
    }

    public interface ImageCallback {
        void imageLoaded(Bitmap bitmap);

        void imageLoadedError(Exception e);
    }
}
