/*
 * Checks the helpers that send the user to other apps, using Robolectric's shadow package manager
 * to install packages and register intent handlers. Each helper's started intent is read back from
 * the activity or the application and checked for its URI and target package. The helpers cover
 * following on Instagram, opening the developer page, rating an app, and turning a Play web link
 * into a market link. A last helper checks whether every package in a list is installed.
 */
package org.nordavia.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.solrotec.melrenex.receiver.AppStoreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.checkinstall.DMCheckInstallApp;
import org.nordavia.lib.follow.DMFollowInstagram;
import org.nordavia.lib.more.DMMoreInMarket;
import org.nordavia.lib.rate.DMRateInMarket;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DMOtherAppJobsTest {

    /**
     * Robolectric resets the application for each test, so packages and handlers registered in one
     * test are not seen by the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Registers a bare PackageInfo carrying only the package name, which is enough for lookups by
     * name to find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Lets packageName answer the market: links that AppStoreUtils looks for. */
    private void marketApp(String packageName) {
        // The entry needs an ActivityInfo with a package and class name so that queries for
        // AppStoreUtils.getIntent() list this package among the market apps.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = packageName;
        ri.activityInfo.name = packageName + ".Market";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(AppStoreUtils.getIntent(), ri);
    }

    /**
     * Pops the next intent started from the test activity; each call uses one up, so calls must
     * follow the order in which the helpers start them.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void followOpensTheProfileInInstagramWhenInstalledElseInTheBrowser() {
        DMFollowInstagram.follow(activity);
        Intent browser = started();
        assertEquals("http://instagram.com/_u/sampleprofile", browser.getDataString());
        // With Instagram not installed the intent has no package, leaving the choice to whatever
        // handles the web link.
        assertNull(browser.getPackage());

        install("com.instagram.android");
        DMFollowInstagram.follow(activity);
        Intent app = started();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("http://instagram.com/_u/sampleprofile", app.getDataString());
        assertEquals("com.instagram.android", app.getPackage());
    }

    @Test
    public void moreInMarketOpensTheDeveloperInTheMarketElseOnTheWeb() {
        DMMoreInMarket.Rate(activity, "Dev Studio");
        assertEquals("market://pub:Dev Studio", started().getDataString());

        // No app takes market: links: the web developer page opens instead.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(DMMoreInMarket.browserIntent("Dev Studio"), new ResolveInfo());
        DMMoreInMarket.Rate(activity, "Dev Studio");
        assertEquals("http://play.google.com/store/apps/developer?id=Dev Studio", started().getDataString());
    }

    @Test
    public void rateInMarketOpensThePackageInGooglePlayElseItsWebPage() {
        // With no market app registered, rating opens the https Play page for the package.
        DMRateInMarket.Rate(activity, "com.example.other");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.other", started().getDataString());

        // Two market apps are registered; the intent must still target com.android.vending, though
        // it was added second.
        marketApp("org.some.market");
        marketApp("com.android.vending");
        DMRateInMarket.Rate(activity, "com.example.other");
        Intent market = started();
        assertEquals("market://details?id=com.example.other", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
    }

    @Test
    public void gotoGooglePlayTurnsAPlayWebLinkIntoAMarketLink() {
        // Without any market app even a valid Play link gives false.
        assertFalse("no market app", AppStoreUtils.gotoGooglePlay(app, "https://play.google.com/store/apps/details?id=a.b"));
        marketApp("org.some.market");
        // A link to another host gives false and starts nothing, even with a market app present.
        assertFalse("not a store link", AppStoreUtils.gotoGooglePlay(app, "https://example.org/details?id=a.b"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // The query after the id, "&hl=en", must carry over unchanged into the market: link.
        assertTrue(AppStoreUtils.gotoGooglePlay(app, "https://play.google.com/store/apps/details?id=a.b&hl=en"));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=a.b&hl=en"), market.getData());
        // org.some.market is the only market app here, so no package is set;
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
        // rather than an activity.
        assertNull("Google Play is not among the market apps", market.getPackage());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void checkInstallIsTrueOnlyWhenEveryPackageIsInstalled() {
        install("a.one");
        // appsInstalled takes an array or a List, in any order, and is true only once every
        // package is present.
        assertFalse(DMCheckInstallApp.appsInstalled(activity, new String[]{"a.one", "a.two"}));
        assertFalse(DMCheckInstallApp.appsInstalled(activity, Arrays.asList("a.two", "a.one")));
        install("a.two");
        assertTrue(DMCheckInstallApp.appsInstalled(activity, new String[]{"a.one", "a.two"}));
        assertTrue(DMCheckInstallApp.appsInstalled(activity, Arrays.asList("a.two", "a.one")));
        assertTrue(DMCheckInstallApp.recAppsInstalled(activity));
    }
}
