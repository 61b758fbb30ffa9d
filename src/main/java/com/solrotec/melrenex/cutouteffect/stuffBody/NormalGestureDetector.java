/*
 * Turns a stream of touch events into incremental move, scale and rotate callbacks. One finger
 * drags, and each move reports the offset from the previous position. When another finger goes
 * down, the detector switches to zoom. On each move it then reports the ratio of the distance
 * between the first two pointers to the last distance, and the change in their angle, both about
 * their midpoint. When one of several fingers lifts, the next move only re-anchors the drag, so
 * the picture does not jump to the remaining finger.
 */
package com.solrotec.melrenex.cutouteffect.stuffBody;

import android.graphics.PointF;
import android.view.MotionEvent;

public class NormalGestureDetector
{
    interface NormalGListener
    {
        void normalTranslate(float dx, float dy);

        void normalScale(float scaling, float scale_midX, float scale_midY);

        void normalRotate(float addeDegree, float mid_x, float mid_y);
    }

    /**
     * No-op implementation, so a caller overrides only the callbacks it needs.
     */
    public static class NormalGListenerImpl implements NormalGListener
    {
        @Override
        public void normalTranslate(float dx, float dy)
        {

        }

        @Override
        public void normalScale(float scaling, float scale_midX, float scale_midY)
        {

        }

        @Override
        public void normalRotate(float addeDegree, float mid_x, float mid_y)
        {

        }
    }

    //触摸模式
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int JUMP = 2;
    private static final int ZOOM = 3;
    /**
     * DRAG reports offsets, ZOOM reports scale and angle changes, and JUMP makes the next move
     * re-anchor; NONE holds only before the first touch.
     */
    private int mode = NONE;
    //点位置
    private PointF mStart = new PointF();
    /**
     * Pointer distance and angle in degrees from the previous zoom step, used as the bases for the
     * next ratio and delta.
     */
    private float oldDist;
    private float oldDegree;
    private boolean isTouched = false;

    private boolean mScaleEnabled = true;
    private boolean mRotationEnabled = true;

    private NormalGListenerImpl normalGListener;

    public void setmScaleEnabled(boolean mScaleEnabled) {
        this.mScaleEnabled = mScaleEnabled;
    }

    public void setmRotationEnabled(boolean mRotationEnabled) {
        this.mRotationEnabled = mRotationEnabled;
    }

    public void setNormalGListener(NormalGListenerImpl normalGListener) {
        this.normalGListener = normalGListener;
    }

    public NormalGestureDetector(NormalGListenerImpl listener)
    {
        this.normalGListener = listener;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        try {
            // Masking drops the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
            // match for any finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                //手指压下屏幕
                case MotionEvent.ACTION_DOWN:
                    isTouched = true;
                    mode = DRAG;
                    //设置初始位置
                    mStart.set(event.getX(), event.getY());
                    break;
                // A finger lifts while others stay down; zoom ends, and the next move takes the
                // remaining finger's position as the new start.
                case MotionEvent.ACTION_POINTER_UP:
                    isTouched = false;
                    mode = JUMP;
                    break;
                //手指离开屏幕
                case MotionEvent.ACTION_UP:
                    // mode is kept; the next ACTION_DOWN sets it to DRAG again.
                    isTouched = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    isTouched = true;
                    if (mode == DRAG)
                    {
                        if (normalGListener != null) {
                            // Offset since the last event: moving from (100, 200) to (110, 195)
                            // gives (10, -5). The start is then moved, so offsets do not add up.
                            normalGListener.normalTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
                        }

                        //更新数据
                        mStart.set(event.getX(), event.getY());
                    }
                    if (mode == JUMP)
                    {
                        //切换回拖动模式
                        mode = DRAG;
                        //重置拖动
                        mStart.set(event.getX(), event.getY());
                    }
                    //缩放或者旋转
                    if (mode == ZOOM)
                    {
                        //两点的距离
                        if (mScaleEnabled)
                        {
                            float newDist = spacing(event);
                            // If the pointers touched when zoom began, this step only records the
                            // new distance, which avoids dividing by zero.
                            if (oldDist != 0) {
                                // Ratio against the previous step, such as 120 / 100 = 1.2; a
                                // ratio under 0.2, such as 10 / 100, is not reported, but oldDist
                                // still moves on.
                                float scaling = newDist / oldDist;
                                if (scaling >= 0.2f
                                        ) {
                                    if (normalGListener != null) {
                                        normalGListener.normalScale(scaling, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                                    }
                                }
                            }
                            //更新数据；
                            oldDist = newDist;
                        }
                        if (mRotationEnabled)
                        {
                            float newRot = rotation(event);
                            // atan2 yields angles in (-180, 180], so crossing the negative x axis
                            // gives a delta near 360: going from 179 to -179 gives -358, which
                            // turns the matrix the same as +2.
                            float delt = newRot - oldDegree;
                            if (normalGListener != null) {
                                normalGListener.normalRotate(delt, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                            }
                            oldDegree = newRot;
                        }
                        // Only ZOOM breaks here. DRAG and JUMP fall through to POINTER_DOWN, where
                        // a move changes only isTouched.
                        break;
                    }
                    //非缩放模式时继续执行多点按下的处理
                //当屏幕上已经有触点(手指)，再有一个触点压下屏幕
                case MotionEvent.ACTION_POINTER_DOWN:
                    isTouched = true;
                    // Enters zoom on a finger put down, whatever its index; not on a move that
                    // fell through.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN)
                    {
                        // Bases for the first zoom move, so it measures change since this finger
                        // came down rather than from stale values.
                        oldDist = spacing(event);
                        //记录旋转角度
                        oldDegree = rotation(event);
                        mode = ZOOM;
                    }
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // An exception while reading the event, such as asking for pointer 1 when only one is
            // down, is printed and the event is reported as not handled.
            return false;
        }
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    /**
     * 两点的距离
     */
    private float spacing(MotionEvent event) {
        // Euclidean distance between pointers 0 and 1; offsets 3 and 4 give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点
     */
    private void midPoint(PointF point, MotionEvent event) {
        // Writes the average of pointers 0 and 1 into point.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * 两个触点连线的旋转角度
     */
    private float rotation(MotionEvent event) {
        // Angle in degrees of the vector from pointer 1 to pointer 0.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

}
