package org.nordavia.lib.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * Bitmap decoding and resizing. Every getter returns null when the file is missing or cannot be
 * decoded.
 */
public final class DMBitmapUtil {

    private DMBitmapUtil() {
    }

    public static Bitmap getImageFromResourceFile(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public static Bitmap getImageFromAssetsFile(Resources res, String assetPath) {
        return getImageFromAssetsFile(res, assetPath, 1);
    }

    /** Decodes an asset at 1/inSampleSize of its size. */
    public static Bitmap getImageFromAssetsFile(Resources res, String assetPath, int inSampleSize) {
        try (InputStream in = res.getAssets().open(assetPath)) {
            return BitmapFactory.decodeStream(in, null, sampleOptions(inSampleSize));
        } catch (Exception e) {
            return null;
        }
    }

    public static Bitmap getImageFromSDFile(Context context, String path) {
        return getImageFromSDFile(context, path, 1);
    }

    /** Decodes a file at 1/inSampleSize of its size; null for a missing file or a folder. */
    public static Bitmap getImageFromSDFile(Context context, String path, int inSampleSize) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path, sampleOptions(inSampleSize));
    }

    private static BitmapFactory.Options sampleOptions(int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        return options;
    }

    /**
     * Scales src down so that its longer side is maxSize. A bitmap already within maxSize is
     * returned itself.
     */
    public static Bitmap sampeZoomFromBitmap(Bitmap src, int maxSize) {
        if (src == null) {
            return null;
        }
        int longer = Math.max(src.getWidth(), src.getHeight());
        if (longer <= maxSize) {
            return src;
        }
        float scale = (float) maxSize / longer;
        return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
                Math.max(1, Math.round(src.getHeight() * scale)), true);
    }

    /**
     * A new diameter x diameter bitmap: the centre square of src, scaled to fit, inside a circle;
     * the corners are transparent.
     */
    public static Bitmap createCircleImage(Bitmap src, int diameter) {
        Bitmap out = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int side = Math.min(src.getWidth(), src.getHeight());
        int left = (src.getWidth() - side) / 2;
        int top = (src.getHeight() - side) / 2;
        canvas.drawBitmap(src, new Rect(left, top, left + side, top + side), new Rect(0, 0, diameter, diameter), paint);
        return out;
    }

    /** Reads only the size of the image at uri (outWidth, outHeight); null when it cannot be read. */
    public static BitmapFactory.Options bitmapOptionFromUri(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
            return options;
        } catch (Exception e) {
            return null;
        }
    }
}
