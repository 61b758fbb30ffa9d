/*
 * Runs the four rec loaders against a local content server. They ask only on Wi-Fi and only when
 * the time stamp they keep in preferences is older than their interval. When they do ask, the two
 * popup loaders start a screen for the first served app not yet installed and store its idFlag.
 * The native and button loaders cache the list and its pictures as .pdata files in the folder set
 * on them. Because loading runs in the background, each check uses await to poll for its outcome.
 * Asking writes the stamp, so an untouched stamp shows that no request was made.
 */
package org.nordavia.lib.reqdata;

import static contentserver.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import contentserver.ContentServerRule;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.SysRecommend.R;
import org.nordavia.lib.recapp.DMRecommendAppActivity_Dynamic;
import org.nordavia.lib.recapp.DMRecommendAppActivity_Dynamic2;
import org.nordavia.lib.recapp.DMRecommendAppButtonItem_Dynamic;
import org.nordavia.lib.recapp.DMRecommendAppNativeItem_Dynamic;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The rec loaders ask the content server for their feeds, only on Wi-Fi and once their interval
 * has passed, and hand on what it sends: a screen for the first app not yet installed, or a cached
 * list with its pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class RecLoaderRulesTest {
    /**
     * A content server the rule runs for each test; the loaders fetch their feeds from it.
     */
    @Rule
    public ContentServerRule server = new ContentServerRule();

    /**
     * Preference file and key of each loader's last request time. The native and button loaders
     * share the key name but use different files.
     */
    private static final String[][] STAMPS = {{"rec_apps_new", "last_time_dy_new"}, {"rec_apps_new_2", "last_time_dy_new_2"},
            {"rec_apps_native", "last_time_dy"}, {"rec_apps_button", "last_time_dy"}};

    /**
     * The network type decides whether the loaders ask: TYPE_WIFI lets them, TYPE_MOBILE keeps
     * them quiet.
     */
    private static Activity host(int network) {
        Activity host = Robolectric.setupActivity(Activity.class);
        shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED));
        return host;
    }

    /**
     * Calls each loader once with the same app argument. DMRecData_Dynamic2 is called with true,
     * which the interval comment below ties to its shorter 30 s interval.
     */
    private static void loadAll(Activity host) {
        DMRecData_Dynamic.loadRecData("app", host);
        DMRecData_Dynamic2.loadRecData("app", host, true);
        DMNativeRecData_Dynamic.loadRecData("app", host);
        DMRecButtonData_Dynamic.loadRecData("app", host);
    }

    @Test
    public void nothingIsAskedOffWifi() {
        Activity host = host(ConnectivityManager.TYPE_MOBILE);
        loadAll(host);
        for (String[] stamp : STAMPS) {
            // A null stamp means no loader reached the point of asking.
            assertNull(DMPreferencesUtil.get(host, stamp[0], stamp[1]));
        }
    }

    @Test
    public void nothingIsAskedWithinTheInterval() {
        Activity host = host(ConnectivityManager.TYPE_WIFI);
        // 20 s ago: inside even the 30 s interval of an immediate DMRecData_Dynamic2.
        String recent = String.valueOf(System.currentTimeMillis() - 20_000);
        for (String[] stamp : STAMPS) {
            DMPreferencesUtil.save(host, stamp[0], stamp[1], recent);
        }
        loadAll(host);
        for (String[] stamp : STAMPS) {
            // The stamps must come back unchanged, since a request would have overwritten them.
            assertEquals(recent, DMPreferencesUtil.get(host, stamp[0], stamp[1]));
        }
    }

    /** Stamps older than every interval, so each loader asks at once. */
    private static Activity dueHost() {
        Activity host = host(ConnectivityManager.TYPE_WIFI);
        for (String[] stamp : STAMPS) {
            // A stamp of 0 is older than any interval, so each loader is due.
            DMPreferencesUtil.save(host, stamp[0], stamp[1], "0");
        }
        // Sends both caches to the activity's files directory, which files() then lists.
        DMNativeRecData_Dynamic.setFolder(host.getFilesDir().getPath());
        DMRecButtonData_Dynamic.setFolder(host.getFilesDir().getPath());
        return host;
    }

    private static String[] files(Activity host, String suffix) {
        return host.getFilesDir().list((dir, name) -> name.endsWith(suffix));
    }

    @Test
    public void recDataOpensTheFirstServedAppThatIsNotInstalled() throws Exception {
        Activity host = dueHost();
        DMRecData_Dynamic.loadRecData("app", host);
        // Polls until a screen start is queued; peek leaves it in place for the next line to take.
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        // Index 0: the first served app is not installed, so it is the one chosen, and its idFlag
        // "1" is remembered.
        assertEquals("0", started.getStringExtra("popIndex"));
        assertEquals("1", DMPreferencesUtil.get(host, "rec_apps_new", "last_idflag_dy_new"));
        // Building the screen from the started intent shows the served name, so the intent carries
        // the reply itself.
        Activity screen = Robolectric.buildActivity(DMRecommendAppActivity_Dynamic.class, started).setup().get();
        assertEquals("Rec One", ((TextView) screen.findViewById(R.id.appName)).getText().toString());
    }

    @Test
    public void recData2SkipsAnInstalledApp() throws Exception {
        Activity host = dueHost();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.recone";
        // Marks the first served app as installed so the loader must move on.
        shadowOf(host.getPackageManager()).installPackage(installed);
        DMRecData_Dynamic2.loadRecData("app", host, true);
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(DMRecommendAppActivity_Dynamic2.class.getName(), started.getComponent().getClassName());
        // With entry 0 installed, index 1 is picked and its idFlag "2" stored in
        // DMRecData_Dynamic2's own preference file.
        assertEquals("1", started.getStringExtra("popIndex"));
        assertEquals("2", DMPreferencesUtil.get(host, "rec_apps_new_2", "last_idflag_dy_new_2"));
    }

    @Test
    public void nativeRecDataCachesTheListWithItsIconsAndImagesAndDropsOldFiles() throws Exception {
        Activity host = dueHost();
        File old = new File(host.getFilesDir(), "old.pdata");
        // A stale one-byte .pdata file that a fresh download must remove.
        Files.write(old.toPath(), new byte[1]);
        DMNativeRecData_Dynamic.loadRecData("app", host);
        // Waits for four .pdata files and for the old one to be gone before reading the list back.
        await(() -> files(host, ".pdata").length == 4 && !old.exists());
        List<DMRecommendAppNativeItem_Dynamic> items = DMNativeRecData_Dynamic.getButtonItemList(host);
        assertEquals("Rec Two", items.get(1).getNameString());
    }

    @Test
    public void recButtonDataCachesTheListWithItsSquareIcons() throws Exception {
        Activity host = dueHost();
        DMRecButtonData_Dynamic.loadRecData("app", host);
        await(() -> files(host, ".pdata").length == 2);
        List<DMRecommendAppButtonItem_Dynamic> items = DMRecButtonData_Dynamic.getButtonItemList(host);
        assertEquals(2, items.size());
        // The icon path ends in /img/rec_icon1.png, so pictures are kept under an img directory.
        assertTrue(items.get(0).getIconPath().endsWith("/img/rec_icon1.png"));
    }

    @Test
    public void withTheServerDownNothingOpensAndTheCachesHoldNoList() throws Exception {
        // Stopping the server first makes every request fail.
        server.server.stop();
        Activity host = dueHost();
        loadAll(host);
        // Waits until two .tdata files exist and both caches report no list. After that no .pdata
        // must exist and no screen may have been started.
        await(() -> files(host, ".tdata").length == 2 && DMNativeRecData_Dynamic.getButtonItemList(host) == null
                && DMRecButtonData_Dynamic.getButtonItemList(host) == null);
        assertEquals(0, files(host, ".pdata").length);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
