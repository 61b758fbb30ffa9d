/*
 * Lays adapter items out side by side and scrolls them by one offset, mCurrentX, which drags
 * change directly and flings and scrollTo change through the Scroller. Each gesture or scroller
 * step only moves the offset and requests a layout. onLayout then drops children that left the
 * view on the left, adds children on either side until the view is filled, places them relative to
 * the offset, and posts another layout while the scroller runs. Removed children wait in one queue
 * per view type and go back to the adapter's getView as convert views.
 */
package org.nordavia.lib.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list whose items stand side by side and scroll sideways. Only the items in view are children;
 * those that leave the view are handed back to the adapter as convert views.
 */
public class DMHorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /** Scroll offset: the content x shown at the left edge. */
    private int mCurrentX;
    /** Largest scroll offset, known once the last item has been laid out. */
    private int mMaxX = Integer.MAX_VALUE;
    /** Adapter position of the first child and its content x. */
    private int mFirstPos;
    private int mFirstLeft;
    private boolean mDataChanged;
    private final Scroller mScroller;
    private final GestureDetector mGesture;
    /**
     * One queue of removed children per adapter view type, indexed by type; recycle grows it up to
     * getViewTypeCount, and setAdapter empties it.
     */
    private final List<LinkedList<View>> mRecycled = new ArrayList<>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Only marks the data as changed; the next onLayout recycles every child and forgets
            // mMaxX, since positions and widths may no longer match.
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    /**
     * Posted for the next animation frame while the scroller runs, so each frame lays out again at
     * the scroller's new x.
     */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public DMHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dx is the finger's movement since the last event, positive when dragging left,
                // so the offset grows and the content moves left; onLayout clamps it to 0..mMaxX.
                mCurrentX += (int) dx;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // The velocity is negated because a leftward fling (negative vx) must raise the
                // offset; the bound mMaxX stays Integer.MAX_VALUE until the last item has been
                // laid out.
                mScroller.fling(mCurrentX, 0, (int) -vx, 0, 0, mMaxX, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        // Children stand in adapter order starting at mFirstPos, so child i shows
                        // position mFirstPos + i.
                        int position = mFirstPos + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        // Children and recycled views of the old adapter are dropped so none is handed to the new
        // adapter as a convert view.
        removeAllViewsInLayout();
        mRecycled.clear();
        mFirstPos = 0;
        mFirstLeft = 0;
        mCurrentX = 0;
        mMaxX = Integer.MAX_VALUE;
        mScroller.forceFinished(true);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the item at position stands at the left edge (items taken as equally wide). */
    @Override
    public void setSelection(int position) {
        if (getChildCount() > 0) {
            // With a first child 120 px wide, position 3 scrolls to x 360.
            scrollTo(position * getChildAt(0).getWidth());
        }
    }

    /** Scrolls smoothly until content x stands at the left edge (kept within the list). */
    public void scrollTo(int x) {
        mScroller.forceFinished(true);
        int target = Math.max(0, Math.min(x, mMaxX));
        mScroller.startScroll(mCurrentX, 0, target - mCurrentX, 0);
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = mGesture.onTouchEvent(ev);
        // The detector sees every event, also those a child consumes; the non-short-circuit OR
        // makes sure super is still called.
        return super.dispatchTouchEvent(ev) | handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getCount();
        if (mDataChanged) {
            mDataChanged = false;
            for (int i = getChildCount() - 1; i >= 0; i--) {
                recycle(i);
            }
            mMaxX = Integer.MAX_VALUE;
            // When the list shrank below the first shown position, layout restarts from the first
            // item.
            if (mFirstPos >= count) {
                mFirstPos = 0;
                mFirstLeft = 0;
            }
        }
        // computeScrollOffset is true while a scroll or fling runs and advances the scroller's x
        // for this frame.
        if (mScroller.computeScrollOffset()) {
            mCurrentX = mScroller.getCurrX();
        }
        int width = getWidth();
        // A second pass runs only when reaching the last item set mMaxX below the offset: the
        // offset is then clamped and the children refilled, and the scroller is stopped so it
        // cannot push past the end again.
        for (int pass = 0; pass < 2; pass++) {
            mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));
            // Drops children lying wholly left of the offset: with mFirstLeft 0, a first child 100
            // px wide and mCurrentX 150, it is recycled and mFirstLeft becomes 100.
            while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mCurrentX) {
                int w = getChildAt(0).getMeasuredWidth();
                recycle(0);
                mFirstPos++;
                mFirstLeft += w;
            }
            // Adds children at the front until the first one starts at or before the offset;
            // addChild returns each width.
            while (mFirstPos > 0 && mFirstLeft > mCurrentX) {
                mFirstPos--;
                mFirstLeft -= addChild(mFirstPos, 0);
            }
            int edge = mFirstLeft;
            for (int i = 0; i < getChildCount(); i++) {
                edge += getChildAt(i).getMeasuredWidth();
            }
            int next = mFirstPos + getChildCount();
            // Appends children until their right edge reaches the right side of the view or the
            // adapter runs out.
            while (next < count && edge < mCurrentX + width) {
                edge += addChild(next++, -1);
            }
            if (next >= count) {
                // Once the last item is in, the largest offset puts its right edge at the view's
                // right edge: items totalling 900 px in a 360 px view give 540, and items narrower
                // than the view give 0.
                mMaxX = Math.max(0, edge - width);
            }
            if (mCurrentX <= mMaxX) {
                break;
            }
            mScroller.forceFinished(true);
        }
        // Children are placed at content x minus offset; those starting at or past the right edge
        // are not laid out and are recycled below.
        int x = mFirstLeft - mCurrentX;
        int shown = 0;
        for (; shown < getChildCount() && x < width; shown++) {
            View child = getChildAt(shown);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        for (int i = getChildCount() - 1; i >= shown; i--) {
            recycle(i);
        }
        if (!mScroller.isFinished()) {
            postOnAnimation(mScrollStep);
        }
    }

    /**
     * Takes a recycled view of the position's type when one waits, adds the child at index (0 for
     * the front, -1 for the end) and measures it: width exact when lp.width is set, else at most
     * the list width; height exact when set or MATCH_PARENT. Returns the measured width that
     * callers add to their edges.
     */
    private int addChild(int position, int index) {
        int type = mAdapter.getItemViewType(position);
        LinkedList<View> queue = type >= 0 && type < mRecycled.size() ? mRecycled.get(type) : null;
        View child = mAdapter.getView(position, queue == null ? null : queue.poll(), this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, index, lp, true);
        int h = getHeight();
        child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(h, lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
        return child.getMeasuredWidth();
    }

    private void recycle(int index) {
        View child = getChildAt(index);
        removeViewInLayout(child);
        int position = mFirstPos + index;
        // The type is read for the position in the adapter as it is now; a position past the count
        // gives -1 and the child is simply dropped.
        int type = position < mAdapter.getCount() ? mAdapter.getItemViewType(position) : -1;
        if (type >= 0) {
            while (mRecycled.size() < mAdapter.getViewTypeCount()) {
                mRecycled.add(new LinkedList<View>());
            }
            if (type < mRecycled.size()) {
                mRecycled.get(type).add(child);
            }
        }
    }
}
