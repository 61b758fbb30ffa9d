/*
 * Draws a row of dots, one per page of the attached pager's adapter, and fills the dot whose index
 * equals mCurrentPage. The listener added in setViewPager and calls to setCurrentItem keep that
 * index current. onMeasure and onDraw both read the count through getPageCount, which is 0 with no
 * pager or no adapter, so then nothing is drawn.
 */
package org.nordavia.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, centred in the view; the dot of the current page is filled.
 */
public class DMCirclePageIndicator extends View {

    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCurrentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public DMCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three dp: 9 px at density 3.
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPagePaint.setColor(0x66888888);
        mCurrentPaint.setColor(0xffffffff);
    }

    /** Follows the pager: its page count gives the dots, its selected page the filled one. */
    public void setViewPager(ViewPager pager) {
        mViewPager = pager;
        mCurrentPage = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
                invalidate();
            }
        });
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int item) {
        // Moves the pager only when it stands on another page; the index is set even with no pager
        // attached.
        if (mViewPager != null && mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item);
        }
        mCurrentPage = item;
        invalidate();
    }

    private int getPageCount() {
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // Each dot is 2r wide with a gap of r between dots: 4 pages at r 9 px need 4 * 18 + 3 * 9
        // = 99 px, plus 1 px and the padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float step = 3 * mRadius;
        // The row is count * step - r wide (no gap after the last dot) and left is the first dot's
        // centre: a 200 px view without padding and 4 dots of r 9 gives (200 - 99) / 2 + 9 = 59.5,
        // then centres 86.5, 113.5 and 140.5.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count * step - mRadius)) / 2f + mRadius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mCurrentPaint : mPagePaint);
        }
    }
}
