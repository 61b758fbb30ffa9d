/* Stand-in for uCrop (the served 2.2.0-native lacks the five-argument onBitmapCropped): an image view with a crop rectangle that the image covers, which it crops and saves. */
package com.yalantis.ucrop.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageView extends TransformImageView {
    final RectF cropRect = new RectF();
    /** Run whenever the crop rectangle changes (UCropView passes it to the overlay). */
    Runnable cropRectChanged;
    private float targetAspectRatio;
    private float maxScaleMultiplier = 10f;
    private float minScale = 1f;
    private long wrapAnimDuration = 500;
    private int maxResultWidth;
    private int maxResultHeight;
    private ValueAnimator wrapAnimator;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width / height of the crop rectangle; 0: the loaded image's own ratio. */
    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        updateCropRect();
    }

    public void setMaxScaleMultiplier(float multiplier) {
        maxScaleMultiplier = multiplier;
    }

    public void setImageToWrapCropBoundsAnimDuration(long durationMs) {
        wrapAnimDuration = durationMs;
    }

    public void setMaxResultImageSizeX(int width) {
        maxResultWidth = width;
    }

    public void setMaxResultImageSizeY(int height) {
        maxResultHeight = height;
    }

    @Override
    protected void onImageLaidOut() {
        updateCropRect();
        // The image starts unrotated, centred on the crop rectangle and just covering it.
        imageMatrix.setScale(minScale, minScale);
        imageMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * minScale / 2,
                cropRect.centerY() - bitmap.getHeight() * minScale / 2);
        setImageMatrix(imageMatrix);
    }

    /** The largest rectangle of the target ratio, centred in the view. */
    private void updateCropRect() {
        float width = getWidth(), height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float ratio = targetAspectRatio > 0 ? targetAspectRatio
                : bitmap != null ? (float) bitmap.getWidth() / bitmap.getHeight() : width / height;
        float cropWidth = Math.min(width, height * ratio), cropHeight = cropWidth / ratio;
        setCropRect(new RectF((width - cropWidth) / 2, (height - cropHeight) / 2,
                (width + cropWidth) / 2, (height + cropHeight) / 2));
    }

    /** Sets the crop rectangle and the least scale at which the unrotated image covers it. */
    void setCropRect(RectF rect) {
        cropRect.set(rect);
        if (bitmap != null) {
            minScale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
        }
        if (cropRectChanged != null) {
            cropRectChanged.run();
        }
    }

    @Override
    public void postRotate(float deltaAngle) {
        postRotate(deltaAngle, cropRect.centerX(), cropRect.centerY());
    }

    /** Zooms out (never in) to the given scale about the crop centre, but not below the covering scale. */
    public void zoomOutImage(float scale) {
        float target = Math.max(scale, minScale), current = getCurrentScale();
        if (target < current) {
            postScale(target / current, cropRect.centerX(), cropRect.centerY());
        }
    }

    /** Scales by deltaScale about (px, py), kept between the covering scale and the maximum multiplier of it. */
    protected void zoomImage(float deltaScale, float px, float py) {
        float current = getCurrentScale();
        float target = Math.max(minScale, Math.min(minScale * maxScaleMultiplier, current * deltaScale));
        postScale(target / current, px, py);
    }

    public void cancelAllAnimations() {
        if (wrapAnimator != null) {
            wrapAnimator.cancel();
            wrapAnimator = null;
        }
    }

    /** Scales up and moves the image, animated, until it covers the crop rectangle. */
    public void setImageToWrapCropBounds() {
        setImageToWrapCropBounds(wrapAnimDuration);
    }

    private void setImageToWrapCropBounds(long duration) {
        cancelAllAnimations();
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        // Worked out in bitmap pixels: the crop rectangle's bounds there must lie inside the bitmap.
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        RectF bounds = cropBoundsInBitmap(inverse);
        float[] centre = {cropRect.centerX(), cropRect.centerY()};
        inverse.mapPoints(centre);
        int bitmapWidth = bitmap.getWidth(), bitmapHeight = bitmap.getHeight();
        // Scaling by k about the crop centre shrinks the bounds by k about that centre's bitmap point.
        float k = Math.max(1f, Math.max(bounds.width() / bitmapWidth, bounds.height() / bitmapHeight));
        float left = centre[0] + (bounds.left - centre[0]) / k, right = centre[0] + (bounds.right - centre[0]) / k;
        float top = centre[1] + (bounds.top - centre[1]) / k, bottom = centre[1] + (bounds.bottom - centre[1]) / k;
        float dx = left < 0 ? -left : right > bitmapWidth ? bitmapWidth - right : 0;
        float dy = top < 0 ? -top : bottom > bitmapHeight ? bitmapHeight - bottom : 0;
        // The shifted bitmap point goes to the crop centre.
        float[] target = {centre[0] + dx, centre[1] + dy};
        Matrix end = new Matrix(imageMatrix);
        end.postScale(k, k, cropRect.centerX(), cropRect.centerY());
        end.mapPoints(target);
        float tx = cropRect.centerX() - target[0], ty = cropRect.centerY() - target[1];
        if (k == 1 && tx == 0 && ty == 0) {
            return;
        }
        Matrix start = new Matrix(imageMatrix);
        if (duration <= 0) {
            applyWrap(start, k, tx, ty, 1f);
            return;
        }
        wrapAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
        wrapAnimator.addUpdateListener(animation -> applyWrap(start, k, tx, ty, (float) animation.getAnimatedValue()));
        wrapAnimator.start();
    }

    private void applyWrap(Matrix start, float k, float tx, float ty, float fraction) {
        float scale = 1 + (k - 1) * fraction;
        imageMatrix.set(start);
        imageMatrix.postScale(scale, scale, cropRect.centerX(), cropRect.centerY());
        imageMatrix.postTranslate(tx * fraction, ty * fraction);
        setImageMatrix(imageMatrix);
        if (fraction == 1f && k != 1 && listener != null) {
            listener.onScale(getCurrentScale());
        }
    }

    /** The bounds, in bitmap pixels, of the (possibly rotated) crop rectangle. */
    private RectF cropBoundsInBitmap(Matrix inverse) {
        float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        inverse.mapPoints(corners);
        RectF bounds = new RectF(corners[0], corners[1], corners[0], corners[1]);
        for (int i = 2; i < corners.length; i += 2) {
            bounds.union(corners[i], corners[i + 1]);
        }
        return bounds;
    }

    /**
     * Draws the image as it lies under the crop rectangle into a bitmap of its pixel size (within the
     * maximum result size), writes it to the output Uri and tells the callback.
     */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        setImageToWrapCropBounds(0);
        int outWidth, outHeight;
        RectF bounds;
        try {
            if (bitmap == null || cropRect.isEmpty() || outputUri == null) {
                throw new IllegalStateException("No image, crop rectangle or output to crop to");
            }
            float scale = getCurrentScale();
            float width = cropRect.width() / scale, height = cropRect.height() / scale;
            float fit = 1f;
            if (maxResultWidth > 0) {
                fit = Math.min(fit, maxResultWidth / width);
            }
            if (maxResultHeight > 0) {
                fit = Math.min(fit, maxResultHeight / height);
            }
            outWidth = Math.max(1, Math.round(width * fit));
            outHeight = Math.max(1, Math.round(height * fit));
            Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            canvas.scale(outWidth / cropRect.width(), outHeight / cropRect.height());
            canvas.translate(-cropRect.left, -cropRect.top);
            canvas.drawBitmap(bitmap, imageMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            // A file Uri (as CropBar gives) is written directly, any other through the content resolver.
            try (OutputStream out = "file".equals(outputUri.getScheme()) ? new FileOutputStream(outputUri.getPath())
                    : getContext().getContentResolver().openOutputStream(outputUri)) {
                if (out == null || !result.compress(format, quality, out)) {
                    throw new IOException("Cannot write " + outputUri);
                }
            }
            result.recycle();
            Matrix inverse = new Matrix();
            imageMatrix.invert(inverse);
            bounds = cropBoundsInBitmap(inverse);
        } catch (Exception e) {
            callback.onCropFailure(e);
            return;
        }
        callback.onBitmapCropped(outputUri, Math.round(bounds.left), Math.round(bounds.top), outWidth, outHeight);
    }
}
