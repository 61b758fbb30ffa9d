package org.nordavia.lib.filter.gpu.normal;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Runs a fragment shader that reads the 3x3 neighbourhood of each pixel (textureCoordinate and
 * the left/right/top/bottom and corner coordinates), a line size in pixels apart.
 */
public class GPUImage3x3TextureSamplingFilter extends GPUImageFilter {

    public GPUImage3x3TextureSamplingFilter(String fragmentShader) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter(fragmentShader));
    }

    public void setLineSize(float size) {
        ((jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3TextureSamplingFilter) renamed).setLineSize(size);
    }
}
