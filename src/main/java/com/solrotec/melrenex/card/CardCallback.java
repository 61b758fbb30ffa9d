/*
 * Drives a swipe-to-cycle card stack in a RecyclerView over a caller-owned list of CutEffectRes.
 * While a card is being dragged, onChildDraw scales and shifts the cards beneath it toward the
 * next level up, in proportion to how far the top card has moved. When a swipe completes, onSwiped
 * moves the swiped item to the front of the list, reports the item at index 4 and rebinds the
 * adapter. The list is changed in place.
 */
package com.solrotec.melrenex.card;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;

import java.util.List;

public class CardCallback extends ItemTouchHelper.SimpleCallback{

    protected RecyclerView mRv;
    protected RecyclerView.Adapter mAdapter;
    protected List<CutEffectRes> mDatas;

    private OnItemChange mOnItemChange;

    public void setOnItemChange(OnItemChange onItemChange) {
        mOnItemChange = onItemChange;
    }

    public CardCallback(RecyclerView rv, RecyclerView.Adapter adapter, List datas) {
        // Dragging is off (0), and swiping is allowed in all four directions.
        this(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, rv, adapter, datas);
    }
    public CardCallback(int dragDirs, int swipeDirs, RecyclerView rv, RecyclerView.Adapter adapter, List datas) {
        super(dragDirs, swipeDirs);
        mRv = rv;
        mAdapter = adapter;
        mDatas = datas;
    }

    /**
     * Swipe distance is measured against half the RecyclerView width.
     */
    public float getThreshold(RecyclerView.ViewHolder viewHolder) {
        return mRv.getWidth() * 0.5f;
    }


    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning false means cards are never reordered by dragging.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        //swipe 拖动后回调
        if(viewHolder instanceof ICardInterface){
            ((ICardInterface) viewHolder).onSwiped();
        }
        // Moves the swiped item to index 0, so the list keeps its size and its items cycle.
        CutEffectRes data = mDatas.remove(viewHolder.getLayoutPosition());
        mDatas.add(0, data);
        if(mOnItemChange != null){
            // Index 4 is read directly, so the list must hold at least five items or this throws
            // IndexOutOfBoundsException.
            mOnItemChange.onItemSelect(mDatas.get(4));
        }
        // Rebinds every item, since the move shifts the whole order.
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        try {
            // A card counts as selected only while it sits at rest. View.setSelected passes this
            // to the card's children through dispatchSetSelected, which EffectImageView uses to
            // start or pause its animation.
            viewHolder.itemView.setSelected(dX == 0f && dY == 0f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Example: with a list 1000 px wide the threshold is 500, and a drag of dX 300, dY 400
        // gives a distance of 500 and a ratio of 1; longer drags are capped at 1.
        double ratio = Math.sqrt(dX * dX + dY * dY) / getThreshold(viewHolder);
        if (ratio > 1f) {
            ratio = 1f;
        }

        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = recyclerView.getChildAt(i);
            // The last child is the top card at level 0 and is left to the default swipe drawing.
            // A card at level n shrinks by n scale gaps and moves up by one gap as the ratio goes
            // from 0 to 1, so at ratio 1 a level 2 card reaches the resting scale of level 1.
            int level = childCount - i - 1;
            if (level > 0) {
                view.setScaleX((float) (1f - CardConfig.SCALE_GAP * level + CardConfig.SCALE_GAP * ratio));
                // Cards at level MAX_SHOW_COUNT - 1 or deeper get only their X scale updated and
                // keep their height and offset.
                if (level < CardConfig.MAX_SHOW_COUNT - 1) {
                    view.setScaleY((float) (1f - CardConfig.SCALE_GAP * level + CardConfig.SCALE_GAP * ratio));
                    view.setTranslationY((float) (CardConfig.TRANS_Y_GAP * level - CardConfig.TRANS_Y_GAP * ratio));
                }
            }
        }
    }
    public interface OnItemChange{
        void onItemSelect(CutEffectRes data);
    }
}
