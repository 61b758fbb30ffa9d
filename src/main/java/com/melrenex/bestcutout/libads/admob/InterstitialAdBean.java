package com.melrenex.bestcutout.libads.admob;

import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * One interstitial unit: its id, the loaded ad and its load state.
 */
public class InterstitialAdBean {
    private final String adId;
    private InterstitialAd ad;
    private boolean loading;

    public InterstitialAdBean(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setIsLoading() {
        loading = true;
    }

    public boolean isLoaded() {
        return ad != null;
    }

    public InterstitialAd getAd() {
        return ad;
    }

    /**
     * Ends a load: the bean holds the ad it got, or none after a failure or once shown.
     */
    public void setAd(InterstitialAd ad) {
        this.ad = ad;
        loading = false;
    }
}
