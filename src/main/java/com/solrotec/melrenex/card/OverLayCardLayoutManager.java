package com.solrotec.melrenex.card;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the last CardConfig.MAX_SHOW_COUNT items centred on top of each other, the last item on
 * top. Each level below is scaled by 1 - level * SCALE_GAP and moved down by level *
 * TRANS_Y_GAP, as CardCallback does while a card is dragged; the deepest shown card lies behind
 * the one above it and only shows at its sides.
 */
public class OverLayCardLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        for (int position = Math.max(itemCount - CardConfig.MAX_SHOW_COUNT, 0); position < itemCount; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
            layoutDecoratedWithMargins(view, widthSpace / 2, heightSpace / 2,
                    widthSpace / 2 + getDecoratedMeasuredWidth(view), heightSpace / 2 + getDecoratedMeasuredHeight(view));
            int level = itemCount - position - 1;
            int yLevel = Math.min(level, CardConfig.MAX_SHOW_COUNT - 2);
            view.setScaleX(1f - CardConfig.SCALE_GAP * level);
            view.setScaleY(1f - CardConfig.SCALE_GAP * yLevel);
            view.setTranslationY(CardConfig.TRANS_Y_GAP * yLevel);
        }
    }
}
