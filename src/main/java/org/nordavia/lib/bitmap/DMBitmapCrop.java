package org.nordavia.lib.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * Reads a photo for editing: no larger than needed and turned upright.
 */
public class DMBitmapCrop {

    /**
     * Decodes the image at uri so that its longer side is at most maxSize, turned as its EXIF
     * orientation says. Null when the image cannot be read.
     */
    public static Bitmap CropItemImage(Context context, Uri uri, int maxSize) {
        BitmapFactory.Options bounds = DMBitmapUtil.bitmapOptionFromUri(context, uri);
        if (bounds == null || bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        // The largest power-of-two reduction that still leaves the longer side at least maxSize;
        // the exact size comes from scaling after decoding.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded;
        int degrees;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            decoded = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        }
        if (decoded == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Exception e) {
            degrees = 0;
        }
        Bitmap scaled = DMBitmapUtil.sampeZoomFromBitmap(decoded, maxSize);
        if (scaled != decoded) {
            decoded.recycle();
        }
        if (degrees == 0) {
            return scaled;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
        if (rotated != scaled) {
            scaled.recycle();
        }
        return rotated;
    }
}
