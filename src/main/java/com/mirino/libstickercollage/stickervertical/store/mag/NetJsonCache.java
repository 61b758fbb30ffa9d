package com.mirino.libstickercollage.stickervertical.store.mag;

import android.content.Context;

import com.solrotec.melrenex.cutouteffect.cutout.NetJsonCache2;

/**
 * The sticker library's name for the app's catalogue cache: cached GETs (getJsonFromNet(url,
 * method)) in the same store as every other cache class.
 */
public class NetJsonCache extends NetJsonCache2 {

    public NetJsonCache(Context context) {
        super(context);
    }
}
