/*
 * Builds the editor's bottom bar entries once, in a fixed order, each with a function name, a
 * label resolved from resources and an icon resource. Entities also have a settable file or URL
 * icon and an ad object, which the editor checks to tell ad entries from functions. The names are
 * constants, and the editor switches on them and compares them with its open function.
 */
package com.nordavia.snappic.manager;

import android.content.Context;

import com.nordavia.stylesnappic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's functions, in bottom bar order: crop, background, sticker, text, filter, blur.
 */
public class BottomBarManager {

    /**
     * Keys the editor switches on to open a bar and compares with its open function; they are not
     * shown to the user.
     */
    public static final String CROP = "crop";
    public static final String BG = "bg";
    public static final String STICKER = "sticker";
    public static final String TEXT = "text";
    public static final String FILTER = "filter";
    public static final String BLUR = "blur";

    /**
     * One bar entry: a function (name), or an ad whose icon is a file or URL.
     */
    public static class BottomBarEntity {
        private String name;
        private String showText;
        private int iconResId;
        private String iconFileName;
        /**
         * Non-null only on an ad entry; the editor sends taps on such entries to its ad handler
         * instead of opening a function.
         */
        private Object ad;

        public String getName() {
            return name;
        }

        public String getShowText() {
            return showText;
        }

        public void setShowText(String text) {
            showText = text;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getIconFileName() {
            return iconFileName;
        }

        public void setIconFileName(String nameOrUrl) {
            iconFileName = nameOrUrl;
        }

        public Object getAd() {
            return ad;
        }

        public void setAd(Object ad) {
            this.ad = ad;
        }
    }

    private final List<BottomBarEntity> entities = new ArrayList<>();

    /**
     * The order of these calls is the order of the entries on the bar.
     */
    public BottomBarManager(Context context) {
        add(context, CROP, R.string.editor_func_crop, R.drawable.editor_func_crop);
        add(context, BG, R.string.editor_func_bg, R.drawable.editor_func_bg);
        add(context, STICKER, R.string.editor_func_sticker, R.drawable.editor_func_sticker);
        add(context, TEXT, R.string.editor_func_text, R.drawable.editor_func_text);
        add(context, FILTER, R.string.editor_func_filter, R.drawable.editor_func_filter);
        add(context, BLUR, R.string.editor_func_blur, R.drawable.editor_func_blur);
    }

    /**
     * The label is resolved once here from context; iconFileName and ad stay null for function
     * entries.
     */
    private void add(Context context, String name, int text, int icon) {
        BottomBarEntity entity = new BottomBarEntity();
        entity.name = name;
        entity.showText = context.getString(text);
        entity.iconResId = icon;
        entities.add(entity);
    }

    /**
     * Returns the list itself, not a copy, so entries added to it also show up for other holders.
     */
    public List<BottomBarEntity> getEntities() {
        return entities;
    }
}
