/*
 * Supplies exactly two pager pages, each a full-size zoom image view with touch locked and
 * fit-to-screen display. While a page exists, its view is kept in a SparseArray under its
 * position, so updateContent can push bitmaps into whichever pages currently exist.
 */
package com.solrotec.melrenex.sketch;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import touch.android.library.imagezoom.ImageViewTouch;
import touch.android.library.imagezoom.ImageViewTouchBase;

public class SketchPagerAdapter extends PagerAdapter {

    private SparseArray<ImageViewTouch> views = new SparseArray<ImageViewTouch>(2);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageViewTouch view = new ImageViewTouch(container.getContext());
        view.setLockTouch(true);
        view.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        // Recorded under its position so updateContent can reach it; destroyItem removes the
        // entry.
        views.put(position, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        views.remove(position);
    }

    public void updateContent(List<Bitmap> bitmaps) {
        if (bitmaps == null) {
            return;
        }

        ImageViewTouch view;
        int position;
        for (int i = 0; i < views.size(); i++) {
            position = views.keyAt(i);
            // The bitmap index equals the page position; positions with no matching bitmap are
            // skipped, so a short list leaves later pages untouched.
            if (position < 0 || position >= bitmaps.size()) {
                continue;
            }
            view = views.get(position);
            if (view != null) {
                view.setImageBitmap(bitmaps.get(position));
            }
        }

    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself.
        return view == object;
    }
}
