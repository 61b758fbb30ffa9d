package com.miribex.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

public class AsyncBitmapIoCache extends AsyncTask<String, Void, String> {

    private Context context;
    private Bitmap bmp;
    private String key;
    private OnCacheListener listener;

    /**
     * @param listener Add listener for notifying when cache finished
     */
    public static void executeAsyncTask(Context context, Bitmap bitmap,
                                        String key, OnCacheListener listener) {
        AsyncBitmapIoCache aysncBitmapIoCache = new AsyncBitmapIoCache();
        aysncBitmapIoCache.setData(context, bitmap, key);
        aysncBitmapIoCache.setOnCacheListener(listener);
        aysncBitmapIoCache.execute();
    }

    public void setData(Context context, Bitmap bmp, String key) {
        this.context = context;
        this.bmp = bmp;
        this.key = key;
    }

    public void setOnCacheListener(OnCacheListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Whatever putPNG returns, null included, goes unchanged to onPostExecute.
        return BitmapIoCache.putPNG(context, key, bmp);
    }

    @Override
    protected void onPostExecute(String url) {
        // With no listener, the result is discarded.
        if (listener != null)
            listener.onPutCache(url);
    }

    public interface OnCacheListener {
        void onPutCache(String cacheUrl);
    }
}
