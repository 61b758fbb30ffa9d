/*
 * Holds one process-wide cutout bitmap, null until assigned.
 */
package com.solrotec.melrenex.cutouteffect;

import android.graphics.Bitmap;

public class CutOutWrap {
    public static Bitmap cutout = null;
}
