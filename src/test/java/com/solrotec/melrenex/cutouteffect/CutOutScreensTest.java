/*
 * Drives the cut-out effect screens under Robolectric against the rule's local content server: the
 * effect list, the swipeable card screen, its apply button and card rebinding. Apply fetches an
 * effect pack, then opens the gallery. The effect list held by the CutoutEffectLibData singleton
 * is emptied before each test, so each test loads or adds its own effects. The touch helper builds
 * the single-pointer gestures, and the paste tests reuse it.
 */
package com.solrotec.melrenex.cutouteffect;

import static contentserver.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.photoeditor.photoeffect.filter.stickers.R;
import com.photoeditor.photoeffect.filter.stickers.gallery.view.GalleryActivity;
import com.solrotec.melrenex.cutouteffect.cutout.ManualAdjustMaskActivity;
import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;
import com.solrotec.melrenex.cutouteffect.util.net.multi.MultipleTaskUtil;
import com.solrotec.melrenex.effect.EffectLibData;
import com.solrotec.melrenex.effect.WBEffectResType;

import contentserver.ContentServerRule;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CutOutScreensTest {

    @Rule
    public ContentServerRule rule = new ContentServerRule();
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the singleton's own list, so clearing it in setUp empties what every screen reads.
     */
    private final List<CutEffectRes> effects = CutoutEffectLibData.getInstance().getEffects();

    @Before
    public void setUp() {
        effects.clear();
    }

    /**
     * Sends one single-pointer event straight to dispatchTouchEvent, with the current uptime as
     * both down and event time and no meta state.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theListShowsServedAndBundledEffectsAndATapOpensItsCards() throws Exception {
        CutOutEffectListActivity list = Robolectric.buildActivity(CutOutEffectListActivity.class).setup().get();
        final RecyclerView grid = list.findViewById(R.id.cy_content);
        // Five rows are expected, the served effects joined with the bundled ones, and index 4
        // must be Flash.
        await(() -> grid.getAdapter() != null && grid.getChildCount() == 5);
        assertEquals("Flash", effects.get(4).getResName());

        // Tapping row 4's image must start the slide screen with 4 in the list_pos extra.
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.img).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(CutOutEffectSlideActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("list_pos", -1));
    }

    @Test
    public void theTappedEffectTopsTheCardsASwipeBringsTheNextAndApplyFetchesItThenPicksAPhoto() throws Exception {
        rule.server.stop();
        // With the server stopped, the load fills the shared list before the slide screen is
        // built, so its cards bind to that list.
        CutoutEffectLibDataTest.load(app);
        Intent intent = new Intent(app, CutOutEffectSlideActivity.class).putExtra("list_pos", 1);
        CutOutEffectSlideActivity slide = Robolectric.buildActivity(CutOutEffectSlideActivity.class, intent).setup().get();
        TextView name = slide.findViewById(R.id.item_name);
        assertEquals("@ Oil Painting", name.getText().toString());
        RecyclerView cards = slide.findViewById(R.id.ry_content);
        // Four cards are laid out. The third child is scaled to 0.95, and the last child is the
        // top card whose picture is awaited.
        assertEquals(4, cards.getChildCount());
        assertEquals(0.95f, cards.getChildAt(2).getScaleX(), 1e-4);
        final ImageView top = cards.getChildAt(3).findViewById(R.id.slide_pic);
        await(() -> top.getDrawable() instanceof EffectDrawable);

        // Drags right along the vertical middle from x 100 through moves at 120, 180 … 900 (14
        // moves). Two seconds of main-looper time then let the cards settle, and the next effect,
        // Flash, must be on top.
        float y = cards.getHeight() / 2f;
        touch(cards, MotionEvent.ACTION_DOWN, 100, y);
        for (int x = 120; x <= 900; x += 60) {
            touch(cards, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(cards, MotionEvent.ACTION_UP, 900, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("@ Flash", name.getText().toString());

        View overlay = slide.findViewById(R.id.d_show_load);
        // Apply shows the loading overlay at once. When the gallery starts, the overlay is gone
        // and the progress text reads 100 %.
        slide.findViewById(R.id.item_apply).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        final Intent[] gallery = {null};
        // Assigning inside the condition keeps the intent, because getNextStartedActivity removes
        // it from the queue.
        await(() -> (gallery[0] = shadowOf(slide).getNextStartedActivity()) != null);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("Downloaded:100 %", ((TextView) slide.findViewById(R.id.d_show_load_progress)).getText().toString());
        assertEquals(GalleryActivity.class.getName(), gallery[0].getComponent().getClassName());
        // The gallery intent carries the next screen's intent, which names the mask editor and
        // holds the Flash effect as a serializable extra.
        Intent next = gallery[0].getParcelableExtra("next_activity_intent");
        assertEquals(ManualAdjustMaskActivity.class.getName(), next.getComponent().getClassName());
        CutEffectRes flash = (CutEffectRes) next.getSerializableExtra("effect_res");
        assertEquals("Flash", flash.getResName());
        assertTrue(flash.isContentExits(slide));
        // The stored Flash.zip in the cuteffect folder must be as long as the bundled asset zip.
        assertEquals("the whole zip is kept", app.getAssets().open("cut/Flash/data.zip").available(),
                new File(EffectLibData.DIR + app.getPackageName() + "/cuteffect/Flash.zip").length());
    }

    @Test
    public void aCardReboundBeforeItsPictureLoadsKeepsItsNewPicture() throws Exception {
        rule.server.stop();
        CutoutEffectLibDataTest.load(app);
        CutOutEffectSlideActivity slide = Robolectric.buildActivity(CutOutEffectSlideActivity.class,
                new Intent(app, CutOutEffectSlideActivity.class)).setup().get();
        RecyclerView cards = slide.findViewById(R.id.ry_content);
        final ImageView pic = cards.getChildAt(0).findViewById(R.id.slide_pic);
        await(() -> pic.getDrawable() != null);
        CutOutSlideAdapter.MyViewHolder card = (CutOutSlideAdapter.MyViewHolder) cards.getChildViewHolder(cards.getChildAt(0));
        CutEffectRes shown = card.item, other = new CutEffectRes();
        other.setRawimg("file:///android_asset/bg/pattern_dots.png");
        card.setData(other, null, 0);
        card.setData(shown, null, 0);
        Drawable now = pic.getDrawable();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(now, pic.getDrawable());
    }

    @Test
    public void aFetchLeftWithBackOpensNoGalleryWhenItEnds() throws Exception {
        rule.server.stop();
        CutoutEffectLibDataTest.load(app);
        final CutOutEffectSlideActivity slide = Robolectric.buildActivity(CutOutEffectSlideActivity.class,
                new Intent(app, CutOutEffectSlideActivity.class)).setup().get();
        slide.findViewById(R.id.item_apply).performClick();
        slide.findViewById(R.id.ivBack).performClick();
        final CutEffectRes oil = effects.get(0);
        await(() -> oil.isContentExits(slide) && !MultipleTaskUtil.getInstance().isTaskDownloading(oil.getZipUrl()));
        assertNull(shadowOf(slide).getNextStartedActivity());
    }

    @Test
    public void aPackTheServerLacksEndsTheDownloadWithoutOpeningTheGallery() throws Exception {
        CutEffectRes missing = new CutEffectRes();
        missing.setResName("Gone");
        missing.setUniqueId("m999");
        missing.setResType(WBEffectResType.ONLINE);
        missing.setZipUrl(rule.url("/zip/none.zip"));
        effects.add(missing);
        CutOutEffectSlideActivity slide = Robolectric.buildActivity(CutOutEffectSlideActivity.class,
                new Intent(app, CutOutEffectSlideActivity.class)).setup().get();
        final View overlay = slide.findViewById(R.id.d_show_load);
        slide.findViewById(R.id.item_apply).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        await(() -> overlay.getVisibility() == View.GONE);
        assertNull(shadowOf(slide).getNextStartedActivity());
        assertFalse(missing.isContentExits(slide));
    }
}
