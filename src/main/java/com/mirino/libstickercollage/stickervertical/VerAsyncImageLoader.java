package com.mirino.libstickercollage.stickervertical;

import android.content.Context;
import android.graphics.Bitmap;

import com.mirino.libstickercollage.stickervertical.sticker.AppExecutor;
import com.mirino.libstickercollage.stickervertical.store.mag.AsyncSourceLoader;

import org.nordavia.lib.onlineImage.DMAsyncImageLoader;

/**
 * Loads online sticker icons through AsyncSourceLoader's file cache and answers on the main
 * thread, the error included.
 */
public class VerAsyncImageLoader {
    private static VerAsyncImageLoader instance;

    public static synchronized VerAsyncImageLoader getInstance() {
        if (instance == null) {
            instance = new VerAsyncImageLoader();
        }
        return instance;
    }

    /**
     * Returns the cached bitmap at once; otherwise null, and the callback gets the bitmap once it
     * is downloaded.
     */
    public Bitmap loadImageBitamp(Context context, String url, final DMAsyncImageLoader.ImageCallback callback, int inSampleSize) {
        return AsyncSourceLoader.getInstance().loadImageBitamp(context, url, new AsyncSourceLoader.SimpleCallback() {
            @Override
            public void imageLoaded(Bitmap bitmap) {
                callback.imageLoaded(bitmap);
            }

            @Override
            public void imageLoadedError(final Exception e) {
                AppExecutor.MainThreadExecutor.instance().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageLoadedError(e);
                    }
                });
            }
        }, inSampleSize);
    }
}
