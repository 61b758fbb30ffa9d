package org.nordavia.lib.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import org.nordavia.lib.bitmap.DMBitmapUtil;

/**
 * Base of every resource the bars and lists show: a name, a label and an icon that lives in the
 * app resources, the assets, a cache file, a downloaded file or a filtered copy of a source image.
 */
public class DMWBRes {

    public enum LocationType {
        RES,
        ASSERT,
        CACHE,
        ONLINE,
        FILTERED
    }

    protected Context context;
    /** Set by subclasses whose icon arrives later through getAsyncIconBitmap. */
    protected boolean asyncIcon = false;
    protected String name;
    protected String showText;
    protected boolean isShowText = false;
    protected LocationType iconType;
    protected String iconFileName;
    protected int iconID;
    private Bitmap icon;

    public void setContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowText() {
        return showText;
    }

    public void setShowText(String text) {
        this.showText = text;
    }

    public boolean isShowText() {
        return isShowText;
    }

    public void setIsShowText(boolean show) {
        this.isShowText = show;
    }

    public LocationType getIconType() {
        return iconType;
    }

    public void setIconType(LocationType type) {
        this.iconType = type;
    }

    public String getIconFileName() {
        return iconFileName;
    }

    public void setIconFileName(String name) {
        this.iconFileName = name;
    }

    public int getIconID() {
        return iconID;
    }

    /**
     * Decodes the icon from where its type says (RES: iconID; ASSERT: asset iconFileName;
     * CACHE and ONLINE: the local file iconFileName) and keeps it until dispose. Null when the
     * icon cannot be read or has no such location (FILTERED is served by getAsyncIconBitmap).
     */
    public Bitmap getIconBitmap() {
        if (icon != null && !icon.isRecycled()) {
            return icon;
        }
        icon = null;
        if (iconType == LocationType.RES) {
            icon = DMBitmapUtil.getImageFromResourceFile(getResources(), iconID);
        } else if (iconType == LocationType.ASSERT && iconFileName != null) {
            icon = DMBitmapUtil.getImageFromAssetsFile(getResources(), iconFileName);
        } else if ((iconType == LocationType.CACHE || iconType == LocationType.ONLINE) && iconFileName != null) {
            icon = DMBitmapUtil.getImageFromSDFile(context, iconFileName);
        }
        return icon;
    }

    /** Hands the icon to the listener; subclasses that make it in the background override this. */
    public void getAsyncIconBitmap(DMWBAsyncPostIconListener listener) {
        listener.postIcon(getIconBitmap());
    }

    /** Recycles the icon kept by getIconBitmap. */
    public void dispose() {
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
        icon = null;
    }
}
