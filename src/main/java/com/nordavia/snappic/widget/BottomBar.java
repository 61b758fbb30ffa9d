/*
 * Shows a horizontal, scrollable row of entries inside a frame. The constructor fills the frame
 * with a RecyclerView that uses a horizontal LinearLayoutManager and the one BottomBarAdapter the
 * bar owns. setData appends one entity at a time to that adapter's list and reports only that
 * insertion. Callers reach the same adapter through getBottomRecyclerViewAdapter to set the click
 * listener, which gets the clicked position, its entity and that row's icon and text views.
 */
package com.nordavia.snappic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.nordavia.snappic.manager.BottomBarManager;
import com.nordavia.stylesnappic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor's bottom bar: a horizontal row of entries, each an icon over its text.
 */
public class BottomBar extends FrameLayout {

    public interface OnRecyclerViewItemClikListener {
        void onClick(int position, Object data, View imgIcon, View tvTitle);
    }

    /**
     * An entry's icon is its file or URL when it has one (loaded by Glide), else its drawable.
     */
    public static class BottomBarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<BottomBarManager.BottomBarEntity> entities = new ArrayList<>();
        private OnRecyclerViewItemClikListener mListener;

        public void setOnRecyclerViewItemClikListener(OnRecyclerViewItemClikListener listener) {
            mListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps each
            // inflated row; inflate is told not to attach it because RecyclerView adds the row
            // itself.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_bar, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            BottomBarManager.BottomBarEntity entity = entities.get(position);
            final ImageView icon = holder.itemView.findViewById(R.id.bottom_item_icon);
            final TextView text = holder.itemView.findViewById(R.id.bottom_item_text);
            text.setText(entity.getShowText());
            // A non-null file name or URL wins, even when a drawable id is also set.
            if (entity.getIconFileName() != null) {
                Glide.with(icon).load(entity.getIconFileName()).into(icon);
            } else {
                icon.setImageResource(entity.getIconResId());
            }
            holder.itemView.setOnClickListener(v -> {
                // The position is read when the click happens, not captured at bind time, so it
                // names the row the holder shows now and takes that entity from the list as it is
                // then.
                int pos = holder.getAdapterPosition();
                if (mListener != null) {
                    mListener.onClick(pos, entities.get(pos), icon, text);
                }
            });
        }

        @Override
        public int getItemCount() {
            return entities.size();
        }
    }

    private final BottomBarAdapter adapter = new BottomBarAdapter();

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        RecyclerView recycler = new RecyclerView(context);
        recycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recycler.setAdapter(adapter);
        addView(recycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Adds the entry at the end of the bar.
     */
    public void setData(BottomBarManager.BottomBarEntity entity) {
        adapter.entities.add(entity);
        // The new entity's index is the last one, e.g. 2 after the third add, so only that row is
        // bound instead of the whole list.
        adapter.notifyItemInserted(adapter.entities.size() - 1);
    }

    public BottomBarAdapter getBottomRecyclerViewAdapter() {
        return adapter;
    }
}
