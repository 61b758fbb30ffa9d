/*
 * Shows a row of small dot views, one per page, and marks one of them as selected. setViewCount
 * rebuilds the dots inside a container that is inflated from a layout during construction.
 * setSelected clears the selected state of every dot before setting it on one, so the background
 * drawable can draw selected and unselected dots differently.
 */
package com.solrotec.melrenex.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import meltavik.best.libcamera.R;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class HomeTopViewPagerIndicator extends FrameLayout {

    /**
     * Holds the dots; init finds it in the inflated layout, so it is set before any public method
     * can run.
     */
    private ViewGroup mIndicatorContainer;

    public HomeTopViewPagerIndicator(Context context) {
        super(context);
        init();
    }

    public HomeTopViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.indicator_home_top_viewpager, this, true);
        mIndicatorContainer = findViewById(R.id.indicator_container);
    }

    public void setViewCount(int count) {
        mIndicatorContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            View view = new View(getContext());
            // Width and height are 15 raw pixels, while the side margins go through dip2px with
            // 5f.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.leftMargin = DMScreenInfoUtil.dip2px(getContext(), 5f);
            params.rightMargin = DMScreenInfoUtil.dip2px(getContext(), 5f);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            view.setBackgroundResource(com.photoeditor.photoeffect.filter.stickers.R.drawable.hometop_indicator_bg);
            mIndicatorContainer.addView(view, params);
            // Runs after each dot is added, which leaves the first dot selected; with a count of 0
            // no dot is made and nothing is selected.
            setSelected(0);
        }
    }

    public void setSelected(int position) {
        for (int i=0;i<mIndicatorContainer.getChildCount();i++){
            mIndicatorContainer.getChildAt(i).setSelected(false);
        }
        // position must be from 0 to getChildCount() - 1, because getChildAt returns null outside
        // that range and this call then throws.
        mIndicatorContainer.getChildAt(position).setSelected(true);
    }

}
