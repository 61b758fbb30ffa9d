/*
 * String values matched against the type and display_type fields of the home JSON. HomeMaterial
 * compares item types with the sticker, filter, effect and matting values, and the blur value
 * equals the group that HomeBannerData gives its synthetic banner.
 */
package com.solrotec.melrenex.home;

public class HomeNetConstant {

    public final static String DISPLAY_TYPE_MIXED = "mixed";
    public final static String DISPLAY_TYPE_SMALL = "small";
    public final static String DISPLAY_TYPE_BIG = "big";

    public final static String CATEGORY_TYPE_STICKER = "sticker";
    public final static String CATEGORY_TYPE_Filter = "filter";
    public final static String CATEGORY_TYPE_EFFECTS = "effect";
    public final static String CATEGORY_TYPE_CUT = "matting";
    public final static String CATEGORY_TYPE_Blur = "blur";
    public final static String CATEGORY_TYPE_HOT = "hot";

    public final static String MATERIAL_DISPLAY_TYPE_SMALL = "small";
    public final static String MATERIAL_DISPLAY_TYPE_BIG = "big";

    public final static String ACTION_LIB = "lib";

}
