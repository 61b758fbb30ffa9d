/*
 * Adapter for a strip of labels. Each item is a plain TextView of fixed width, labelled by
 * getLabel and coloured by whether its position is the selected one. Subclasses change the labels
 * or the count through getLabel and getItemCount, and change the width by setting itemWidth before
 * any views are made.
 */
package com.nordavia.libfuncview.setting.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.libfuncview.R;

import java.util.List;

import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * A strip of labels (each item's show text), the selected one highlighted: the settings screen's
 * tabs, and the base of the other label strips of the bars.
 */
public class SettingVpTabListAdapter extends RecyclerView.Adapter<SettingVpTabListAdapter.Holder> {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    protected final Context mContext;
    protected final List<? extends DMWBRes> items;
    protected int itemWidth;
    private int selectPos = 0;
    private ItemClickListener mListener;

    public SettingVpTabListAdapter(Context context, List<? extends DMWBRes> items) {
        this.mContext = context;
        this.items = items;
        // Splits the screen width among the items, so 1080 pixels over 4 items gives 270 each.
        // Math.max keeps an empty list from dividing by zero. The width is fixed here and does not
        // follow later changes to the list.
        itemWidth = DMScreenInfoUtil.screenWidth(context) / Math.max(1, items.size());
    }

    public void setSelectPos(int pos) {
        selectPos = pos;
        // Rebinds every row, so the old selection and the new one both get their colours.
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }

    protected String getLabel(int position) {
        return items.get(position).getShowText();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(mContext);
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.CENTER);
        view.setTextColor(mContext.getResources().getColor(R.color.editor_text));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(getLabel(position));
        view.setBackgroundColor(mContext.getResources().getColor(position == selectPos ? R.color.editor_item_selected : R.color.editor_item_normal));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
            // The listener is set once per holder and reads the position at click time, so it
            // follows moves and rebinding. With no listener set, a tap does nothing.
            view.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onItemClick(v, getAdapterPosition());
                }
            });
        }
    }
}
