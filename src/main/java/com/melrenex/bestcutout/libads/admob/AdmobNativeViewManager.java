package com.melrenex.bestcutout.libads.admob;

/**
 * The share screen's ad slot: the banner queue with its own units, kept apart from the banners
 * of the other screens.
 */
public class AdmobNativeViewManager extends AdmobBannerViewManager {
    static AdmobNativeViewManager nativeViewManager;

    public static AdmobNativeViewManager getinstance() {
        if (nativeViewManager == null) {
            nativeViewManager = new AdmobNativeViewManager();
        }
        return nativeViewManager;
    }
}
