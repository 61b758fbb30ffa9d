package touch.android.library.imagezoom;

import android.content.Context;
import android.view.MotionEvent;

/** Pinch and double-tap zoom view whose touch handling can be locked (then a parent gets the touches). */
public class ImageViewTouch extends ImageViewTouchBase {

    private boolean lockTouch = false;

    public ImageViewTouch(Context context) {
        super(context);
    }

    public void setLockTouch(boolean lock) {
        this.lockTouch = lock;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (lockTouch) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
