/*
 * Shows a row of small bar markers, one per page, and marks one of them as selected. init inflates
 * the layout into this frame and keeps its container. setViewCount rebuilds the bars and
 * setSelected moves the mark, so setSelected needs setViewCount to have run first with a count
 * above the position.
 */
package com.mirino.libstickercollage.stickervertical.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mirino.libstickercollage.R;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class HomeTopViewPagerIndicator extends FrameLayout {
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

    /**
     * Old bars are cleared first, so calling this again replaces the row rather than adding to it.
     * A count of 0 leaves the row empty with nothing selected.
     */
    public void setViewCount(int count) {
        mIndicatorContainer.removeAllViews();
        for (int i = 0; i < count; i++) {
            View v = new View(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DMScreenInfoUtil.dip2px(getContext(),6), DMScreenInfoUtil.dip2px(getContext(),2));
            params.leftMargin = DMScreenInfoUtil.dip2px(getContext(),5);
            params.rightMargin = DMScreenInfoUtil.dip2px(getContext(),5);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            v.setBackgroundResource(R.drawable.bg_indicator);
            mIndicatorContainer.addView(v, params);
            // This runs after each addition, so bar 0 is the selected one once the loop ends.
            setSelected(0);
        }
    }

    /**
     * Every bar is deselected and then one is selected. getChildAt returns null outside
     * 0..count-1, so such a position throws NullPointerException.
     */
    public void setSelected(int position) {
        for (int i = 0; i < mIndicatorContainer.getChildCount(); i++) {
            mIndicatorContainer.getChildAt(i).setSelected(false);
        }
        mIndicatorContainer.getChildAt(position).setSelected(true);
    }
}
