package com.mirino.libstickercollage.stickervertical;

/**
 * Names shared by the sticker library.
 */
public class LibStickerManager {
    /**
     * Preferences with one entry per unlocked sticker group, keyed by the group name.
     */
    public static final String CONFIG = "lib_sticker_config";
}
