package com.nordavia.snappic.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * A ruler from 0 to MAX inside a horizontal scroll view: half a scroll view of blank on each side,
 * so the value under the middle of the scroll view is its scroll position divided by the step
 * width. Scrolling reports that value; setDefaultScaleValue scrolls to a value.
 */
public class RuleView extends View {

    public interface onChangedListener {
        void onSlide(float data);
    }

    private static final int MAX = 18;
    private final int step;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MyHorizontalScrollView scrollView;
    private onChangedListener mListener;

    public RuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        step = DMScreenInfoUtil.dip2px(context, 20);
        paint.setColor(0xff666666);
        paint.setStrokeWidth(DMScreenInfoUtil.dip2px(context, 1));
    }

    public void onChangedListener(onChangedListener listener) {
        mListener = listener;
    }

    public void setHorizontalScrollView(MyHorizontalScrollView sv) {
        scrollView = sv;
    }

    public void setScrollerChanged(int x, int y, int oldx, int oldy) {
        if (mListener != null) {
            mListener.onSlide(Math.max(0, Math.min(MAX, x / (float) step)));
        }
    }

    public void setDefaultScaleValue(float value) {
        if (scrollView != null) {
            scrollView.post(() -> scrollView.scrollTo(Math.round(value * step), 0));
        }
    }

    private int sideWidth() {
        return scrollView != null && scrollView.getWidth() > 0 ? scrollView.getWidth() / 2
                : DMScreenInfoUtil.screenWidth(getContext()) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(sideWidth() * 2 + MAX * step, getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        for (int i = 0; i <= MAX; i++) {
            float x = sideWidth() + i * step;
            canvas.drawLine(x, i % 9 == 0 ? 0 : h / 3f, x, h, paint);
        }
    }
}
