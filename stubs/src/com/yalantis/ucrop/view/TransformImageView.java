/* Stand-in for uCrop (the served 2.2.0-native lacks the five-argument onBitmapCropped): an image view that loads its image from a Uri and moves it by a matrix. */
package com.yalantis.ucrop.view;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class TransformImageView extends ImageView {
    public interface TransformImageListener {
        void onLoadComplete();

        void onLoadFailure(Exception e);

        void onRotate(float currentAngle);

        void onScale(float currentScale);
    }

    protected final Matrix imageMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    protected TransformImageListener listener;
    protected Bitmap bitmap;
    protected Uri outputUri;
    private int maxBitmapSize;
    private boolean imageLaidOut;

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.listener = listener;
    }

    /** Longest side of the loaded image in pixels; 0 or less: the screen's diagonal. */
    public void setMaxBitmapSize(int size) {
        maxBitmapSize = size;
    }

    /** Loads the image (down-sampled to the maximum bitmap size) and keeps where the crop goes. */
    public void setImageUri(Uri imageUri, Uri outputUri) {
        this.outputUri = outputUri;
        // The image is decoded on the calling thread, and onLoadComplete is heard before this
        // returns, even when the view is not yet laid out; uCrop decodes in a background task and
        // reports completion only once the image is laid out.
        try {
            ContentResolver resolver = getContext().getContentResolver();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = resolver.openInputStream(imageUri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int max = maxBitmapSize > 0 ? maxBitmapSize : (int) Math.hypot(metrics.widthPixels, metrics.heightPixels);
            options.inSampleSize = 1;
            while (options.outWidth / options.inSampleSize > max || options.outHeight / options.inSampleSize > max) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap decoded;
            try (InputStream in = resolver.openInputStream(imageUri)) {
                // No EXIF orientation is applied here, so a photo stored sideways stays sideways;
                // uCrop turns the decoded bitmap upright from its EXIF data.
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            if (decoded == null) {
                throw new IOException("Cannot decode " + imageUri);
            }
            // Drawn at its pixel size, so the matrix works in bitmap pixels.
            decoded.setDensity(Bitmap.DENSITY_NONE);
            bitmap = decoded;
            imageLaidOut = false;
            setImageBitmap(decoded);
            if (getWidth() > 0 && getHeight() > 0) {
                layOutImage();
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onLoadFailure(e);
            }
            return;
        }
        if (listener != null) {
            listener.onLoadComplete();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (bitmap != null && (changed || !imageLaidOut)) {
            layOutImage();
        }
    }

    private void layOutImage() {
        imageLaidOut = true;
        onImageLaidOut();
    }

    /** Places a newly loaded image in the laid-out view: here fitted and centred. */
    protected void onImageLaidOut() {
        imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(imageMatrix);
    }

    /** Screen pixels per bitmap pixel. */
    public float getCurrentScale() {
        imageMatrix.getValues(matrixValues);
        return (float) Math.hypot(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y]);
    }

    /** Clockwise rotation in degrees, -180..180. */
    public float getCurrentAngle() {
        imageMatrix.getValues(matrixValues);
        return (float) -Math.toDegrees(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]));
    }

    /** Rotates by deltaAngle degrees about the view's centre. */
    public void postRotate(float deltaAngle) {
        postRotate(deltaAngle, getWidth() / 2f, getHeight() / 2f);
    }

    protected void postRotate(float deltaAngle, float px, float py) {
        if (deltaAngle != 0) {
            imageMatrix.postRotate(deltaAngle, px, py);
            setImageMatrix(imageMatrix);
            if (listener != null) {
                listener.onRotate(getCurrentAngle());
            }
        }
    }

    protected void postScale(float deltaScale, float px, float py) {
        if (deltaScale != 1) {
            imageMatrix.postScale(deltaScale, deltaScale, px, py);
            setImageMatrix(imageMatrix);
            if (listener != null) {
                listener.onScale(getCurrentScale());
            }
        }
    }

    protected void postTranslate(float dx, float dy) {
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
    }
}
