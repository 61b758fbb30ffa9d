package org.nordavia.lib.filter.gpu.father;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters applied one after another, drawn by GPUImage's filter group. onInit initializes every
 * filter, so a subclass can read their programs right after super.onInit().
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters;

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        super(new jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup(new ArrayList<jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter>(filters)));
        this.filters = filters;
    }

    public void addFilter(GPUImageFilter filter) {
        filters.add(filter);
        ((jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup) renamed).addFilter(filter);
    }

    public List<GPUImageFilter> getFilters() {
        return filters;
    }
}
