package org.nordavia.lib.filter.gpu;

/**
 * Filters by name: a plain copy, the two blends (with an image of their own) and Clarendon.
 */
public enum GPUFilterType {
    NOFILTER,
    BLEND_SCREEN,
    BLEND_SOFT_LIGHT,
    CLARENDON
}
