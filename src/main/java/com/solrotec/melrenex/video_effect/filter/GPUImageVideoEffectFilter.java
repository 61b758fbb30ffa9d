package com.solrotec.melrenex.video_effect.filter;

import org.nordavia.lib.filter.gpu.blend.GPUImageScreenBlendFilter;

/**
 * Lays each video frame over the user's photo (setBitmap): the frame's light parts show on the
 * photo, its black leaves the photo as it is.
 */
public class GPUImageVideoEffectFilter extends GPUImageScreenBlendFilter {
}
