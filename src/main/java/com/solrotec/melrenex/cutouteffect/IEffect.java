package com.solrotec.melrenex.cutouteffect;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * An effect view that PasteActivity hosts: it reads its layers from the effect's config, takes the
 * cut-out body and renders the composed picture for saving. Implementors are Views.
 */
public interface IEffect {

    /**
     * prefixPath is the effect's unpacked folder; json is the "view" object of its config.json,
     * whose file names are relative to that folder.
     */
    void configFromJson(String prefixPath, String json);

    /**
     * personRect is the person's box inside body, in body pixels, or null when unknown.
     */
    void setBody(Bitmap body, RectF personRect);

    /**
     * Frees the bitmaps the view loaded itself; the body belongs to the caller.
     */
    void destroy();

    /**
     * The composed picture, width pixels wide with the view's aspect ratio, or null on failure.
     */
    Bitmap saveBitmap(int width);
}
