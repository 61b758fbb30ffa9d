package com.nordavia.libfuncview.background;

import android.graphics.drawable.GradientDrawable;

import org.nordavia.lib.resource.DMWBRes;

/**
 * A background that runs from one colour to another, top to bottom.
 */
public class GradientRes extends DMWBRes {

    private final int[] colors;

    public GradientRes(String name, int[] colors) {
        setName(name);
        this.colors = colors;
    }

    /**
     * A new drawable each time, so each user may set its own bounds.
     */
    public GradientDrawable getGradientDrawable() {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    }
}
