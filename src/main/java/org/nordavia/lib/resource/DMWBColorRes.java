/*
 * Holds a colour as an int alongside the base resource's name and icon.
 */
package org.nordavia.lib.resource;

/** A solid colour resource. */
public class DMWBColorRes extends DMWBRes {

    private int colorValue;

    public int getColorValue() {
        return colorValue;
    }

    public void setColorValue(int color) {
        this.colorValue = color;
    }
}
