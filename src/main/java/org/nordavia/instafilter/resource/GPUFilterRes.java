package org.nordavia.instafilter.resource;

import org.nordavia.lib.resource.DMWBImageRes;

/**
 * A filter in a filter bar: its icon may be the picture drawn through the filter
 * (LocationType.FILTERED), which a subclass makes for its own filter.
 */
public class GPUFilterRes extends DMWBImageRes {
}
