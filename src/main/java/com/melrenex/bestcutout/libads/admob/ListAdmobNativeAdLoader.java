/*
 * Fills list slots with AdMob adaptive banners. The base loader calls loadAd once per position,
 * and each banner reports its load, failure or opening back to the base with that position. The
 * loaded view itself is what the list shows.
 */
package com.melrenex.bestcutout.libads.admob;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.melrenex.bestcutout.libads.AdUtils;
import com.melrenex.bestcutout.libads.ListNativeAdLoader;
import com.melrenex.bestcutout.libads.ScreenUtil;
import com.google.android.gms.ads.AdSize;

/**
 * List ads from the AdMob unit that remote config names as "native_all".
 */
public class ListAdmobNativeAdLoader extends ListNativeAdLoader<AdView> {
    private final Context mContext;

    public ListAdmobNativeAdLoader(Context context) {
        this.mContext = context;
    }

    @Override
    protected void loadAd(int listPosition) {
        AdView adView = new AdView(mContext);
        // The unit id is read from remote config at each load, so a config change applies to the
        // next position loaded.
        adView.setAdUnitId(AdUtils.getAdId("native_all"));
        // The width is the full screen width in dp; the SDK picks the height for the current
        // orientation.
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, ScreenUtil.screenWidth(mContext)));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ListAdmobNativeAdLoader.this.onAdLoaded(listPosition, adView);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // The failed view is freed here because the base class keeps only loaded ads and
                // destroys only those in onDestroy; onAdFailed then lets the position ask again.
                adView.destroy();
                onAdFailed(listPosition);
            }

            @Override
            public void onAdOpened() {
                // The list is told of a click when the ad opens.
                onAdClicked(listPosition);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected View getAdView(AdView ad) {
        return ad;
    }

    @Override
    protected void destroyAd(AdView ad) {
        ad.destroy();
    }
}
