package org.nordavia.lib.resource;

import android.graphics.Bitmap;

/** Receives an icon that DMWBRes.getAsyncIconBitmap makes ready later. */
public interface DMWBAsyncPostIconListener {
    void postIcon(Bitmap icon);
}
