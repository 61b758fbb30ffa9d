/*
 * Shows the crop ratio items in the shared settings tab list with a fixed 64dp item width. It
 * turns a tap into a highlight of that position plus a callback carrying the position and its
 * item.
 */
package com.nordavia.snappic.adapter;

import android.content.Context;

import com.nordavia.libfuncview.setting.adapter.SettingVpTabListAdapter;

import java.util.List;

import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * The crop ratio labels; the one last chosen is highlighted.
 */
public class CropRatioRecyclerViewAdapter extends SettingVpTabListAdapter {

    public interface onRecyclerViewItemClikListener {
        void onClick(int allpos, DMWBRes item, boolean bDownloding);
    }

    public CropRatioRecyclerViewAdapter(Context context, List<? extends DMWBRes> items) {
        super(context, items);
        // Set after super, so it replaces whatever width the base adapter gave items.
        itemWidth = DMScreenInfoUtil.dip2px(context, 64);
    }

    /**
     * Wraps the listener so the tapped item is highlighted before it is called; bDownloding is
     * passed as false.
     */
    public void setOnRecyclerViewItemClikListener(onRecyclerViewItemClikListener listener) {
        setItemClickListener((view, position) -> {
            setSelectPos(position);
            listener.onClick(position, items.get(position), false);
        });
    }
}
