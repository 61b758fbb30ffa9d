/* Stand-in for the Google Mobile Ads SDK (AdMob), which is an ad service and is not rebuilt here: no ad is ever filled or shown. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
