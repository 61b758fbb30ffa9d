package org.nordavia.lib.filter.gpu;

import android.content.Context;

import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.normal.GPUImageToneCurveMapFilter;

public class GPUFilterFactory {

    /**
     * Clarendon maps the tones through its curve image in the assets; any other type, or none,
     * gives a plain filter that leaves the picture as it is (blends need their image: see
     * GPUFilter.createFilterForBlendType).
     */
    public static GPUImageFilter createFilterForType(Context context, GPUFilterType type) {
        if (type == GPUFilterType.CLARENDON) {
            return GPUImageFilterCreator.createFilterForTwoInputFilter(context, "filter/BW/clarendon/Glacial1.png", GPUImageToneCurveMapFilter.class);
        }
        return new GPUImageFilter();
    }
}
