package com.solrotec.melrenex.card;

import android.content.Context;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * The look of the card stack: how many cards show, and how much smaller and lower each card
 * under the top one is.
 */
public class CardConfig {
    public static int MAX_SHOW_COUNT = 4;
    public static float SCALE_GAP = 0.05f;
    /**
     * In px, set from 15dp by initConfig.
     */
    public static int TRANS_Y_GAP;

    public static void initConfig(Context context) {
        TRANS_Y_GAP = DMScreenInfoUtil.dip2px(context, 15);
    }
}
