/*
 * Shows a two-tab header whose tabs switch a ViewPager between pages 0 and 1, with an indicator
 * view that slides beneath them as the pager scrolls. setUpWithPager registers one
 * SimpleOnPageChangeListener. Its onPageScrolled moves the indicator through scrollIndicator, and
 * its onPageSelected marks the tab through selectTab, snapping the indicator only when the change
 * did not come from a drag. Indicator moves are posted to the view's message queue rather than run
 * inside the callback.
 */
package com.solrotec.melrenex.sketch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.photoeditor.photoeffect.filter.stickers.R;

import java.lang.ref.WeakReference;

public class SketchIndicator extends FrameLayout {
    private LinearLayout tabContainer;
    private TextView tabOne;
    private TextView tabTwo;
    /**
     * Bar under the tabs; only scrollIndicator sets its x.
     */
    private View indicator;

    /**
     * Bound pager, or null; tab clicks do nothing while it is null.
     */
    private ViewPager viewPager;
    private SimpleOnPageChangeListener pageChangeListener;

    public SketchIndicator(Context context) {
        super(context);
        init(context);
    }

    public SketchIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SketchIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this frame. Tab clicks only move the pager, and the registered
     * listener then updates selection and indicator.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_sketch_indicator, this, true);
        tabContainer = findViewById(R.id.tab_container);

        tabOne = findViewById(R.id.tab_one);
        tabTwo = findViewById(R.id.tab_two);
        indicator = findViewById(R.id.sketch_indicator);

        tabOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        tabTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
    }

    /**
     * Unhooks the listener from any previous pager so the old pager stops driving this view. One
     * listener is reused and reset to idle, then tab 0 is selected and the indicator snapped to
     * it. Passing null detaches the pager but leaves the listener unregistered.
     */
    public void setUpWithPager(ViewPager viewPager) {
        if (this.viewPager != null && pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
        }

        if (viewPager != null) {
            this.viewPager = viewPager;
            if (this.pageChangeListener == null) {
                this.pageChangeListener = new SimpleOnPageChangeListener(this);
            }

            this.pageChangeListener.reset();
            viewPager.addOnPageChangeListener(this.pageChangeListener);

            selectTab(0, true);
        } else {
            this.viewPager = null;
        }
    }

    /**
     * Clears selection on every tab, then selects the child at position if it exists. With
     * animate, the indicator is moved to that tab in a posted runnable.
     */
    private void selectTab(final int position, boolean animate) {
        if(tabContainer != null) {
            final View tab = tabContainer.getChildAt(position);
            resetSelect(tabContainer);
            if(tab != null) {
                tab.setSelected(true);
            }
        }

        if(animate) {
            post(new Runnable() {
                @Override
                public void run() {
                    scrollIndicator(position, 0.0f);
                }
            });
        }
    }

    private void resetSelect(LinearLayout mGroup) {
        if(mGroup != null) {
            for(int i = 0; i < mGroup.getChildCount(); i++) {
                mGroup.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * Centres the indicator under the tab at position, then shifts it by positionOffset times the
     * gap between this tab's and the next tab's left edges. With tab 0 spanning 0 to 200,
     * indicator width 40 and the next tab at 200, x is 80 at offset 0 and 180 at offset 0.5. The
     * last tab has no next tab, so it is only centred.
     */
    private void scrollIndicator(int position, float positionOffset) {
        View mTab = tabContainer.getChildAt(position);
        if(mTab != null) {
            int mOffset = (mTab.getLeft() + mTab.getRight()) / 2 - indicator.getWidth() / 2;
            View nextTab = tabContainer.getChildAt(position + 1);
            if(nextTab != null) {
                mOffset = (int) (mOffset + (nextTab.getLeft() - mTab.getLeft()) * positionOffset);
            }

            indicator.setX(mOffset);
        }
    }

    /**
     * A {@link ViewPager.OnPageChangeListener} class which contains the
     * necessary calls back to the provided {@link SketchIndicator} so that
     * the tab position is kept in sync.
     *
     * <p>This class stores the provided SketchIndicator weakly, so it does not
     * keep the indicator alive while registered on a {@link ViewPager}.
     */
    public static class SimpleOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final WeakReference<SketchIndicator> mSketchtRef;
        private int mPreviousScrollState;
        private int mScrollState;

        public SimpleOnPageChangeListener(SketchIndicator SketchtRef) {
            mSketchtRef = new WeakReference<SketchIndicator>(SketchtRef);
        }

        /**
         * Posts the move so it runs from the indicator's message queue.
         */
        @Override
        public void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
            final SketchIndicator indicator = mSketchtRef.get();
            if (indicator != null) {
                indicator.post(new Runnable() {
                    @Override
                    public void run() {
                        indicator.scrollIndicator(position, positionOffset);
                    }
                });
            }
        }

        /**
         * Snaps the indicator only when the pager is idle, or settling straight from idle, as
         * after setCurrentItem from a tab click. During a drag the state is dragging or settling
         * after dragging, and onPageScrolled is already moving it.
         */
        @Override
        public void onPageSelected(final int position) {
            final SketchIndicator indicator = mSketchtRef.get();
            if (indicator != null) {
                indicator.selectTab(position, mScrollState == ViewPager.SCROLL_STATE_IDLE
                        || (mScrollState == ViewPager.SCROLL_STATE_SETTLING
                        && mPreviousScrollState == ViewPager.SCROLL_STATE_IDLE));
            }
        }

        /**
         * Keeps the last two states for the test in onPageSelected.
         */
        @Override
        public void onPageScrollStateChanged(final int state) {
            mPreviousScrollState = mScrollState;
            mScrollState = state;
        }

        /**
         * Called from setUpWithPager so state left by a previous pager does not affect the first
         * selection.
         */
        void reset() {
            mScrollState = ViewPager.SCROLL_STATE_IDLE;
            mPreviousScrollState = mScrollState;
        }
    }
}
