package org.nordavia.instatextview.textview;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/** Holds the typefaces every text view of the text tool chooses from. */
public class DMInstaTextView3 {

    private static List<Typeface> tfList = new ArrayList<>();

    public static void setTfList(List<Typeface> list) {
        tfList = list;
    }

    public static List<Typeface> getTfList() {
        return tfList;
    }
}
