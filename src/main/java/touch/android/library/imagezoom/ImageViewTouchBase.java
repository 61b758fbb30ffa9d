package touch.android.library.imagezoom;

import android.content.Context;

/**
 * Zoomable ImageView: the served it.sephiroth imagezoom view under this package, with its own
 * DisplayType mapped onto the library's.
 */
public class ImageViewTouchBase extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

    public enum DisplayType {
        NONE,
        FIT_TO_SCREEN,
        FIT_IF_BIGGER
    }

    public ImageViewTouchBase(Context context) {
        super(context, null);
    }

    public void setDisplayType(DisplayType type) {
        setDisplayType(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.valueOf(type.name()));
    }
}
