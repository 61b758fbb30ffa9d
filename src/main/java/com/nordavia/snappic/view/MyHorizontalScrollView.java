/*
 * Passes each scroll position change on to one listener, after the platform's own handling, so
 * another view can follow the scroll, as RuleView does.
 */
package com.nordavia.snappic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that tells a listener where it has scrolled to.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    /**
     * At most one listener; a new one replaces the old, and null stops the reports.
     */
    private OnScrollListener mListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The platform's handling runs first, and the listener then gets the same new and old
        // positions.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mListener != null) {
            mListener.onScrollChanged(x, y, oldx, oldy);
        }
    }
}
