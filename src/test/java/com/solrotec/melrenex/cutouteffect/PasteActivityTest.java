/*
 * Tests the paste screen that puts the cut-out person onto a fetched effect. It covers which view
 * an effect builds, moving, pinching and turning the body, saving and sharing, the mosaic style,
 * and switching effects from the bottom list. Helpers fetch a pack through CutEffectRes.save and
 * open PasteActivity with a 40 by 40 cut-out and a fixed person box. Others build two-pointer
 * events and read, by reflection, the body matrix or the matrices bitmaps are drawn with. The mask
 * editor tests reuse fingers.
 */
package com.solrotec.melrenex.cutouteffect;

import static contentserver.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.snappic.view.SplashShapeView;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.solrotec.melrenex.ShareActivity;
import com.solrotec.melrenex.cutouteffect.backfore.BackForeWithFilterView;
import com.solrotec.melrenex.cutouteffect.cutout.CutoutPicRect;
import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;
import com.solrotec.melrenex.cutouteffect.stuffBody.StuffBodyView;
import com.solrotec.melrenex.cutouteffect.util.net.multi.MultipleTaskUtil;

import contentserver.ContentServerRule;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PasteActivityTest {

    @Rule
    public ContentServerRule rule = new ContentServerRule();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<CutEffectRes> effects = CutoutEffectLibData.getInstance().getEffects();

    @Before
    public void setUp() {
        effects.clear();
    }

    /** Fetches the effect's pack; true once it is there, false on error(). */
    private boolean fetch(CutEffectRes effect) throws InterruptedException {
        // Boolean rather than boolean, so null means no callback yet. Progress reports are
        // ignored.
        final Boolean[] down = {null};
        effect.save(app, new CutEffectRes.StoreCallback() {
            public void down() {
                down[0] = true;
            }

            public void error() {
                down[0] = false;
            }

            public void progress(long finished, long total) {
            }
        });
        await(() -> down[0] != null);
        return down[0];
    }

    private static PasteActivity paste(CutEffectRes effect) {
        // The cut-out reaches the screen through the static CutOutWrap.cutout, not the intent, so
        // it is set before the activity is built.
        CutOutWrap.cutout = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasteActivity.class)
                .putExtra("effect_res", effect).putExtra("person_rect", new CutoutPicRect(5, 5, 24, 24));
        return Robolectric.buildActivity(PasteActivity.class, intent).setup().get();
    }

    /**
     * Builds a two-pointer event with pointer 0 fixed at (100, 100) and pointer 1, id 1, at (x1,
     * y1). The action may carry a pointer index shifted by ACTION_POINTER_INDEX_SHIFT, and down
     * and event times are 0.
     */
    public static MotionEvent fingers(int action, float x1, float y1) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = at[0].y = 100;
        at[1].x = x1;
        at[1].y = y1;
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Where the body's matrix puts its origin, and its unit x step. */
    private static float[] body(View view) {
        // Maps (0, 0) and (1, 0). The first gives the origin, and the difference gives the unit x
        // vector, whose components carry both scale and rotation.
        float[] points = {0, 0, 1, 0};
        ((Matrix) ReflectionHelpers.getField(view, "mMaskMatrix")).mapPoints(points);
        return new float[]{points[0], points[1], points[2] - points[0], points[3] - points[1]};
    }

    @Test
    public void withoutAnEffectThePasteScreenCloses() {
        CutOutWrap.cutout = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // With no effect_res extra, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(PasteActivity.class, new Intent(app, PasteActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void pasteBuildsTheConfiguredViewMovesScalesAndTurnsTheBodyAndSavesThenShares() throws Exception {
        rule.server.stop();
        CutoutEffectLibDataTest.load(app);
        assertTrue(fetch(effects.get(0)));
        PasteActivity paste = paste(effects.get(0));
        View view = ((FrameLayout) paste.findViewById(R.id.mainView_container)).getChildAt(0);
        assertTrue(view instanceof PasteView);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));

        float[] start = body(view);
        CutOutScreensTest.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        CutOutScreensTest.touch(view, MotionEvent.ACTION_MOVE, 150, 120);
        CutOutScreensTest.touch(view, MotionEvent.ACTION_UP, 150, 120);
        float[] moved = body(view);
        // A one-finger drag of (+50, +20) must shift the mapped origin by exactly that.
        assertEquals(start[0] + 50, moved[0], 1e-3);
        assertEquals(start[1] + 20, moved[1], 1e-3);
        // a second finger 100px right of the first goes to 200px below it: twice the size, a quarter turn
        CutOutScreensTest.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 100, 300));
        float[] turned = body(view);
        // The finger vector goes from (100, 0) to (0, 200): twice as long and turned 90 degrees.
        // So a unit x vector (a, b) becomes (-2b, 2a).
        assertEquals(-2 * moved[3], turned[2], 1e-3);
        assertEquals(2 * moved[2], turned[3], 1e-3);

        // OK saves the picture. The share screen then gets width 1080, the path of a non-empty
        // file in the public DCIM folder, and that file's file URI.
        paste.findViewById(R.id.top_ok_container).performClick();
        final Intent[] share = {null};
        await(() -> (share[0] = shadowOf(paste).getNextStartedActivity()) != null);
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        assertEquals(1080, share[0].getIntExtra("shareBmpWidth", 0));
        File saved = new File(share[0].getStringExtra("keyShareBmpPath"));
        assertTrue(saved.length() > 0);
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), saved.getParentFile());
        assertEquals(Uri.fromFile(saved).toString(), share[0].getStringExtra("keyShareBmp"));
    }

    /** The matrix each bitmap is drawn with, as the view draws itself. */
    private static Map<Bitmap, Matrix> drawn(PasteView view) {
        final Map<Bitmap, Matrix> drawn = new HashMap<>();
        // The Canvas subclass records each bitmap with its matrix instead of drawing it. A later
        // draw of the same bitmap replaces the entry.
        view.drawView(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                drawn.put(bitmap, matrix);
            }
        });
        return drawn;
    }

    @Test
    public void mosaicPlacesBodyAndShapeAsGreyDoesAndShapeZeroIsFilledAfterTouchMode() throws Exception {
        rule.server.stop();
        CutoutEffectLibDataTest.load(app);
        assertTrue(fetch(effects.get(0)));
        final PasteView view = (PasteView) ((FrameLayout) paste(effects.get(0)).findViewById(R.id.mainView_container)).getChildAt(0);
        Map<Bitmap, Matrix> grey = drawn(view);
        view.setStyleMode(PasteView.StyleMode.MOSAIC);
        // The mosaic style fills filterBitmap only later, so the test waits for it before drawing
        // again.
        await(() -> ReflectionHelpers.getField(view, "filterBitmap") != null);
        Map<Bitmap, Matrix> mosaic = drawn(view);
        Bitmap mask = ReflectionHelpers.getField(view, "mSplashMask");
        // Body and splash mask must be drawn with the very same matrix objects in both styles.
        assertSame(grey.get(CutOutWrap.cutout), mosaic.get(CutOutWrap.cutout));
        assertSame(grey.get(mask), mosaic.get(mask));

        // Switching to touch mode, back to shape, then loading shape 0 must leave the paint
        // filling.
        view.setSplashType(SplashShapeView.SplashType.touch);
        view.setSplashType(SplashShapeView.SplashType.shape);
        view.loadSplashShape(0);
        assertEquals(Paint.Style.FILL, ((Paint) ReflectionHelpers.getField(view, "mPaint")).getStyle());
    }

    @Test
    public void aNewBodyIsFittedAfreshAndStuffBodyZoomsWhenAFingerComesBack() {
        StuffBodyView view = new StuffBodyView(app);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888));
        // Each effect view gets a 40 by 40 body and then a 100 by 50 one, each followed by a draw.
        // The new body's middle, (50, 25), must land on x 100, half the 200px width.
        for (View effect : new View[]{new BackForeWithFilterView(app), view}) {
            effect.layout(0, 0, 200, 400);
            ((IEffect) effect).setBody(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), null);
            effect.draw(canvas);
            ((IEffect) effect).setBody(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), null);
            effect.draw(canvas);
            // both put the body's middle on the view's middle line
            float[] middle = {50, 25};
            ((Matrix) ReflectionHelpers.getField(effect, "transform")).mapPoints(middle);
            assertEquals(100, middle[0], 1e-3);
        }
        float[] at = new float[9];
        ((Matrix) ReflectionHelpers.getField(view, "transform")).getValues(at);
        // The 100px-wide body is fitted at scale 2 in the 200 by 400 view.
        assertEquals(2, at[Matrix.MSCALE_X], 1e-4);

        // the first finger lifts and a new one takes its index 0; spreading them doubles the size
        CutOutScreensTest.touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP, 200, 100));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN, 200, 100));
        view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 300, 100));
        ((Matrix) ReflectionHelpers.getField(view, "transform")).getValues(at);
        // The fingers go from 100px to 200px apart, so the scale goes from 2 to 4.
        assertEquals(4, at[Matrix.MSCALE_X], 1e-4);
    }

    @Test
    public void pastesListFetchesAnEffectOnTheFirstTapAndSwitchesToItsViewOnTheNext() throws Exception {
        // Loaded with the server up. The effect at index 2 is fetched and opened first, and it
        // builds a StuffBodyView.
        CutoutEffectLibDataTest.load(app);
        final CutEffectRes oil = effects.get(3);
        assertTrue(fetch(effects.get(2)));
        final PasteActivity paste = paste(effects.get(2));
        FrameLayout container = paste.findViewById(R.id.mainView_container);
        assertTrue(container.getChildAt(0) instanceof StuffBodyView);

        RecyclerView list = paste.findViewById(R.id.content_list);
        // The first tap on row 3 only downloads its pack and keeps the current view. The second
        // tap, once the pack is stored, adds a BackForeWithFilterView as the container's last
        // child.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img).performClick();
        await(() -> oil.isContentExits(paste) && !MultipleTaskUtil.getInstance().isTaskDownloading(oil.getZipUrl()));
        assertTrue(container.getChildAt(0) instanceof StuffBodyView);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.img).performClick();
        assertTrue(container.getChildAt(container.getChildCount() - 1) instanceof BackForeWithFilterView);
    }
}
