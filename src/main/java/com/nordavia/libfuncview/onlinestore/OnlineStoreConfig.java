package com.nordavia.libfuncview.onlinestore;

import com.mirino.libstickercollage.stickervertical.ui.MaterialLibraryActivity;

/**
 * The store screens the function bars open.
 */
public class OnlineStoreConfig {

    /**
     * The sticker library, where more material is downloaded.
     */
    public static Class getStickerOnlineStoreAcitvity() {
        return MaterialLibraryActivity.class;
    }
}
