/*
 * Tests how CutoutEffectLibData builds its effect list. Served effects are joined with the bundled
 * ones in a fixed order, and the reply is kept for a day. With the server down, only bundled
 * effects are shown. A cached reply may change the list only on the main thread. The load helper,
 * shared with the screen tests, runs one load and returns the names of the first list posted.
 */
package com.solrotec.melrenex.cutouteffect;

import static contentserver.ContentServerRule.await;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.lifecycle.Observer;

import org.robolectric.RuntimeEnvironment;

import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;

import contentserver.ContentServerRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CutoutEffectLibDataTest {

    @Rule
    public ContentServerRule rule = new ContentServerRule();
    private final Context app = RuntimeEnvironment.getApplication();

    /** Starts a load and returns the names of the list it posts. */
    static List<String> load(Context context) throws InterruptedException {
        final List<List<CutEffectRes>> posted = new ArrayList<>();
        // observeForever delivers an already-set value at once, so the list is cleared after
        // registering and only this load's post is read.
        Observer<List<CutEffectRes>> observer = posted::add;
        CutoutEffectLibData.getInstance().getLiveData().observeForever(observer);
        posted.clear();
        CutoutEffectLibData.getInstance().getData(context);
        await(() -> !posted.isEmpty());
        CutoutEffectLibData.getInstance().getLiveData().removeObserver(observer);
        List<String> names = new ArrayList<>();
        for (CutEffectRes res : posted.get(0)) {
            names.add(res.getResName());
        }
        return names;
    }

    @Test
    public void theServersEffectsJoinTheBundledOnesByRankAndAreKeptADay() throws Exception {
        List<String> all = List.of("Splash", "Glow", "Stuff", "Oil Painting", "Flash");
        // each parse, the served reply and then the cached one, tells the observers
        int[] told = {0};
        CutoutEffectLibData.getInstance().addObserver((o, arg) -> told[0]++);
        assertEquals(all, load(app));
        assertEquals(24 * 3600 * 1000L, app.getSharedPreferences("net_api_max_age", Context.MODE_PRIVATE)
                .getLong(CutoutEffectLibData.EFFECT_NET_URL + "_max_age", -1));
        rule.server.stop();
        assertEquals(all, load(app));
        CutoutEffectLibData.getInstance().deleteObservers();
        assertEquals(2, told[0]);
    }

    @Test
    public void aCachedReplyChangesTheListOnlyOnTheMainThread() throws Exception {
        load(app);
        // The iterator is taken before a second load. next() succeeds only if that load has not
        // changed the list during the sleep, while the main looper is not being run.
        Iterator<CutEffectRes> shown = CutoutEffectLibData.getInstance().getEffects().iterator();
        CutoutEffectLibData.getInstance().getData(app);
        Thread.sleep(300);
        shown.next();
    }

    @Test
    public void withTheServerDownTheBundledEffectsAreShown() throws Exception {
        rule.server.stop();
        assertEquals(List.of("Flash", "Oil Painting"), load(app));
    }
}
