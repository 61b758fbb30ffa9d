package com.melrenex.bestcutout.libads.admob;

import com.google.android.gms.ads.AdView;

/**
 * One banner unit: its id, its view once loaded, and its load state.
 */
public class BannerAdBean {

    public interface OnAdClickListener {
        void onAdClicked();
    }

    private final String adId;
    private final OnAdClickListener onAdClickListener;
    private AdView ad;
    private boolean loading;
    private boolean isLoaded;
    private long loadedTime;

    public BannerAdBean(String adId, OnAdClickListener onAdClickListener) {
        this.adId = adId;
        this.onAdClickListener = onAdClickListener;
    }

    public String getAdId() {
        return adId;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean getIsLoaded() {
        return isLoaded;
    }

    public void setIsLoaded(boolean loaded) {
        this.isLoaded = loaded;
    }

    public AdView getAd() {
        return ad;
    }

    /**
     * A load has ended once its outcome (a view, or null after a failure) is set.
     */
    public void setAd(AdView ad) {
        this.ad = ad;
        this.loading = false;
    }

    public void setLoadedTime(long ms) {
        this.loadedTime = ms;
    }

    public OnAdClickListener getOnAdClickListener() {
        return onAdClickListener;
    }
}
