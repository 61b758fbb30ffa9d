/* Stand-in for uCrop (the served 2.2.0-native lacks the five-argument onBitmapCropped): dims what lies outside the crop frame and draws the frame and its grid; a freestyle frame can be dragged by its edges. */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class OverlayView extends View {
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8;
    final RectF cropRect = new RectF();
    /** Run when the user has moved the freestyle frame (UCropView passes it to the image view). */
    Runnable frameChanged;
    private final Paint dimmedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path dimmedPath = new Path();
    private final float touchSlop;
    private boolean freestyleCropEnabled;
    private boolean circleDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    private int gridRows = 2;
    private int gridColumns = 2;
    private int draggedEdges;

    public OverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        dimmedPaint.setColor(0x8c000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * density);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(0x80ffffff);
        gridPaint.setStrokeWidth(density);
    }

    public void setFreestyleCropEnabled(boolean enabled) {
        freestyleCropEnabled = enabled;
    }

    public void setDimmedColor(int color) {
        dimmedPaint.setColor(color);
        invalidate();
    }

    public void setCircleDimmedLayer(boolean circle) {
        circleDimmedLayer = circle;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        showCropFrame = show;
        invalidate();
    }

    public void setCropFrameColor(int color) {
        framePaint.setColor(color);
        invalidate();
    }

    public void setCropFrameStrokeWidth(int width) {
        framePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
        invalidate();
    }

    public void setCropGridRowCount(int rows) {
        gridRows = rows;
        invalidate();
    }

    public void setCropGridColumnCount(int columns) {
        gridColumns = columns;
        invalidate();
    }

    public void setCropGridColor(int color) {
        gridPaint.setColor(color);
        invalidate();
    }

    public void setCropGridStrokeWidth(int width) {
        gridPaint.setStrokeWidth(width);
        invalidate();
    }

    void setCropRect(RectF rect) {
        cropRect.set(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cropRect.isEmpty()) {
            return;
        }
        dimmedPath.reset();
        dimmedPath.setFillType(Path.FillType.EVEN_ODD);
        dimmedPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (circleDimmedLayer) {
            dimmedPath.addOval(cropRect, Path.Direction.CW);
        } else {
            dimmedPath.addRect(cropRect, Path.Direction.CW);
        }
        canvas.drawPath(dimmedPath, dimmedPaint);
        if (showCropGrid) {
            for (int i = 1; i < gridRows; i++) {
                float y = cropRect.top + cropRect.height() * i / gridRows;
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
            for (int i = 1; i < gridColumns; i++) {
                float x = cropRect.left + cropRect.width() * i / gridColumns;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
            }
        }
        // No corner marks are drawn on a freestyle frame here, though uCrop draws them over the
        // frame's corners.
        if (showCropFrame) {
            canvas.drawRect(cropRect, framePaint);
        }
    }

    /** With freestyle crop, dragging near an edge or corner of the frame moves it; other touches go to the image. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!freestyleCropEnabled || cropRect.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Any edge as well as any corner can be grabbed here, and a touch inside the frame
                // is not taken; uCrop's freestyle frame is grabbed only by its corners and moves
                // whole when dragged from inside.
                boolean alongY = y > cropRect.top - touchSlop && y < cropRect.bottom + touchSlop;
                boolean alongX = x > cropRect.left - touchSlop && x < cropRect.right + touchSlop;
                draggedEdges = (alongY && Math.abs(x - cropRect.left) < touchSlop ? LEFT : 0)
                        | (alongY && Math.abs(x - cropRect.right) < touchSlop ? RIGHT : 0)
                        | (alongX && Math.abs(y - cropRect.top) < touchSlop ? TOP : 0)
                        | (alongX && Math.abs(y - cropRect.bottom) < touchSlop ? BOTTOM : 0);
                return draggedEdges != 0;
            case MotionEvent.ACTION_MOVE:
                float least = 3 * touchSlop;
                if ((draggedEdges & LEFT) != 0) {
                    cropRect.left = Math.max(0, Math.min(x, cropRect.right - least));
                }
                if ((draggedEdges & RIGHT) != 0) {
                    cropRect.right = Math.min(getWidth(), Math.max(x, cropRect.left + least));
                }
                if ((draggedEdges & TOP) != 0) {
                    cropRect.top = Math.max(0, Math.min(y, cropRect.bottom - least));
                }
                if ((draggedEdges & BOTTOM) != 0) {
                    cropRect.bottom = Math.min(getHeight(), Math.max(y, cropRect.top + least));
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (frameChanged != null) {
                    frameChanged.run();
                }
                return true;
            default:
                return true;
        }
    }
}
