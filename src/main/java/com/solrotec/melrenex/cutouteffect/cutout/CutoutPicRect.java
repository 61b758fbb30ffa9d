/*
 * Holds the four edges of a box as floats that never change; being Serializable lets it travel as
 * an intent extra.
 */
package com.solrotec.melrenex.cutouteffect.cutout;

import java.io.Serializable;

/**
 * The person's bounding box in the cut-out bitmap, in its pixels (intent extra "person_rect").
 */
public class CutoutPicRect implements Serializable {

    /**
     * The edges are set once in the constructor and only read afterwards through the getters.
     */
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;

    public CutoutPicRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }
}
