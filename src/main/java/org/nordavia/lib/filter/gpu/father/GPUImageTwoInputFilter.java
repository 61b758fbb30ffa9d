package org.nordavia.lib.filter.gpu.father;

import android.graphics.Bitmap;

/**
 * Filter with a second texture, the bitmap given to setBitmap; drawn by GPUImage's two-input
 * filter.
 */
public class GPUImageTwoInputFilter extends GPUImageFilter {

    public GPUImageTwoInputFilter(String fragmentShader) {
        this(new jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter(fragmentShader));
    }

    protected GPUImageTwoInputFilter(jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter renamed) {
        super(renamed);
    }

    public void setBitmap(Bitmap bitmap) {
        ((jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter) renamed).setBitmap(bitmap);
    }
}
