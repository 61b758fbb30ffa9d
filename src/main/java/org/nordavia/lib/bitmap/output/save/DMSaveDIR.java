package org.nordavia.lib.bitmap.output.save;

/**
 * Folders a finished image can be saved to.
 */
public enum DMSaveDIR {
    DCIM
}
