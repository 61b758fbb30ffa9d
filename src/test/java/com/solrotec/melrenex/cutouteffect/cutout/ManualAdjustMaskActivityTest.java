/*
 * Tests the manual mask editor. On SplashView, a pinch zoom must survive a finger lifting and
 * coming back. On the activity, it checks brush and eraser strokes, undo and redo, the empty-mask
 * warning, and the hand-off of the cut-out to the paste screen. stroke draws a frame after each
 * move, and modes reads each recorded path's mode so the history compares as a string.
 */
package com.solrotec.melrenex.cutouteffect.cutout;

import static contentserver.ContentServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.photoeditor.photoeffect.filter.stickers.R;
import com.solrotec.melrenex.MediaImages;
import com.solrotec.melrenex.cutouteffect.CutOutWrap;
import com.solrotec.melrenex.cutouteffect.PasteActivity;
import com.solrotec.melrenex.cutouteffect.PasteActivityTest;
import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManualAdjustMaskActivityTest {

    /**
     * Goes down at (x0, 50), moves every 10px along y 60 up to x1, then lifts at (x1, 60). Every
     * event shares one timestamp.
     */
    private static void stroke(SplashView view, float x0, float x1) {
        // each move is followed by a frame, as on screen
        Canvas frame = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, 50, 0));
        for (float x = x0; x <= x1; x += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 60, 0));
            view.draw(frame);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x1, 60, 0));
    }

    private static int[] modes(SplashView view) {
        int[] modes = new int[view.allPathList.size()];
        for (int i = 0; i < modes.length; i++) {
            modes[i] = view.allPathList.get(i).getPathMode();
        }
        return modes;
    }

    @Test
    public void aFingerPutDownAgainKeepsThePinchedZoom() {
        SplashView splash = new SplashView(RuntimeEnvironment.getApplication());
        splash.layout(0, 0, 300, 300);
        long now = SystemClock.uptimeMillis();
        splash.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        splash.dispatchTouchEvent(PasteActivityTest.fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 100));
        splash.dispatchTouchEvent(PasteActivityTest.fingers(MotionEvent.ACTION_MOVE, 200, 100));
        // The second pointer starts 100px from the first and ends 150px away, so the combined
        // scale reaches 1.5.
        splash.dispatchTouchEvent(PasteActivityTest.fingers(MotionEvent.ACTION_MOVE, 250, 100));
        assertEquals(1.5f, splash.matrixScale + splash.accrualScale, 1e-4);
        // Lifting the second pointer and putting it down at the same spot must leave the combined
        // scale at 1.5.
        splash.dispatchTouchEvent(PasteActivityTest.fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 100));
        splash.dispatchTouchEvent(PasteActivityTest.fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 250, 100));
        assertEquals(1.5f, splash.matrixScale + splash.accrualScale, 1e-4);
    }

    @Test
    public void theBrushAddsTheEraserTakesAwayUndoRedoAndDoneHandsTheCutOutToPaste() throws Exception {
        // The installed 40 by 40 opaque red image's URI becomes the activity's data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManualAdjustMaskActivity.class)
                .setData(MediaImages.install(40, 40, 0xffff0000).get(0));
        CutEffectRes effect = new CutEffectRes();
        effect.setResName("Flash");
        intent.putExtra("effect_res", effect);
        ManualAdjustMaskActivity mask = Robolectric.buildActivity(ManualAdjustMaskActivity.class, intent).setup().get();
        final SplashView splash = mask.findViewById(R.id.splashView);
        // The source bitmap is only set after setup, so the test waits for it before pressing
        // buttons.
        await(() -> splash.srcBitmap != null);

        // Done with nothing painted shows a toast and starts nothing.
        mask.findViewById(R.id.mask_done).performClick();
        assertEquals("Paint the person first", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mask).getNextStartedActivity());

        stroke(splash, 20, 100);
        mask.findViewById(R.id.mask_erase).performClick();
        stroke(splash, 40, 80);
        // Mode 1 for the brush stroke, 2 for the eraser stroke, in drawing order.
        assertEquals("[1, 2]", Arrays.toString(modes(splash)));
        // painted into the mask plainly, erased with CLEAR
        ShadowCanvas onMask = shadowOf(splash.resultCanvas);
        assertNull(onMask.getDrawnPathPaint(0).getXfermode());
        assertNotNull(onMask.getDrawnPathPaint(onMask.getPathPaintHistoryCount() - 1).getXfermode());
        // Undo drops the last path and redo restores it.
        mask.findViewById(R.id.mask_undo).performClick();
        assertEquals("[1]", Arrays.toString(modes(splash)));
        mask.findViewById(R.id.mask_redo).performClick();
        assertEquals("[1, 2]", Arrays.toString(modes(splash)));

        // what the strokes painted into the mask (this graphics mode draws no pixels)
        int[] kept = new int[100];
        Arrays.fill(kept, 0xffffffff);
        // Fills the 10 by 10 square from (10, 10) to (19, 19) of the result bitmap with opaque
        // white, using stride 10.
        splash.getResultBitmap().setPixels(kept, 0, 10, 10, 10, 10, 10);
        mask.findViewById(R.id.mask_done).performClick();

        // Paste receives the effect and a person box of 5, 5 to 24, 24. The cut-out stays red at
        // (15, 15) and has zero alpha at (30, 30).
        Intent paste = shadowOf(mask).getNextStartedActivity();
        assertEquals(PasteActivity.class.getName(), paste.getComponent().getClassName());
        assertEquals("Flash", ((CutEffectRes) paste.getSerializableExtra("effect_res")).getResName());
        CutoutPicRect box = (CutoutPicRect) paste.getSerializableExtra("person_rect");
        assertEquals("5.0 5.0 24.0 24.0", box.getLeft() + " " + box.getTop() + " " + box.getRight() + " " + box.getBottom());
        assertEquals(0xffff0000, CutOutWrap.cutout.getPixel(15, 15));
        assertEquals(0, CutOutWrap.cutout.getPixel(30, 30) >>> 24);
    }
}
