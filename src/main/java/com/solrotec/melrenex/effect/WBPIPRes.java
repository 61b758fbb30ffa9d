/*
 * Holds a shape-based resource on top of DMWBRes: an image file name, an optional Path, an overlay
 * file name, four edge offsets and an id. The shape bitmap is loaded from assets or from storage
 * according to the inherited icon type. The overlay bitmap always comes from storage, whatever the
 * icon type.
 */
package com.solrotec.melrenex.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;

import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.resource.DMWBRes;

public class WBPIPRes extends DMWBRes {

    public WBPIPRes() {
        super();
    }

    private String imgFileName;
    public void setImgFileName(String imgName) {
        this.imgFileName = imgName;
    }
    public String getImgFileName() {
        return this.imgFileName;
    }

    public Path shapePath;
    public void setShapePath(Path p) {
        shapePath = p;
    }
    public Path getShapePath() {
        return shapePath;
    }
    /**
     * Returns null for any icon type other than ASSERT or CACHE.
     */
    public Bitmap getShapeBitmap(Context context) {
        if(getIconType() == DMWBRes.LocationType.ASSERT){
            return DMBitmapUtil.getImageFromAssetsFile(context.getResources(), getImgFileName());
        }else if(getIconType() == DMWBRes.LocationType.CACHE){
            return DMBitmapUtil.getImageFromSDFile(context, getImgFileName());
        }
        return null;
    }


    private String overlay = "";
    public String getOverlay() {
        return overlay;
    }
    public int getL_Offset() {
        return l_Offset;
    }
    public void setL_Offset(int l_Offset) {
        this.l_Offset = l_Offset;
    }
    public int getT_Offset() {
        return t_Offset;
    }
    public void setT_Offset(int t_Offset) {
        this.t_Offset = t_Offset;
    }
    public int getR_Offset() {
        return r_Offset;
    }
    public void setR_Offset(int r_Offset) {
        this.r_Offset = r_Offset;
    }
    public int getB_Offset() {
        return b_Offset;
    }
    public void setB_Offset(int b_Offset) {
        this.b_Offset = b_Offset;
    }
    /**
     * The offsets are package-private, so classes in this package can read and set them without
     * the accessors.
     */
    int l_Offset;
    int t_Offset;
    int r_Offset;
    int b_Offset;

    public void setOverlay(String overlay) {
        this.overlay = overlay;
    }

    public Bitmap getOverLayBitmap(Context context){
        return DMBitmapUtil.getImageFromSDFile(context, getOverlay());
    }

    /**
     * Stays null until setUniqid is called.
     */
    String uniqid = null;

    public void setUniqid(String val) {
        this.uniqid = val;
    }

    public String getUniqid() {
        return this.uniqid;
    }
}
