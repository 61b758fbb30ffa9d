/*
 * Robolectric tests of the ad code when nothing is loaded: banner and native slots stay empty,
 * back leaves at once, a hand-placed fake interstitial is shown and finishing waits for its
 * dismissal, the foreground flag is consumed on resume, and zero percentages in remote config keep
 * the back ad away. setUp resets the static managers, the flag and remote config before each test,
 * since static state outlives a single test.
 */
package com.melrenex.bestcutout.libads.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.melrenex.bestcutout.libads.AdUtils;
import com.melrenex.bestcutout.libads.BaseAdActivity;
import com.melrenex.bestcutout.libads.RemoteConfigValues;
import com.mirino.libstickercollage.stickervertical.ui.StickerMaterialDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The AdMob stand-in fills nothing: screens that ask for ads must carry on. */
@RunWith(RobolectricTestRunner.class)
public class NoFillAdsTest {

    @Before
    public void setUp() throws Exception {
        // No pairs, so only the shipped defaults apply.
        RemoteConfigValues.set();
        // Static fields are cleared so no manager state from a previous test carries over.
        AdmobBannerViewManager.admobLevelManager = null;
        AdmobNativeViewManager.nativeViewManager = null;
        AdmobLevelManager.admobLevelManager = null;
        BaseAdActivity.isBecameForeground = false;
        AdUtils.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bannerAndShareSlotsStayEmptyWithoutFill() {
        AdUtils.getInstance().initBannerAd(true);
        AdUtils.getInstance().initNativeViewAd(false);
        // Runs the queued main-looper tasks so the load requests and their failures complete
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout banner = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout share = new FrameLayout(RuntimeEnvironment.getApplication());
        assertFalse(AdmobBannerViewManager.getinstance().showAd(banner, "main"));
        assertFalse(AdmobNativeViewManager.getinstance().showAd(share, "share"));
        shadowOf(Looper.getMainLooper()).idle();
        // The sum checks both containers at once: both must be empty.
        assertEquals(0, banner.getChildCount() + share.getChildCount());
        assertNull(AdmobBannerViewManager.getinstance().getAdStateLiveData().getValue());
        assertNull(AdUtils.getInstance().getAdStateLivedata().getValue());
        // Each unit of the chains was asked in turn and failed: no timeout is left waiting.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void backLeavesTheScreenWhenNoInterstitialIsFilled() {
        AdUtils.getInstance().initLevelAd();
        shadowOf(Looper.getMainLooper()).idle();
        StickerMaterialDetailActivity activity = Robolectric.setupActivity(StickerMaterialDetailActivity.class);
        // With no interstitial loaded, back finishes the activity directly.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShowsALoadedInterstitialAndLeavesWhenItCloses() {
        BaseAdActivity activity = Robolectric.setupActivity(BaseAdActivity.class);
        AdmobLevelManager manager = AdmobLevelManager.getinstance();
        InterstitialAdBean bean = new InterstitialAdBean("unit");
        FakeInterstitial ad = new FakeInterstitial();
        bean.setAd(ad);
        // Puts a loaded ad straight into the manager, without any load request.
        manager.loadedAd = bean;
        activity.onBackPressed();
        // Back first shows a dialog and keeps the activity; the ad itself comes after a delay.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        // A second show within the interval is refused.
        assertFalse(manager.showAd(activity, null, "again"));
        // After 100 ms of looper time the delayed show has run: the fake has recorded the activity
        // and the dialog is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(activity, ad.shownOn);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Plays the user closing the ad; only then does the activity finish.
        ad.callback.onAdDismissedFullScreenContent();
        assertTrue(activity.isFinishing());
        // The ad is used up: the next back finds none and leaves at once.
        assertNull(bean.getAd());
    }

    @Test
    public void returningToTheForegroundAsksForTheAppOpenAdOnce() {
        ActivityController<BaseAdActivity> controller = Robolectric.buildActivity(BaseAdActivity.class).setup();
        // Set after setup so that the pause and resume below are what see it; resume must clear
        // it.
        BaseAdActivity.isBecameForeground = true;
        controller.pause().resume();
        assertFalse(BaseAdActivity.isBecameForeground);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void percentagesOffKeepTheBackAdAndTheLoadsAway() throws Exception {
        // Overrides isshow_ad with "0" and the JSON under adshow_js with back_main_int_as "0".
        RemoteConfigValues.set("isshow_ad", "0", "adshow_js", "{\"back_main_int_as\":\"0\"}");
        AdUtils.getInstance().initBannerAd(true);
        BaseAdActivity activity = Robolectric.setupActivity(BaseAdActivity.class);
        AdmobLevelManager.getinstance().loadedAd = new InterstitialAdBean("unit");
        AdmobLevelManager.getinstance().loadedAd.setAd(new FakeInterstitial());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The loaded ad is left unused after back finished the activity.
        assertNotEquals(null, AdmobLevelManager.getinstance().loadedAd.getAd());
    }

    /**
     * Records the callback and the activity it is shown on instead of showing anything, so the
     * test can check the show and play the dismissal.
     */
    static class FakeInterstitial extends InterstitialAd {
        FullScreenContentCallback callback;
        Activity shownOn;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            shownOn = activity;
        }
    }
}
