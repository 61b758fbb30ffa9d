package org.nordavia.lib.filter.gpu.normal;

import java.io.InputStream;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;

/**
 * Maps each channel through the tone curves of a Photoshop curve (.acv) file.
 */
public class GPUImageToneCurveFilter extends GPUImageFilter {

    public GPUImageToneCurveFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter());
    }

    public void setFromAcvCurveFileInputStream(InputStream input) {
        ((jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter) renamed).setFromCurveFileInputStream(input);
    }
}
