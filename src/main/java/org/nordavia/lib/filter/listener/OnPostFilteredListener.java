package org.nordavia.lib.filter.listener;

import android.graphics.Bitmap;

/**
 * Receives the bitmap of an asynchronous filter run on the main thread.
 */
public interface OnPostFilteredListener {
    void postFiltered(Bitmap bitmap);
}
