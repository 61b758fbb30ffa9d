package org.nordavia.instatextview.resource.manager;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/** The fonts the text tool offers, read from the app assets. */
public class DMFontManager {

    private final List<FontRes> resList = new ArrayList<>();

    public DMFontManager(Context context) {
        resList.add(new FontRes("fonts/DejaVuSansMono-Oblique.ttf"));
    }

    public int getCount() {
        return resList.size();
    }

    public FontRes getRes(int index) {
        return resList.get(index);
    }

    public static class FontRes {
        private final String fontFileName;

        public FontRes(String fontFileName) {
            this.fontFileName = fontFileName;
        }

        /** The typeface of the asset font, or null when it cannot be read. */
        public Typeface getFontTypeface(Context context) {
            try {
                return Typeface.createFromAsset(context.getAssets(), fontFileName);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }
}
