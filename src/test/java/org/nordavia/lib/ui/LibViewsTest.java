/*
 * Exercises several library views in a Robolectric activity with fixed sizes. A horizontal list is
 * checked for item layout, tap positions, scrolling, view reuse and adapter changes. A circle
 * indicator must follow its pager both ways. Sketch pager pages must fit each bitmap and leave
 * touches to the pager. A double-exposure view must mask its image and redraw it at output scale.
 * RecordingCanvas records circle colours, bitmap calls with their matrix and Porter-Duff mode, and
 * layer bounds instead of drawing them, so the checks can read draw order and paint state. show()
 * and tap() run the main looper so that layout and posted click handling finish before each
 * assertion.
 */
package org.nordavia.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solrotec.melrenex.DoubleExView;
import com.solrotec.melrenex.sketch.SketchPagerAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nordavia.viewpagerindicator.DMCirclePageIndicator;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import touch.android.library.imagezoom.ImageViewTouch;

@RunWith(RobolectricTestRunner.class)
public class LibViewsTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /** Records the circles and bitmaps drawn on it, with the paint state of each call. */
    static class RecordingCanvas extends Canvas {
        /**
         * One entry per drawCircle call, in call order, holding only the paint colour.
         */
        final List<Integer> circleColors = new ArrayList<>();
        /**
         * Each entry is the bitmap, a copy of its matrix, and the paint's Porter-Duff mode or
         * null.
         */
        final List<Object[]> bitmaps = new ArrayList<>();
        /**
         * Right and bottom of each saveLayer call, enough to see how large a layer was.
         */
        final List<float[]> layers = new ArrayList<>();

        /**
         * Backed by a real bitmap of the given size so the Canvas is usable for save and restore.
         */
        RecordingCanvas(int w, int h) {
            super(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // Records the colour without drawing, so later checks compare colours only.
            circleColors.add(paint.getColor());
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            Object mode = paint.getXfermode() == null ? null : mode(paint.getXfermode());
            // The matrix is copied because the view may reuse and change its own after the call.
            bitmaps.add(new Object[] {bitmap, new Matrix(matrix), mode});
        }

        @Override
        public int saveLayer(float left, float top, float right, float bottom, Paint paint, int flags) {
            layers.add(new float[] {right, bottom});
            // Calls plain save in place of a layer so the view's later restore calls stay
            // balanced.
            return super.save();
        }
    }

    static Object mode(Object xfermode) {
        // Reads the private porterDuffMode field so two xfermodes can be compared by mode with
        // equals.
        return ReflectionHelpers.getField(xfermode, "porterDuffMode");
    }

    /**
     * The expected mode, read the same way as the recorded ones.
     */
    private static final Object SRC_IN = mode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

    private void show(View view, int w, int h) {
        FrameLayout root = new FrameLayout(activity);
        // Fixes the view's size in pixels so the layout numbers in the checks are exact.
        root.addView(view, new FrameLayout.LayoutParams(w, h));
        activity.setContentView(root);
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, then 500 ms of idle time, so any posted click
        // has run before the caller checks.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    @Test
    public void horizontalListLaysItemsSideBySideClicksAndScrolls() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            items.add("item" + i);
        }
        // Counts views created rather than reused, to show the list recycles its children.
        int[] made = {0};
        BaseAdapter adapter = new BaseAdapter() {
            public int getCount() { return items.size(); }
            public Object getItem(int p) { return items.get(p); }
            public long getItemId(int p) { return p; }
            public View getView(int p, View convert, ViewGroup parent) {
                TextView tv = (TextView) convert;
                if (tv == null) {
                    made[0]++;
                    tv = new TextView(parent.getContext());
                    tv.setLayoutParams(new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                tv.setText(items.get(p));
                return tv;
            }
        };
        DMHorizontalListView list = new DMHorizontalListView(activity, null);
        list.setAdapter(adapter);
        List<Integer> clicked = new ArrayList<>();
        list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        show(list, 120, 40);

        // A 120 px list with 50 px items holds items 0 to 2, the third cut off at the right edge.
        assertEquals(3, list.getChildCount());
        assertEquals(50, list.getChildAt(1).getLeft());
        // MATCH_PARENT height stretches each item to the list's 40 px.
        assertEquals(40, list.getChildAt(2).getHeight());
        // x = 75 falls in 50..100, so position 1 is clicked.
        tap(list, 75, 20);
        assertEquals(Arrays.asList(1), clicked);

        list.scrollTo(225);
        idle(1000);
        assertEquals("item4", ((TextView) list.getChildAt(0)).getText().toString());
        // Scrolled 225 px: item 4 starts at 200, so it sits at 200 − 225 = −25.
        assertEquals(-25, list.getChildAt(0).getLeft());
        // x = 30 is 30 + 225 = 255 in list terms, inside item 5 (250..300).
        tap(list, 30, 20);
        assertEquals(Arrays.asList(1, 5), clicked);

        list.scrollTo(10000);
        idle(1000);
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals("item9", ((TextView) last).getText().toString());
        // 10000 is past the end, so the scroll stops when the last of the 500 px of items ends
        // flush with the 120 px edge.
        assertEquals(120, last.getRight());
        // Only four item views were ever made; every later position reused one of them.
        assertEquals(4, made[0]);

        items.set(9, "changed");
        // The change must rebind the visible item in place after the looper runs.
        adapter.notifyDataSetChanged();
        idle(0);
        assertEquals("changed", ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString());
        items.subList(2, 10).clear();
        adapter.notifyDataSetChanged();
        idle(0);
        // With two items left the list goes back to its start, showing both from left 0.
        assertEquals(2, list.getChildCount());
        assertEquals(0, list.getChildAt(0).getLeft());
    }

    @Test
    public void circleIndicatorFollowsThePager() {
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View v, Object o) { return v == o; }
            // Plain empty pages, three in all, so the indicator has three dots to draw.
            public Object instantiateItem(ViewGroup c, int p) { View v = new View(activity); c.addView(v); return v; }
            public void destroyItem(ViewGroup c, int p, Object o) { c.removeView((View) o); }
        });
        DMCirclePageIndicator indicator = new DMCirclePageIndicator(activity, null);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(200, 100));
        root.addView(indicator, new LinearLayout.LayoutParams(200, 20));
        activity.setContentView(root);
        // Attached after both views are in the layout, so the indicator reads the pager's page
        // count and current page.
        indicator.setViewPager(pager);
        idle(0);

        pager.setCurrentItem(2);
        RecordingCanvas canvas = new RecordingCanvas(200, 20);
        indicator.draw(canvas);
        // One circle per page. The current page's circle differs in colour from the others, which
        // match each other.
        assertEquals(3, canvas.circleColors.size());
        int current = canvas.circleColors.get(2);
        assertEquals(canvas.circleColors.get(0), canvas.circleColors.get(1));
        assertFalse(current == canvas.circleColors.get(0));

        // Setting the page on the indicator moves the pager too, and the current colour follows to
        // index 1.
        indicator.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        canvas = new RecordingCanvas(200, 20);
        indicator.draw(canvas);
        assertEquals(current, (int) canvas.circleColors.get(1));
    }

    @Test
    public void sketchPagesShowEachBitmapFittedAndLeaveTouchesToThePager() {
        ViewPager pager = new ViewPager(activity);
        SketchPagerAdapter adapter = new SketchPagerAdapter();
        pager.setAdapter(adapter);
        // A 200 by 300 page area for the fit checks below.
        show(pager, 200, 300);
        Bitmap first = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        Bitmap second = Bitmap.createBitmap(50, 60, Bitmap.Config.ARGB_8888);
        adapter.updateContent(Arrays.asList(first, second));
        idle(0);

        ImageViewTouch page = (ImageViewTouch) pager.getChildAt(0);
        assertEquals(400, page.getDrawable().getIntrinsicWidth());
        assertEquals(60, ((ImageViewTouch) pager.getChildAt(1)).getDrawable().getIntrinsicHeight());
        // The 400 by 100 bitmap is scaled by 0.5 to fit the 200 px width, giving 200 by 50.
        assertEquals(200f, page.getBitmapRect().width(), 0.5f);
        assertEquals(50f, page.getBitmapRect().height(), 0.5f);
        long t = SystemClock.uptimeMillis();
        // A false from onTouchEvent lets the pager keep handling touches on the page.
        assertFalse(page.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        pager.setAdapter(null); // the pager lets go of both pages
        assertEquals(0, pager.getChildCount());
    }

    @Test
    public void doubleExposureMasksTheImageAndRedrawsItAtOutputScale() {
        DoubleExView view = new DoubleExView(activity);
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        Bitmap mask = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        view.setImageBitmap(image, 1f, 0.5f);
        view.setSplashMask(mask);
        show(view, 100, 50);

        // the image, then the mask and the image through it
        RecordingCanvas screen = new RecordingCanvas(100, 50);
        view.draw(screen);
        // The layer spans the whole 100 by 50 view.
        assertEquals(100f, screen.layers.get(0)[0], 0f);
        assertEquals(50f, screen.layers.get(0)[1], 0f);
        assertEquals(3, screen.bitmaps.size());
        // The first image draw has no xfermode, while the third draws through SRC_IN.
        assertNull(screen.bitmaps.get(0)[2]);
        assertSame(mask, screen.bitmaps.get(1)[0]);
        assertEquals(SRC_IN, screen.bitmaps.get(2)[2]);

        RecordingCanvas output = new RecordingCanvas(300, 150);
        // drawImage targets a larger 300 by 150 canvas; the third bitmap's matrix must carry an x
        // scale of 1.5 and still use SRC_IN.
        view.drawImage(output);
        float[] values = new float[9];
        ((Matrix) output.bitmaps.get(2)[1]).getValues(values);
        assertEquals(1.5f, values[Matrix.MSCALE_X], 0.001f);
        assertEquals(SRC_IN, output.bitmaps.get(2)[2]);
        assertSame(mask, output.bitmaps.get(1)[0]);
    }
}
