package com.nordavia.libfuncview.setting.view;

import android.content.Context;

import com.nordavia.libfuncview.R;
import com.nordavia.libfuncview.res.ResManagerInterface;

import java.util.List;

import org.nordavia.lib.resource.DMWBRes;

/**
 * The items of one group, editable as the groups are, under a back row; back keeps the edits with
 * the manager and asks to close.
 */
public class SettingEffectListView extends SettingListView {

    public interface onItemClickLinstener {
        void onClick();
    }

    private onItemClickLinstener mListener;

    public SettingEffectListView(Context context, List<DMWBRes> list, ResManagerInterface manager) {
        super(context, list, manager, manager.getResGroupList());
        findViewById(R.id.setting_list_header).setVisibility(VISIBLE);
        findViewById(R.id.setting_list_close).setOnClickListener(v -> {
            onlistChangedDone();
            if (mListener != null) {
                mListener.onClick();
            }
        });
    }

    public void setOnItemClickLinstener(onItemClickLinstener listener) {
        mListener = listener;
    }
}
