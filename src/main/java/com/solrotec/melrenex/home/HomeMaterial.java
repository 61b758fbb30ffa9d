/*
 * Shows one home group as a vertical block: the group's English title, its icon loaded by Glide, a
 * more button and a two-column grid of the group's items. The constructor inflates the layout and
 * creates the adapter, so the setters work right after construction. setDataSourceGroup takes the
 * sorted items from HomeDataWrapper, and setRecAdItem can then place an ad entry into a copy of
 * that list. The nested Adapter binds each item either as an ad tile or by its type, showing a
 * download badge when the content is absent.
 */
package com.solrotec.melrenex.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mirino.libstickercollage.stickervertical.sticker.StickerDataWrapper;
import com.mirino.libstickercollage.stickervertical.sticker.StickerGroup;
import com.mirino.libstickercollage.stickervertical.sticker.StickerStore;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.nordavia.libfuncview.effect.onlinestore.resource.EffectDataWrapper;
import com.nordavia.libfuncview.effect.onlinestore.resource.WBEMaterialRes;
import com.solrotec.melrenex.cutouteffect.CutoutEffectLibData;
import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;
import com.solrotec.melrenex.effect.EffectLibData;
import com.solrotec.melrenex.effect.PIPBItmapHandleType;
import com.solrotec.melrenex.effect.WBEffectRes;
import com.solrotec.melrenex.util.PointEventUtil;
import com.melrenex.bestcutout.libads.rec.RecBean;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class HomeMaterial extends LinearLayout {

    private Context mContext;
    private TextView mTitle;
    private ImageView mIcon;
    private View mMore;

    private RecyclerView mRecyclerView;
    private HomeMaterial.Adapter mAdapter;

    public HomeMaterial(Context context) {
        this(context, null);
    }

    public HomeMaterial(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeMaterial(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The layout is attached to this view before init, because init looks up its children.
        inflate(getContext(), R.layout.home_material_group, this);
        init();
    }


    /**
     * Only holders created after this call use the params, because the ViewHolder constructor
     * reads them once.
     */
    public void setItemLayoutParams(ViewGroup.LayoutParams params) {

        mAdapter.setLayoutParams(params);
    }

    /**
     * Item taps go to the adapter's listener, while the more listener is set on the ll_more view.
     */
    public void setListener(HomeMaterial.Adapter.onItemClickListener listener, View.OnClickListener moreListener) {
        mAdapter.setOnItemClickListener(listener);
        mMore.setOnClickListener(moreListener);
    }

    private void init() {
        mTitle = findViewById(R.id.group_title);
        mIcon = findViewById(R.id.iv_sticker_more);
        mMore = findViewById(R.id.ll_more);
        // The grid's id comes from the camera library's R class, not from this app's.
        mRecyclerView = findViewById(meltavik.best.libcamera.R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.getContext(), 2, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        mAdapter = new HomeMaterial.Adapter(mContext);
        mRecyclerView.setAdapter(mAdapter);
    }


    public void setDataSourceGroup(HomeGroup group) {

        mTitle.setText(group.getTitle_en());
        Glide.with(getContext()).asBitmap().placeholder(R.drawable.icon_home_group).load(group.getIcon()).into(mIcon);
        // The adapter keeps the very list stored in HomeDataWrapper, already sorted by getItems.
        List<HomeGroupItem> items = HomeDataWrapper.getInstance().getItems(group);
        mAdapter.setDataList(items);
    }

    /**
     * Copies the adapter's list so the shared list is left alone, then inserts the ad at position
     * 2 only when more than three items exist. For example, 4 items become 5 with the ad third,
     * and with three or fewer items the copy is set back unchanged. Each call inserts again, so
     * two calls give two ads. setDataSourceGroup must have run first, since addAll needs a
     * non-null list.
     */
    public void setRecAdItem(HomeGroupItem homeGroupItem) {
        // 将广告插入到列表中
        if (mAdapter != null) {
            List<HomeGroupItem> list = mAdapter.getDataList();
            List<HomeGroupItem> items = new ArrayList<>();
            items.addAll(list);
            if(items.size()>3) {
                items.add(2, homeGroupItem);
            }
            mAdapter.setDataList(items);
        }
    }

    /**
     * Passes through to the adapter, using positions in its current list, which include any
     * inserted ad.
     */
    public void notifyItemChanged(int position) {
        mAdapter.notifyItemChanged(position);

    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();

    }

    public static class Adapter extends RecyclerView.Adapter<HomeMaterial.Adapter.ViewHolder> {

        private Context mContext;
        /**
         * Set by reference in setDataList; the adapter never copies it.
         */
        private List<HomeGroupItem> mDataList;
        private ViewGroup.LayoutParams mParams;

        private HomeMaterial.Adapter.onItemClickListener onItemClickListener;

        public interface onItemClickListener {
            public void onItemClicked(int position, HomeGroupItem groupItem);
        }

        public void setOnItemClickListener(HomeMaterial.Adapter.onItemClickListener mOnItemClickListener) {
            this.onItemClickListener = mOnItemClickListener;
        }

        /**
         * Leaves mContext null, while binding and ViewHolder sizing both use it, so those need the
         * Context constructor.
         */
        public Adapter() {

        }

        public Adapter(Context context) {
            mContext = context;
        }

        public void setLayoutParams(ViewGroup.LayoutParams params) {
            mParams = params;
        }

        /**
         * Swaps the list reference and redraws every row.
         */
        public void setDataList(List<HomeGroupItem> dataList) {
            mDataList = dataList;
            notifyDataSetChanged();
        }

        public List<HomeGroupItem> getDataList() {
            return mDataList;
        }

        @Override
        public HomeMaterial.Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the root's XML layout params are dropped and the
            // ViewHolder sets its own.
            View view = View.inflate(parent.getContext(), R.layout.adapter_item_effect_lib, null);
            HomeMaterial.Adapter.ViewHolder holder = new HomeMaterial.Adapter.ViewHolder(view);

            return holder;
        }

        @Override
        public void onBindViewHolder(HomeMaterial.Adapter.ViewHolder holder, int position) {
            if (position < 0 || position >= getItemCount()) {
                return;
            }
            HomeGroupItem homeGroupItem = mDataList.get(position);
            if (homeGroupItem == null) {
                return;
            }

            // Ad entry: the tile gets a fresh ImageView inside item_fl, and children left from an
            // earlier bind are removed so recycled holders don't stack images. A show event is
            // logged once the image loads, and a tap logs a click event and opens the bean's
            // target with ACTION_VIEW.
            if (homeGroupItem.getTag() != null && homeGroupItem.getTag() instanceof RecBean) {
                RecBean bean = (RecBean) homeGroupItem.getTag();
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.item_fl.setVisibility(View.VISIBLE);
                holder.item_fl.removeAllViews();
                holder.item_fl.addView(imageView);
                SimpleTarget target = new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        PointEventUtil.logAppRecEvent("flownative", bean.getName() + "_show");
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }
                };

                // DiskCacheStrategy.ALL keeps both the downloaded data and the decoded result on
                // disk.
                Glide.with(mContext).applyDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).load(bean.getIcon_link()).into(target);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PointEventUtil.logAppRecEvent("flownative", bean.getName() + "_click");
                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getTarget())));
                    }
                });

            } else if (homeGroupItem.getType().equals(HomeNetConstant.CATEGORY_TYPE_STICKER)) {

                // Non-ad items branch on type, which must be non-null. A type outside the four
                // handled here, such as blur or hot, leaves the holder's views as an earlier bind
                // left them.
                Glide.with(mContext).asBitmap().load(homeGroupItem.getSmall_img()).apply(new RequestOptions().centerCrop().placeholder(meltavik.best.libcamera.R.drawable.material_glide_load_default_500)).into(holder.itemImage);
                holder.itemName.setText(homeGroupItem.getName());
                // Hiding item_fl clears any ad view that a recycled holder may still show.
                holder.item_fl.setVisibility(View.GONE);
                holder.icon_live.setVisibility(View.GONE);
                StickerGroup stickerGroup = StickerDataWrapper.getInstance().getStickerById(homeGroupItem.getUniqid());
                // The download badge is hidden only when the sticker group is known and
                // StickerStore reports it as present.
                if (stickerGroup != null && StickerStore.getInstance(mContext).isStickerExist(stickerGroup)) {
                    holder.itemDownload.setVisibility(View.GONE);
                } else {
                    holder.itemDownload.setVisibility(View.VISIBLE);
                }
            } else if (homeGroupItem.getType().equals(HomeNetConstant.CATEGORY_TYPE_Filter)) {
                Glide.with(mContext).asBitmap().load(homeGroupItem.getSmall_img()).apply(new RequestOptions().centerCrop().placeholder(meltavik.best.libcamera.R.drawable.material_glide_load_default_500)).into(holder.itemImage);
                holder.itemName.setText(homeGroupItem.getName());
                holder.item_fl.setVisibility(View.GONE);
                holder.icon_live.setVisibility(View.GONE);
                WBEMaterialRes res = EffectDataWrapper.getInstance(mContext).getEffectByUniqid(homeGroupItem.getUniqid());
                // Filters follow the same rule, checked through EffectDataWrapper's content test.
                if (res != null && res.isContentExist()) {
                    holder.itemDownload.setVisibility(View.GONE);
                } else {
                    holder.itemDownload.setVisibility(View.VISIBLE);
                }
            } else if (homeGroupItem.getType().equals(HomeNetConstant.CATEGORY_TYPE_EFFECTS)) {
                Glide.with(mContext).asBitmap().load(homeGroupItem.getSmall_img()).apply(new RequestOptions().centerCrop().placeholder(meltavik.best.libcamera.R.drawable.material_glide_load_default_500)).into(holder.itemImage);
                holder.itemName.setText(homeGroupItem.getName());
                holder.item_fl.setVisibility(View.GONE);
                WBEffectRes res = EffectLibData.getInstance().getEffectByUniqId(homeGroupItem.getUniqid());
                if (res != null && res.isContentExits(mContext)) {
                    holder.itemDownload.setVisibility(View.GONE);
                } else {
                    holder.itemDownload.setVisibility(View.VISIBLE);
                }
                // The live marker shows only for effects whose type is the video handling type; a
                // null res hides it.
                if(res!=null && res.getType().equals(PIPBItmapHandleType.VIDEO)){
                    holder.icon_live.setVisibility(View.VISIBLE);
                }else{
                    holder.icon_live.setVisibility(View.GONE);
                }
            }else if (homeGroupItem.getType().equals(HomeNetConstant.CATEGORY_TYPE_CUT)) {
                Glide.with(mContext).asBitmap().load(homeGroupItem.getSmall_img()).apply(new RequestOptions().centerCrop().placeholder(meltavik.best.libcamera.R.drawable.material_glide_load_default_500)).into(holder.itemImage);
                holder.itemName.setText(homeGroupItem.getName());
                holder.item_fl.setVisibility(View.GONE);
                holder.icon_live.setVisibility(View.GONE);
                // Matting items follow the same download rule through the cutout library data.
                CutEffectRes res = CutoutEffectLibData.getInstance().getEffectByUniqId(homeGroupItem.getUniqid());
                if (res != null && res.isContentExits(mContext)) {
                    holder.itemDownload.setVisibility(View.GONE);
                } else {
                    holder.itemDownload.setVisibility(View.VISIBLE);
                }
            }

        }


        @Override
        public int getItemCount() {
            // With no list yet there are zero rows, so the grid stays empty until setDataList
            // runs.
            if (mDataList == null) {
                return 0;
            }
            return mDataList.size();

        }

        /**
         * An inner class, so it reads the adapter's mParams, mContext, mDataList and listener.
         */
        class ViewHolder extends RecyclerView.ViewHolder {


            private ImageView itemImage;
            private TextView itemName;
            private ImageView itemDownload;
            FrameLayout item_fl;
            private ImageView icon_live;

            public ViewHolder(View itemView) {
                super(itemView);
                if (mParams != null) {
                    itemView.setLayoutParams(mParams);
                } else {
                    // Builds a square tile of half the screen width less 10dp; for example, 1080
                    // px wide with 10dp as 30 px gives 540 - 30 = 510 px. The dimen margin is
                    // applied on all four sides.
                    int itemWidth = DMScreenInfoUtil.screenWidth(mContext) / 2 - DMScreenInfoUtil.dip2px(mContext, 10);
                    int margin = (int) itemView.getResources().getDimension(R.dimen.home_adapter_item_margin);
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(itemWidth, itemWidth);

                    params.setMargins(margin, margin, margin, margin);
                    itemView.setLayoutParams(params);
                }
                item_fl = itemView.findViewById(R.id.item_fl);
                itemImage = itemView.findViewById(R.id.img);
                itemName = itemView.findViewById(R.id.name);
                itemDownload = itemView.findViewById(R.id.d_status);
                icon_live = itemView.findViewById(R.id.icon_live);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position can be -1 while the adapter is updating, or stale after the
                        // list shrank, so both bounds are checked before the item is fetched.
                        int position = ViewHolder.this.getAdapterPosition();
                        if (position < 0 || position >= mDataList.size()) {
                            return;
                        }
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClicked(position, mDataList.get(position));
                        }
                    }
                });
            }
        }

    }
}
