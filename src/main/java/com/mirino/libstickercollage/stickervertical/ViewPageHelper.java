/*
 * Wraps a ViewPager so callers can set its page, with or without the scroll animation, through
 * this holder.
 */
package com.mirino.libstickercollage.stickervertical;

import androidx.viewpager.widget.ViewPager;

/**
 * Moves a ViewPager to a page.
 */
public class ViewPageHelper {
    private final ViewPager viewPager;

    public ViewPageHelper(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }
}
