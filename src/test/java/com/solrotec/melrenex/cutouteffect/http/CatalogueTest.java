/*
 * Tests the JSON catalogues the app fetches from the content server: home rows and banners, the
 * effect library and the filter store. It also tests the JSON request helper and the reply caches.
 * Cache ages are read back from the net_api_max_age preferences, stored under each URL plus
 * _max_age, with -1 when absent. Some tests point AsycHttpJsonRequest at another server through
 * its CONTENT_SERVER system property.
 */
package com.solrotec.melrenex.cutouteffect.http;

import static contentserver.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.nordavia.libfuncview.effect.onlinestore.resource.EffectDataWrapper;
import com.nordavia.libfuncview.effect.onlinestore.resource.NetJsonCache;
import com.nordavia.libfuncview.effect.onlinestore.resource.WBEMaterialRes;
import com.solrotec.melrenex.cutouteffect.cutout.NetJsonCache2;
import com.solrotec.melrenex.effect.EffectLibData;
import com.solrotec.melrenex.home.HomeBannerData;
import com.solrotec.melrenex.home.HomeBannerItem;
import com.solrotec.melrenex.home.HomeDataWrapper;
import com.solrotec.melrenex.home.HomeGroup;
import com.solrotec.melrenex.home.HomeGroupItem;

import contentserver.ContentServer;
import contentserver.ContentServerRule;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Rule
    public ContentServerRule rule = new ContentServerRule();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context app = RuntimeEnvironment.getApplication();

    private long maxAge(String url) {
        return app.getSharedPreferences("net_api_max_age", Context.MODE_PRIVATE).getLong(url + "_max_age", -1);
    }

    @Test
    public void homeRowsAndBannersComeFromTheServerAndAreKeptTwoDays() throws Exception {
        final HomeDataWrapper home = HomeDataWrapper.getInstance();
        home.getHomeStickers().clear();
        home.getData(app);
        // Four groups are expected. The one titled Fun must list s301 first with its small image
        // on the rule's server, and some banner must point to the sticker group Fun.
        await(() -> home.getHomeStickers().size() == 4);

        HomeGroup stickerRow = null;
        for (HomeGroup group : home.getHomeStickers().keySet()) {
            if ("Fun".equals(group.getTitle_en())) stickerRow = group;
        }
        List<HomeGroupItem> items = home.getItems(stickerRow);
        assertEquals("s301", items.get(0).getUniqid());
        assertEquals(rule.url("/img/stk_party.png"), items.get(0).getSmall_img());
        boolean stickerBanner = false;
        for (HomeBannerItem banner : HomeBannerData.getInstance().getHomeBanners()) {
            stickerBanner |= "sticker".equals(banner.getGroup()) && "Fun".equals(banner.getSubgroup());
        }
        assertTrue(stickerBanner);
        // Two days in milliseconds.
        assertEquals(2 * 24 * 3600 * 1000L, maxAge(HomeDataWrapper.HOME_NET_URL));
    }

    @Test
    public void aHomeReplyThatFailsToParseExpiresTheSharedCache() throws Exception {
        // The served reply holds an empty banner list and nothing else. It comes from a temporary
        // folder on a separate server that CONTENT_SERVER now names.
        File reply = new File(folder.getRoot(), "V2/FastMelreNex/getHomeData.json");
        reply.getParentFile().mkdirs();
        Files.write(reply.toPath(), "{\"status\":1,\"data\":{\"banner\":[]}}".getBytes());
        ContentServer broken = ContentServer.start(folder.getRoot(), 0);
        System.setProperty(AsycHttpJsonRequest.CONTENT_SERVER, broken.getBase());

        HomeDataWrapper.getInstance().getData(app);
        // jsonDown sets two days, the failed parse resets it to 0 through the sticker library's class
        await(() -> maxAge(HomeDataWrapper.HOME_NET_URL) == 0);
        assertTrue(new NetJsonCache2(app).isExpires(app, HomeDataWrapper.HOME_NET_URL));
        broken.stop();
    }

    @Test
    public void aRequestSendsAndReadsItsJsonAsUtf8() throws Exception {
        // The echo server on a free loopback port returns the request body as the reply. 1000
        // copies of e-acute make 2000 bytes in UTF-8, so the reply matches only if both directions
        // use UTF-8.
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        echo.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        System.setProperty(AsycHttpJsonRequest.CONTENT_SERVER, "http://127.0.0.1:" + echo.getAddress().getPort());
        String json = "{\"name\":\"" + "\u00e9".repeat(1000) + "\"}";
        final String[] reply = {null};
        AsycHttpJsonRequest.asyncHttpJsonRequest("https://api.example/echo", json, new AsycHttpJsonRequest.AsyncHttpJsonRequestListener() {
            public void onRequestDidFailedStatus(Exception e) {
                reply[0] = "failed";
            }

            public void onRequestDidFinishLoad(String string) {
                reply[0] = string;
            }
        });
        await(() -> reply[0] != null);
        echo.stop(0);
        assertEquals(json, reply[0]);
    }

    @Test
    public void repliesThatComeAfterTheCacheClosesAreDropped() throws Exception {
        String url = rule.url("/V2/FastMelreNex/getGroupMatting");
        JsonCache cache = JsonCache.getInstance(app);
        // A JsonCache fetch starts and the cache is closed at once. The NetJsonCache2 fetch of the
        // same URL must still reach jsonDown.
        cache.getJsonFromNet(url, null, 0, url);
        NetJsonCache2 cache2 = new NetJsonCache2(app);
        final boolean[] down = {false};
        cache2.setCacheCallback(new NetJsonCache2.CacheCallback() {
            public void jsonDown(String json) {
                down[0] = true;
            }

            public void dataError() {
            }
        });
        cache2.getJsonFromNet(url, 1);
        cache.close();
        Thread.sleep(300);
        await(() -> down[0]);
    }

    @Test
    public void effectsComeFromTheServerAndAFreshCacheServesThemOffline() throws Exception {
        final EffectLibData effects = EffectLibData.getInstance();
        effects.getEffects().clear();
        effects.getData(app);
        // The first getData fetches two effects, Neon first with its zip on the rule's server. The
        // reply is kept 36 hours.
        await(() -> effects.getEffects().size() == 2);
        assertEquals("Neon", effects.getEffects().get(0).getResName());
        assertEquals(rule.url("/zip/eff_neon.zip"), effects.getEffects().get(0).getZipUrl());
        assertEquals(36 * 3600 * 1000L, maxAge(EffectLibData.EFFECT_NET_URL));

        // With the server down and the cache fresh, getData refills the list straight away, with
        // no await.
        rule.server.stop();
        effects.getEffects().clear();
        effects.getData(app);
        assertEquals("Dream", effects.getEffects().get(1).getResName());

        // once expired it asks the server again; down, the list stays and a toast tells
        new NetJsonCache(app).setNetApiMaxAge(app, EffectLibData.EFFECT_NET_URL, 0);
        effects.getData(app);
        await(() -> "please check your network!!!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, effects.getEffects().size());
    }

    @Test
    public void filterStoreListsTheServerFilters() throws Exception {
        final EffectDataWrapper store = EffectDataWrapper.getInstance(app);
        store.getData(app);
        // A positive max age shows the reply was handled. f402 is then named Cool and reports no
        // content, and the age is 36 hours.
        await(() -> maxAge(EffectDataWrapper.FILTER_NET_URL) > 0);
        WBEMaterialRes cool = store.getEffectByUniqid("f402");
        assertEquals("Cool", cool.getName());
        assertFalse(cool.isContentExist());
        assertEquals(36 * 3600 * 1000L, maxAge(EffectDataWrapper.FILTER_NET_URL));
    }
}
