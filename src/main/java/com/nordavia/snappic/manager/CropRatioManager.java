/*
 * Builds one DMWBImageRes per crop ratio, naming each by a fixed key that CropBar acts on and
 * labelling it from a string array resource in the same order. The list is built once in the
 * constructor and returned as is.
 */
package com.nordavia.snappic.manager;

import android.content.Context;

import com.nordavia.stylesnappic.R;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.resource.DMWBImageRes;

/**
 * The crop bar's ratios, by the names CropBar acts on, with their labels.
 */
public class CropRatioManager {

    /**
     * The position of each key must match its label's position in crop_ratio_labels.
     */
    private static final String[] NAMES = {"crop_ori", "crop_free", "crop_gold", "crop_1to1",
            "crop_4to3", "crop_3to4", "crop_16to9", "crop_9to16"};

    private final List<DMWBImageRes> resList = new ArrayList<>();

    public CropRatioManager(Context context) {
        // The array needs at least as many labels as NAMES, or the loop throws
        // ArrayIndexOutOfBoundsException.
        String[] labels = context.getResources().getStringArray(R.array.crop_ratio_labels);
        for (int i = 0; i < NAMES.length; i++) {
            DMWBImageRes res = new DMWBImageRes();
            res.setName(NAMES[i]);
            res.setShowText(labels[i]);
            resList.add(res);
        }
    }

    public List<DMWBImageRes> getBmwbImageRes() {
        return resList;
    }
}
