/* Stand-in for uCrop (the served 2.2.0-native lacks the five-argument onBitmapCropped): a crop image view that the user drags, pinches and turns. */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureCropImageView extends CropImageView {
    private final ScaleGestureDetector scaleDetector;
    private boolean scaleEnabled = true;
    private boolean rotateEnabled = true;
    private float lastX = Float.NaN;
    private float lastY;
    private float lastAngle;

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (scaleEnabled) {
                    zoomImage(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setRotateEnabled(boolean enabled) {
        rotateEnabled = enabled;
    }

    /** Dragging moves the image by the pointers' mean, turning two pointers rotates it; on release it covers the crop again. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i) / count;
            y += event.getY(i) / count;
        }
        float angle = count > 1 ? (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
                event.getX(1) - event.getX(0))) : 0;
        if (action == MotionEvent.ACTION_DOWN) {
            cancelAllAnimations();
        }
        if (action == MotionEvent.ACTION_MOVE && !Float.isNaN(lastX)) {
            postTranslate(x - lastX, y - lastY);
            if (rotateEnabled && count > 1) {
                postRotate((angle - lastAngle + 540) % 360 - 180, x, y);
            }
        }
        // A pointer going down or up moves the mean: the next move starts afresh from there.
        boolean follows = action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_DOWN;
        lastX = follows ? x : Float.NaN;
        lastY = y;
        lastAngle = angle;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setImageToWrapCropBounds();
        }
        return true;
    }
}
