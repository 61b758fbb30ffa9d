/* Stand-in for the Google Mobile Ads SDK (AdMob), which is an ad service and is not rebuilt here: no ad is ever filled or shown. */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
