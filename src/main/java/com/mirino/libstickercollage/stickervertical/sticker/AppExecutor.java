package com.mirino.libstickercollage.stickervertical.sticker;

/**
 * The sticker library's name for the app's shared executors: the same pool and main-thread
 * executor.
 */
public class AppExecutor extends com.solrotec.melrenex.cutouteffect.util.net.AppExecutor {
}
