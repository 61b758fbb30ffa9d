/* Stand-in for the Google Mobile Ads SDK (AdMob), which is an ad service and is not rebuilt here: no ad is ever filled or shown. */
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
