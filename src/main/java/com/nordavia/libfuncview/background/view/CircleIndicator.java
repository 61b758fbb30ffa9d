/*
 * Draws dots for the pages of one group of a ViewPager. setGroup_pagerscount gives each group's
 * page count in pager order, and setViewPager adds a listener that redraws on each page change.
 * Each draw maps the current item to its group and to its index in that group, then draws that
 * group's dots centred, with the current one dark.
 */
package com.nordavia.libfuncview.background.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Dots for the pages of the group that the pager's current page belongs to; the current page's
 * dot is filled.
 */
public class CircleIndicator extends View {

    private int[] group_pagerscount = new int[0];
    private ViewPager viewPager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGroup_pagerscount(int[] counts) {
        group_pagerscount = counts;
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    /**
     * {pages of the current group, index of the current page within it}.
     */
    private int[] currentGroupPages() {
        int page = viewPager == null ? 0 : viewPager.getCurrentItem();
        int first = 0;
        for (int count : group_pagerscount) {
            // Groups lie end to end: with counts {3, 2} and item 4, the first group covers items 0
            // to 2, so the second group gives {2, 1}. An item past every group, or no counts at
            // all, gives {0, 0} and no dots.
            if (page < first + count) {
                return new int[]{count, page - first};
            }
            first += count;
        }
        return new int[]{0, 0};
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] pages = currentGroupPages();
        float radius = getHeight() / 4f;
        float gap = radius * 4;
        // Dot centres are one view height apart: height 20, width 200 and 3 dots give radius 5 and
        // centres at 80, 100 and 120.
        float x = (getWidth() - gap * (pages[0] - 1)) / 2f;
        for (int i = 0; i < pages[0]; i++) {
            paint.setColor(i == pages[1] ? 0xff333333 : 0xffbbbbbb);
            canvas.drawCircle(x + i * gap, getHeight() / 2f, radius, paint);
        }
    }
}
