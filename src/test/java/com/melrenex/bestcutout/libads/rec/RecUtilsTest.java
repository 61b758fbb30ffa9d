/*
 * Tests RecUtils, which picks a recommendation bean for each placement from the "rec_control"
 * remote-config JSON, and the AdmobConstants percentage checks that read "adshow_js" and
 * "isshow_ad". Picks are random, so each probabilistic test draws DRAWS times and requires the hit
 * count to land within five percentage points of the configured share. setUp clears the RecUtils
 * singleton by reflection before each test, so getInstance builds a fresh one after the test sets
 * its remote values, instead of reusing an instance from an earlier test.
 */
package com.melrenex.bestcutout.libads.rec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrenex.bestcutout.libads.RemoteConfigValues;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RecUtilsTest {
    /**
     * With 2000 draws, a 30% share expects about 600 hits, and the 25%–35% band accepts 501–699.
     * The standard deviation is about 20.5 hits, so the band is nearly five deviations wide and
     * random failures are very unlikely.
     */
    private static final int DRAWS = 2000;

    @Before
    public void setUp() throws Exception {
        Field instance = RecUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void homeTopRecIsPickedByItemRates() throws Exception {
        // The first item's rate of 100 switches the placement on. Item "b" is still picked despite
        // its rate of 0, so within a placement the choice follows item_rate, 30 against 70, and
        // "a" is expected in about 30% of draws.
        RemoteConfigValues.set("rec_control", "{\"home_top\":["
                + "{\"name\":\"a\",\"target\":\"market://details?id=a\",\"rate\":100,\"item_rate\":30},"
                + "{\"name\":\"b\",\"target\":\"market://details?id=b\",\"rate\":0,\"item_rate\":70}]}");
        int a = 0;
        for (int i = 0; i < DRAWS; i++) {
            RecBean bean = RecUtils.getInstance().getHomeTopRec();
            a += bean.getName().equals("a") ? 1 : 0;
        }
        assertTrue(a > DRAWS * 0.25 && a < DRAWS * 0.35);
    }

    @Test
    public void placementsAreOffByTheFirstRateOrMissingData() throws Exception {
        // share_button is off because its first item has rate 0, even though "b" has 100.
        // punk_native is an empty array and function icon has no key at all, so both give null.
        // effect_native's only item has item_rate 40, so it is returned in about 40% of draws.
        RemoteConfigValues.set("rec_control", "{\"share_button\":[{\"name\":\"a\",\"rate\":0,\"item_rate\":100},"
                + "{\"name\":\"b\",\"rate\":100,\"item_rate\":100}],\"punk_native\":[],"
                + "\"effect_native\":[{\"name\":\"c\",\"rate\":100,\"item_rate\":40}]}");
        int effect = 0;
        for (int i = 0; i < DRAWS; i++) {
            assertNull(RecUtils.getInstance().getShareButtonRec());
            assertNull(RecUtils.getInstance().getPunkNativeRec());
            assertNull(RecUtils.getInstance().getFunctionIconRec());
            effect += RecUtils.getInstance().getEffectNativeRec() == null ? 0 : 1;
        }
        // Rates that add up to less than 100 leave the rest of the draws empty.
        assertTrue(effect > DRAWS * 0.35 && effect < DRAWS * 0.45);
    }

    @Test
    public void unreadableRecControlGivesNoRec() throws Exception {
        // Truncated JSON must give null rather than throw.
        RemoteConfigValues.set("rec_control", "{home_top:");
        assertNull(RecUtils.getInstance().getHomeTopRec());
    }

    @Test
    public void shippedDefaultsShowEveryPlacement() throws Exception {
        // With no pairs given, the shipped defaults apply. Every one of the seven placements must
        // then yield a bean whose icon comes from the app's assets.
        RemoteConfigValues.set();
        RecUtils recs = RecUtils.getInstance();
        for (RecBean bean : new RecBean[]{recs.getHomeTopRec(), recs.getGalleryBannerRec(), recs.getFunctionIconRec(),
                recs.getShareButtonRec(), recs.getShareNativeRec(), recs.getPunkNativeRec(), recs.getEffectNativeRec()}) {
            assertTrue(bean.getIcon_link().startsWith("file:///android_asset/"));
        }
        assertTrue(AdmobConstants.isPositive("rec_as"));
        assertTrue(AdmobConstants.isPositive2(AdmobConstants.ISSHOW_AD));
    }

    @Test
    public void isPositiveDrawsFromTheRemotePercentages() throws Exception {
        // adshow_js maps keys to percentage strings for isPositive, while isshow_ad is a plain
        // value read through isPositive2. Among the keys, "0" and the unparseable "x" must never
        // pass, nor may a key missing from adshow_js or a lookup in an absent group.
        RemoteConfigValues.set("adshow_js", "{\"rec_as\":\"30\",\"banner_as\":\"0\",\"inter_as\":\"x\"}", "isshow_ad", "70");
        int rec = 0;
        int show = 0;
        for (int i = 0; i < DRAWS; i++) {
            rec += AdmobConstants.isPositive("rec_as") ? 1 : 0;
            show += AdmobConstants.isPositive2(AdmobConstants.ISSHOW_AD) ? 1 : 0;
            // Checked on every draw, so a single true result fails the test.
            assertFalse(AdmobConstants.isPositive("banner_as") || AdmobConstants.isPositive("inter_as")
                    || AdmobConstants.isPositive("share_na_as") || AdmobConstants.isPositive("missing_group", "rec_as"));
        }
        assertTrue(rec > DRAWS * 0.25 && rec < DRAWS * 0.35);
        assertTrue(show > DRAWS * 0.65 && show < DRAWS * 0.75);
        // The string "30" is expected to come back parsed as the int 30.
        assertEquals(30, AdmobConstants.getFireBaseIntValue("rec_as"));
    }
}
