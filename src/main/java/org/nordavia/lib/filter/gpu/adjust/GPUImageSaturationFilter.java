/*
 * Wraps GPUImage's own saturation filter, which the base class draws in this one's place with its
 * program.
 */
package org.nordavia.lib.filter.gpu.adjust;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Saturation: 0.0 grey, 1.0 unchanged, above 1.0 stronger colours.
 */
public class GPUImageSaturationFilter extends GPUImageFilter {

    public GPUImageSaturationFilter(float saturation) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter(saturation));
    }
}
