package com.melrenex.bestcutout.libads;

import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Loads one ad per list position the first time the list asks for it, and tells the list when
 * that ad has arrived so the row can be bound again.
 *
 * @param <T> the loaded ad
 */
public abstract class ListNativeAdLoader<T> {

    public interface ListAdListener {
        void onAdLoaded(int listPosition);

        void onAdClicked(int listPosition);
    }

    private final Map<Integer, T> loadedAds = new HashMap<>();
    private final Set<Integer> requested = new HashSet<>();
    private ListAdListener listAdListener;
    private boolean resumed;

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    public void setListAdListener(ListAdListener listener) {
        this.listAdListener = listener;
    }

    /**
     * The ad's view for this position, or null while none is loaded; a paused list starts no load.
     */
    public View getNativeAdView(int listPosition) {
        T ad = loadedAds.get(listPosition);
        if (ad != null) {
            return getAdView(ad);
        }
        if (resumed && requested.add(listPosition)) {
            loadAd(listPosition);
        }
        return null;
    }

    protected void onAdLoaded(int listPosition, T ad) {
        loadedAds.put(listPosition, ad);
        if (listAdListener != null) {
            listAdListener.onAdLoaded(listPosition);
        }
    }

    /**
     * The position may ask again the next time it is bound.
     */
    protected void onAdFailed(int listPosition) {
        requested.remove(listPosition);
    }

    protected void onAdClicked(int listPosition) {
        if (listAdListener != null) {
            listAdListener.onAdClicked(listPosition);
        }
    }

    public void onDestroy() {
        for (T ad : loadedAds.values()) {
            destroyAd(ad);
        }
        loadedAds.clear();
        listAdListener = null;
    }

    protected abstract void loadAd(int listPosition);

    protected abstract View getAdView(T ad);

    protected abstract void destroyAd(T ad);
}
