package org.nordavia.lib.filter.gpu.normal;

import org.nordavia.lib.filter.gpu.father.GPUImageTwoInputFilter;

/**
 * Colour lookup through a 512x512 table of 8x8 squares of 64x64 (setBitmap); the mix is how
 * much of the looked-up colour replaces the original.
 */
public class GPUImageLookupFilter extends GPUImageTwoInputFilter {

    public GPUImageLookupFilter() {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter());
    }

    @Override
    public void setMix(float mix) {
        super.setMix(mix);
        ((jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter) renamed).setIntensity(mix);
    }
}
