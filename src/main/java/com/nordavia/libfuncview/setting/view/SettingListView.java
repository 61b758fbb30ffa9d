/*
 * Shows a list of resources, with buttons on each row to move it up, delete it or open it, and
 * edits that list in place. The public constructor edits the groups themselves. The protected one
 * edits any item list while keeping hold of the groups, which onlistChangedDone hands to the
 * manager's saveResGroupList. Edits reach the manager only through that call, and only as far as
 * they show in the groups.
 */
package com.nordavia.libfuncview.setting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.libfuncview.R;
import com.nordavia.libfuncview.res.GroupRes;
import com.nordavia.libfuncview.res.ResManagerInterface;

import java.util.Collections;
import java.util.List;

import org.nordavia.lib.resource.DMWBRes;

/**
 * A bar's groups as an editable list: "up" moves a row one place up, "delete" removes it, a tap
 * on its name reports it. The edits change the given list; onlistChangedDone hands the groups to
 * the manager to keep.
 */
public class SettingListView extends FrameLayout {

    public interface onListItemClickListener {
        void onItemClicked(int index, DMWBRes dmwbRes);
    }

    private final ResManagerInterface manager;
    private final List<GroupRes> groups;
    private onListItemClickListener mListener;

    public SettingListView(Context context, List<GroupRes> groups, ResManagerInterface manager) {
        this(context, groups, manager, groups);
    }

    /**
     * Lists items, whose edits are kept with the manager's groups.
     */
    protected SettingListView(Context context, final List<? extends DMWBRes> items, ResManagerInterface manager, List<GroupRes> groups) {
        // items and groups may be different lists: items is what the rows show and edit, and
        // groups is what gets saved.
        super(context);
        this.manager = manager;
        this.groups = groups;
        LayoutInflater.from(context).inflate(R.layout.view_setting_list, this, true);
        RecyclerView recycler = findViewById(R.id.setting_list_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_setting_list, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                TextView name = holder.itemView.findViewById(R.id.setting_list_name);
                // Falls back to the name when an item has no show text.
                name.setText(items.get(position).getShowText() != null ? items.get(position).getShowText() : items.get(position).getName());
                name.setOnClickListener(v -> {
                    if (mListener != null) {
                        // The position is read at tap time, not at bind time, so it stays right
                        // after rows move.
                        mListener.onItemClicked(holder.getAdapterPosition(), items.get(holder.getAdapterPosition()));
                    }
                });
                holder.itemView.findViewById(R.id.setting_list_up).setOnClickListener(v -> {
                    // The top row cannot move up. Any other row swaps with the row above it, so
                    // tapping up on C in [A, B, C] gives [A, C, B]. notifyItemMoved moves the rows
                    // without rebinding them, which works because positions are read at tap time.
                    int pos = holder.getAdapterPosition();
                    if (pos > 0) {
                        Collections.swap(items, pos, pos - 1);
                        notifyItemMoved(pos, pos - 1);
                    }
                });
                holder.itemView.findViewById(R.id.setting_list_delete).setOnClickListener(v -> {
                    // Removal is from items itself, so with the public constructor the group also
                    // leaves the list that the manager later saves.
                    items.remove(holder.getAdapterPosition());
                    notifyItemRemoved(holder.getAdapterPosition());
                });
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
    }

    public void setOnListItemClickListener(onListItemClickListener listener) {
        mListener = listener;
    }

    public void onlistChangedDone() {
        // Saving is left to the manager; EffectBarManager, for one, also deletes the folders of
        // removed filters at this point.
        manager.saveResGroupList(groups);
    }
}
