/*
 * Shows one slide per CutEffectRes in a RecyclerView, loading each item's raw image with Glide. On
 * each bind, setData stops and recycles any EffectDrawable still in the view, records the new
 * item, then starts two separate loads: the raw image and the effect image. Only the slide at
 * position 4 keeps both bitmaps, each tagged with the resource name, and switches to an animated
 * EffectDrawable once getBitmap can return the pair. The raw bitmap from position 3 is kept in the
 * adapter so that onSwiped can show it again, or reload it when it is gone.
 */
package com.solrotec.melrenex.cutouteffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.solrotec.melrenex.card.ICardInterface;
import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;

import java.util.List;

public class CutOutSlideAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * Held by reference, not copied, so refreshAdList inserts into the caller's own list, which
     * must therefore be mutable.
     */
    private List<CutEffectRes> effects;

    /**
     * Shared by all holders: written by whichever holder binds position 3 and read by onSwiped in
     * any holder; null until that load finishes.
     */
    private Bitmap pos3RawBitmap;

    public CutOutSlideAdapter(Context context, List<CutEffectRes> effects) {
        mContext = context;
        this.effects = effects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_cutoutslide, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            MyViewHolder myholder = (MyViewHolder) holder;
            CutEffectRes data = effects.get(position);
            myholder.setData(data,effects,position);
        }
    }

    @Override
    public int getItemCount() {
        return effects == null ? 0 : effects.size();
    }

    public interface EffectItemClickLinstener {
        void onItemClicked(CutEffectRes effect);
    }
    private EffectItemClickLinstener mEffectItemClickLinstener;
    public void setEffectItemClickLinstener(EffectItemClickLinstener l) {
        mEffectItemClickLinstener = l;
    }
    /**
     * Inserts at index 2, so later items move down one place and change which items get the
     * position 3 and 4 handling. Example: with A, B, C, D, E the list becomes A, B, ad, C, D, E,
     * so C is now at 3 and D at 4. With fewer than two items nothing is inserted, but the list is
     * still redrawn.
     */
    void refreshAdList(CutEffectRes ad) {
        if (effects != null) {
            if (effects.size() >= 2) {
                effects.add(2, ad);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Pairs a bitmap with the resource name it was loaded for, so getBitmap can reject a bitmap
     * left from an earlier binding.
     */
    class BitmapWidthName {
        Bitmap bitmap;
        String name;

        public BitmapWidthName(Bitmap bitmap, String name) {
            this.bitmap = bitmap;
            this.name = name;
        }

        public boolean isRecycled() {
            return bitmap != null && bitmap.isRecycled();
        }

        /**
         * TextUtils.equals treats two nulls as equal, so a null stored name matches an item whose
         * name is null.
         */
        public boolean isMe(String name) {
            return TextUtils.equals(this.name, name);
        }
    }

    /**
     * Also serves as the bitmap source given to EffectDrawable, through getBitmap.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements EffectDrawable.EffectDrawableBitmap, ICardInterface {

        private ConstraintLayout slide_root;

        private ImageView img;
        private ImageView icon_hot;

        private Context context;
        CutEffectRes item;

        /**
         * Filled only at position 4 and not cleared on rebinding, so getBitmap compares each
         * stored name with the current item.
         */
        BitmapWidthName rawBitmap = null;
        BitmapWidthName effectBitmap = null;

        public MyViewHolder(View itemView) {
            super(itemView);
            slide_root = itemView.findViewById(R.id.slide_root);
            img = itemView.findViewById(R.id.slide_pic);
            icon_hot = itemView.findViewById(R.id.icon_hot);
            context = mContext;
        }

        /**
         * The old EffectDrawable is stopped and recycled before new loads start, because a reused
         * holder may now stand for another position.
         */
        public void setData(final CutEffectRes items,List<CutEffectRes> list,final int pos) {
            try {
                if (img != null) {
                    Drawable drawable = img.getDrawable();
                    if (drawable instanceof EffectDrawable) {
                        ((EffectDrawable) drawable).stop();
                        ((EffectDrawable) drawable).recycle();
                    }
                }

                // Must be set before the loads start, since their callbacks compare the captured
                // items with this field.
                item = items;

                    // Results go to new SimpleTargets, not to the ImageView, so a result for an
                    // earlier binding can still arrive; the item check discards it.
                    Glide.with(mContext)
                            .asBitmap()
                            .load(item.getRawimg())
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    // A load for an earlier binding of this holder is dropped.
                                    if (bitmap == null || items != item)
                                        return;

                                    if (pos == 3) {
                                        pos3RawBitmap = bitmap;
                                    }

                                    // The raw image is shown at once and is then replaced by an
                                    // EffectDrawable if the effect bitmap has already arrived.
                                    if (pos == 4) {
                                        rawBitmap = new BitmapWidthName(bitmap, item.getResName());
                                        try {
                                            img.setImageBitmap(bitmap);
                                            if (getBitmap() != null) {
                                                EffectDrawable effectDrawable = new EffectDrawable(MyViewHolder.this);
                                                img.setImageDrawable(effectDrawable);
                                                effectDrawable.start();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        img.setImageBitmap(bitmap);
                                    }
                                }
                            });

                // Every position loads the effect image, but only position 4 keeps the result.
                Glide.with(mContext)
                                    .asBitmap()
                                    .load(item.getImgUrl())
                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                            if (bitmap == null || items != item)
                                                return;
                                            if (pos == 4) {
                                                effectBitmap = new BitmapWidthName(bitmap, item.getResName());
                                                try {
                                                    // getBitmap is null until both loads are done, so
                                                    // whichever load finishes second builds the
                                                    // EffectDrawable.
                                                    if (getBitmap() != null) {
                                                        EffectDrawable effectDrawable = new EffectDrawable(MyViewHolder.this);
                                                        img.setImageDrawable(effectDrawable);
                                                        effectDrawable.start();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });

                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mEffectItemClickLinstener != null) {
                            mEffectItemClickLinstener.onItemClicked(item);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Returns the raw and effect bitmaps, in that order, only when both exist, neither is
         * recycled, and both carry the current item's resource name; otherwise it returns null.
         */
        @Override
        public Bitmap[] getBitmap() {
            if (item != null && rawBitmap != null && !rawBitmap.isRecycled() && rawBitmap.isMe(item.getResName())) {
                if (effectBitmap != null && !effectBitmap.isRecycled() && effectBitmap.isMe(item.getResName())) {
                    return new Bitmap[]{rawBitmap.bitmap, effectBitmap.bitmap};
                }
            }
            return null;
        }

        /**
         * Acts only while an EffectDrawable is shown and the list has a position 3. It then shows
         * position 3's raw image, taken from the shared bitmap or reloaded after the view is
         * cleared. This reload callback has no binding check.
         */
        @Override
        public void onSwiped() {
            try {
	        if (img != null && img.getDrawable() instanceof EffectDrawable && effects.size() > 3) {
                    if (pos3RawBitmap != null && !pos3RawBitmap.isRecycled()) {
                        img.setImageBitmap(pos3RawBitmap);
                    } else {
                        img.setImageDrawable(null);

                         Glide.with(mContext)
                                .asBitmap()
                                .load(effects.get(3).getRawimg())
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop())
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                    if (bitmap == null)
                                        return;
                                	img.setImageBitmap(bitmap);
                                    }
                                });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
