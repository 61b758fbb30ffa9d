package org.nordavia.lib.reqdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The rec loaders ask their servers only on Wi-Fi and once their interval has passed. */
@RunWith(RobolectricTestRunner.class)
public class RecLoaderRulesTest {
    private static final String[][] STAMPS = {{"rec_apps_new", "last_time_dy_new"}, {"rec_apps_new_2", "last_time_dy_new_2"},
            {"rec_apps_native", "last_time_dy"}, {"rec_apps_button", "last_time_dy"}};

    private static Activity host(int network) {
        Activity host = Robolectric.setupActivity(Activity.class);
        shadowOf(host.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, network, 0, true, NetworkInfo.State.CONNECTED));
        return host;
    }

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
            assertEquals(recent, DMPreferencesUtil.get(host, stamp[0], stamp[1]));
        }
    }
}
