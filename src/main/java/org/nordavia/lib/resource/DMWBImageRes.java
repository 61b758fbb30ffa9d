package org.nordavia.lib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.nordavia.lib.bitmap.DMBitmapUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A resource that has an image besides its icon: imageFileName found where imageType says
 * (RES and ASSERT: assets; CACHE: a local file; ONLINE: a URL).
 */
public class DMWBImageRes extends DMWBRes {

    protected LocationType imageType;
    protected String imageFileName;

    public interface OnResImageLoadListener {
        void onImageLoadFinish(Bitmap bmp);

        void onImageLoadFaile();
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setImageFileName(String name) {
        this.imageFileName = name;
    }

    public void setImageType(LocationType type) {
        this.imageType = type;
    }

    /**
     * Loads the image and hands it to the listener; onImageLoadFaile when it has no location or
     * cannot be read.
     */
    public void getImageBitmap(Context context, OnResImageLoadListener listener) {
        Bitmap bmp = null;
        if (imageFileName != null) {
            if (imageType == LocationType.RES || imageType == LocationType.ASSERT) {
                bmp = DMBitmapUtil.getImageFromAssetsFile(context.getResources(), imageFileName);
            } else if (imageType == LocationType.CACHE) {
                bmp = DMBitmapUtil.getImageFromSDFile(context, imageFileName);
            } else if (imageType == LocationType.ONLINE) {
                bmp = getImageBitmapFromUrl();
            }
        }
        if (listener == null) {
            return;
        }
        if (bmp != null) {
            listener.onImageLoadFinish(bmp);
        } else {
            listener.onImageLoadFaile();
        }
    }

    /**
     * Downloads imageFileName as a URL and decodes it, on the calling thread. Null when the
     * request fails, the server answers other than 200 or the body is no image.
     */
    public Bitmap getImageBitmapFromUrl() {
        if (imageFileName == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(imageFileName).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream is = conn.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
