package com.melrenex.bestcutout.libads;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;
import com.melrenex.bestcutout.libads.admob.AdmobLevelManager;

/**
 * Base of the ad-showing screens: an interstitial when the app comes back to the foreground
 * (app open) and one when the user leaves the screen with back. The tags name the screen in the
 * ad logs.
 */
public class BaseAdActivity extends AppCompatActivity {
    /**
     * Set each time the app comes to the foreground; the next screen to resume shows the app-open
     * ad.
     */
    public static boolean isBecameForeground = false;

    protected String getAppOpenTag() {
        return getClass().getSimpleName();
    }

    protected String getBackAdTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isBecameForeground) {
            isBecameForeground = false;
            if (AdmobConstants.isPositive(AdmobConstants.LAUNCH_AS)) {
                AdmobLevelManager.getinstance().showAd(this, null, getAppOpenTag());
            }
        }
    }

    /**
     * The screen goes back once the interstitial closes, or at once when none can show.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing() || !AdmobConstants.isPositive(AdmobConstants.BACK_MAIN_INT_AS)) {
            super.onBackPressed();
            return;
        }
        AdListener listener = new AdListener() {
            @Override
            public void onAdClosed() {
                BaseAdActivity.super.onBackPressed();
            }
        };
        if (!AdmobLevelManager.getinstance().showAd(this, listener, getBackAdTag())) {
            listener.onAdClosed();
        }
    }
}
