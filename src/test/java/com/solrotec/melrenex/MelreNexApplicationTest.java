/*
 * Checks the application's start-up. Robolectric runs onCreate before each test, and the first
 * test calls it again after resetting singletons and moving the clock. It shows that the install
 * time is written once and the new-user flag follows it, that the home catalogue and rate config
 * load, and that an activity start sets the foreground flag. The second test shows that onCreate
 * in a process other than the main one writes no install time.
 */
package com.solrotec.melrenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;

import com.melrenex.bestcutout.libads.BaseAdActivity;
import com.melrenex.bestcutout.libads.ForegroundCallbacks;
import com.solrotec.melrenex.ad.AdConfig;
import com.solrotec.melrenex.home.HomeDataWrapper;
import com.solrotec.melrenex.rate.FirebaseConfig;

import contentserver.ContentServerRule;

import org.junit.Rule;
import org.nordavia.lib.store.DMStoreUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MelreNexApplicationTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final MelreNexApplication app = (MelreNexApplication) RuntimeEnvironment.getApplication();
    private final SharedPreferences user = app.getSharedPreferences("app_user", Context.MODE_PRIVATE);

    @Test
    public void startStoresTheInstallTimeOnceAndTheRateConfigPreloadsTheHomeCatalogueAndTracksTheForeground() throws Exception {
        // Already written by the onCreate Robolectric ran when it created the application, so the
        // value is set before the test body starts.
        long installed = user.getLong("first_install", 0);
        assertTrue(installed > 0);
        assertTrue(AdConfig.isNewUser);

        // started again a day later, as a new process whose singletons start empty
        ReflectionHelpers.setStaticField(HomeDataWrapper.class, "homeDataWrapper", null);
        // Nulled so that onCreate builds them again, as a fresh process would.
        ReflectionHelpers.setStaticField(ForegroundCallbacks.class, "instance", null);
        ReflectionHelpers.setStaticField(FirebaseConfig.class, "instance", null);
        BaseAdActivity.isBecameForeground = false;
        // A day later, the unchanged first_install marks the user as no longer new.
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
        app.onCreate();

        assertEquals(installed, user.getLong("first_install", 0));
        assertFalse(AdConfig.isNewUser);
        ContentServerRule.await(() -> HomeDataWrapper.getInstance().getHomeStickers().size() == 4);
        // onCreate stores the rate config through DMStoreUtil, and its exact JSON is compared.
        assertEquals("{\"limit\":5,\"home_start\":true,\"home_back\":true,\"share\":true}", DMStoreUtil.get(app, "rate", "rate_config"));
        // Starting any activity, even a bare Activity, is enough to set the foreground flag that
        // was reset above.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(BaseAdActivity.isBecameForeground);

        // the very first launch on a clock a day past zero is a new user's
        user.edit().clear().commit();
        // With the preferences cleared, the install time is written again at the advanced clock,
        // and the user counts as new once more.
        app.onCreate();
        assertTrue(AdConfig.isNewUser);
    }

    @Test
    public void anotherProcessOfTheAppSkipsTheMainProcessStart() {
        user.edit().clear().commit();
        // The only process listed for this pid has the package name plus :remote, so onCreate
        // treats it as not the main process and first_install stays unwritten.
        ActivityManager.RunningAppProcessInfo remote = new ActivityManager.RunningAppProcessInfo(app.getPackageName() + ":remote", Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(remote));
        app.onCreate();
        assertEquals(0, user.getLong("first_install", 0));
    }
}
