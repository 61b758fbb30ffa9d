/* Stand-in for uCrop (the served 2.2.0-native lacks the five-argument onBitmapCropped): the crop image view with the overlay over it. */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout {
    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cropImageView = new GestureCropImageView(context, null);
        overlayView = new OverlayView(context, null);
        addView(cropImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(overlayView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The overlay shows the image view's crop rectangle; a frame the user drags becomes the image view's.
        cropImageView.cropRectChanged = () -> overlayView.setCropRect(cropImageView.cropRect);
        overlayView.frameChanged = () -> {
            cropImageView.setCropRect(overlayView.cropRect);
            cropImageView.setImageToWrapCropBounds();
        };
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }
}
