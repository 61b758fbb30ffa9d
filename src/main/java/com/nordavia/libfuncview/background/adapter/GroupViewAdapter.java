package com.nordavia.libfuncview.background.adapter;

import android.content.Context;

import com.nordavia.libfuncview.R;
import com.nordavia.libfuncview.res.GroupRes;
import com.nordavia.libfuncview.setting.adapter.SettingVpTabListAdapter;

import java.util.List;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * The group strip of a bar: one label per group, the selected one highlighted, and after the last
 * group one more item that stands for the settings screen (position == groups.size()).
 */
public class GroupViewAdapter extends SettingVpTabListAdapter {

    public interface onGroupItemClikListener {
        void onClick(int position);
    }

    public GroupViewAdapter(Context context, List<GroupRes> groups) {
        super(context, groups);
        itemWidth = DMScreenInfoUtil.screenWidth(context) / 5;
    }

    public void setSelectedPos(int pos) {
        setSelectPos(pos);
    }

    public void setOnGroupItemClikListener(onGroupItemClikListener listener) {
        setItemClickListener((view, position) -> listener.onClick(position));
    }

    @Override
    protected String getLabel(int position) {
        return position < items.size() ? super.getLabel(position) : mContext.getString(R.string.editor_settings);
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }
}
