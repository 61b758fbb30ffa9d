package org.nordavia.lib.view.redraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that redraws itself through drawView, with a shared paint and the blend modes its
 * subclasses mask with. canvasWidth and canvasHeight hold the view size of the last draw.
 */
public abstract class DMReDrawView extends View {

    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected int canvasWidth;
    protected int canvasHeight;
    protected Xfermode srcInXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    protected Xfermode dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    protected Xfermode clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    public DMReDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        drawView(canvas);
    }

    public abstract void drawView(Canvas canvas);
}
