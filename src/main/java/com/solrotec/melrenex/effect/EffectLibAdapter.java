/*
 * Feeds a RecyclerView with effect thumbnails. When the native-ad loader is enabled, it also
 * places an ad slot after every rowCount * adLineInterval effect items. getItemCount,
 * getItemViewType and MyViewHolder.getRealPosition share the same spacing arithmetic, so each
 * adapter position maps back to an index in the effects list that the caller passed in and still
 * holds. Effect rows size their image from the item's width_height ratio, load it from assets or
 * through Glide, and forward taps to the registered listener; rows tagged with a RecBean show a
 * promo image instead. Call onDestroy when the screen ends to release the ad loader and the
 * listener.
 */
package com.solrotec.melrenex.effect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.solrotec.melrenex.util.PointEventUtil;
import com.melrenex.bestcutout.libads.ListNativeAdLoader;
import com.melrenex.bestcutout.libads.admob.AdmobConstants;
import com.melrenex.bestcutout.libads.admob.ListAdmobNativeAdLoader;
import com.melrenex.bestcutout.libads.rec.RecBean;

import java.util.List;

import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class EffectLibAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Null unless the ad flag was positive at construction; every ad branch below tests it, so a
     * null loader gives a plain effect list.
     */
    private ListNativeAdLoader<?> listNativeAdLoader;

    /**
     * Together with rowCount this sets the ad period: one ad slot follows each rowCount *
     * adLineInterval effect items. Neither may be zero while the loader exists, since getItemCount
     * divides by both.
     */
    private int adLineInterval = 5; //default every 5 lines
    private int rowCount = 1; //default only one image in every line

    private EffectItemClickLinstener mEffectItemClickLinstener;
    /**
     * Held by reference, so refreshAdList inserts into the caller's own list.
     */
    private List<WBEffectRes> effects;

    public EffectLibAdapter(Context context,List<WBEffectRes> datas){
        this.mContext = context;
        this.effects = datas;
        initNativeAd();
    }

    private void initNativeAd() {
        boolean isPositive = AdmobConstants.isPositive("Themelist_na_as");
        if (isPositive) {
            listNativeAdLoader = new ListAdmobNativeAdLoader(mContext);
            listNativeAdLoader.setResumed(true);
            listNativeAdLoader.setListAdListener(new ListNativeAdLoader.ListAdListener() {
                @Override
                public void onAdLoaded(int listPosition) {
                    // Rebinds only the row whose ad arrived, which runs onBindViewHolder and
                    // NativeAdViewHolder.load again for that position.
                    EffectLibAdapter.this.notifyItemChanged(listPosition);
                }

                @Override
                public void onAdClicked(int listPosition) {
                }
            });
        }
    }

    public void setEffectItemClickLinstener(EffectItemClickLinstener linstener){
        this.mEffectItemClickLinstener = linstener;
    }

    /**
     * Once the loader is null, getItemViewType and getItemCount fall back to the plain list the
     * next time the adapter is laid out.
     */
    public void onDestroy(){
        this.mEffectItemClickLinstener = null;

        if (listNativeAdLoader != null) {
            listNativeAdLoader.onDestroy();
            listNativeAdLoader = null;
        }
    }

    public interface EffectItemClickLinstener{
        public void onItemClicked(WBEffectRes wbeffectRes);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType 1 comes only from getItemViewType; checking the loader again keeps ad rows from
        // being inflated after onDestroy.
        if (listNativeAdLoader != null && viewType == 1) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_native_ad, parent, false);
            return new NativeAdViewHolder(inflate);
        }

        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_effect_lib, parent, false);
        return  new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).setData();
        }else if (holder instanceof NativeAdViewHolder) {
            ((NativeAdViewHolder) holder).load();
        }
    }

    public void setResumed(boolean resumed) {
        if (listNativeAdLoader == null)return;
        listNativeAdLoader.setResumed(resumed);
    }

    public void setAdLineInterval(int adLineInterval) {
        this.adLineInterval = adLineInterval;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (listNativeAdLoader == null)return 0;

        // With rowCount 1 and adLineInterval 5 the period is 6, so positions 5, 11, 17 are ads;
        // position 0 is excluded, and positions below 5 give a negative remainder that is never
        // zero.
        if (position>0 && (position - rowCount * adLineInterval) % (rowCount * adLineInterval + 1) == 0) {
            return 1;
        }else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        if(effects==null)return 0;
        if (listNativeAdLoader == null) return effects.size();
        // Adds one slot per full period: 12 effects with 1 and 5 give 12 + 12/5/1 = 14 rows, with
        // ads at 5 and 11. Integer division drops a partial period, so a short tail gets no ad
        // after it.
        return effects.size() + (effects.size() / adLineInterval / rowCount);
    }

    private class NativeAdViewHolder extends RecyclerView.ViewHolder {

        private final ViewGroup adContainer;
        private View root;

        public NativeAdViewHolder(View view) {
            super(view);
            root = view;
            adContainer = (ViewGroup) root.findViewById(R.id.ad_container);
        }

        private int getRealPosition() {
            return getAdapterPosition() / rowCount / adLineInterval;
        }

        public void load() {
            // Clearing first keeps a recycled holder from showing the ad of the row it last bound.
            adContainer.removeAllViews();
            if (listNativeAdLoader == null) return;
            int adapterPosition = getAdapterPosition();
            // Ads are keyed by adapter position, the same position the loader reports back in
            // onAdLoaded.
            View nativeAdView = listNativeAdLoader.getNativeAdView(adapterPosition);
            if (nativeAdView != null) {
                // An Android View can have only one parent, so an ad view still attached to an
                // older container is detached before being added here.
                if (nativeAdView.getParent() != null) {
                    ViewGroup parent = (ViewGroup) nativeAdView.getParent();
                    parent.removeAllViews();
                }
                adContainer.addView(nativeAdView);
            }
        }
    }

    class MyViewHolder extends  RecyclerView.ViewHolder {
        private ImageView img;
        private TextView name;
        private View status;
        private FrameLayout item_fl;
        private ImageView icon_live;

        public MyViewHolder(View itemView) {
            super(itemView);

            img = (ImageView) itemView.findViewById(R.id.img);
            status = itemView.findViewById(R.id.d_status);
            name= (TextView) itemView.findViewById(R.id.name);
            icon_live = (ImageView) itemView.findViewById(R.id.icon_live);
            item_fl = (FrameLayout) itemView.findViewById(R.id.item_fl);
        }
        private int getRealPosition() {
            if(listNativeAdLoader == null){
                return getAdapterPosition();
            }else{
                int apos = getAdapterPosition();
                // Subtracts the ad slots before this row: apos 12 with period 6 gives 13/6 = 2
                // ads, so effects index 10; apos 4 gives 0 ads and index 4.
                int adcout = (apos+1)/((rowCount * adLineInterval) + 1);
                return apos-adcout;
            }
        }

        public void setData(){
            int real = getRealPosition();
            try{
                final WBEffectRes effectRes = effects.get(real);
                String img_w_h=effectRes.getImage_w_h();
                // An empty ratio is treated as square.
                if(img_w_h.length() == 0){
                    img_w_h="1_1";
                }
                String[] img_w_h_arr=img_w_h.split("_");
                // only resize when the ratio is given as "width_height" in digits
                if(img_w_h_arr.length == 2 && img_w_h_arr[0].matches("^\\d+$") && img_w_h_arr[1].matches("^\\d+$")){
                    // The image is half the screen width minus 15dp, and the height keeps the
                    // ratio. For a 1080 px screen where 15dp is 45 px and ratio 330_418: w = 495,
                    // height = 495/330*418 = 627.
                    int w = DMScreenInfoUtil.screenWidth(mContext)/2- DMScreenInfoUtil.dip2px(mContext,15);

                    FrameLayout.LayoutParams params =  (FrameLayout.LayoutParams) img.getLayoutParams();
                    params.width = w;
                    params.height = (int)(1f * w/Integer.parseInt(img_w_h_arr[0])*(Integer.parseInt(img_w_h_arr[1])));
                    img.setLayoutParams(params);
                }

                // Promo rows draw a Glide image into item_fl and return early, skipping the name,
                // status, badge and click setup below.
                if(effectRes.getTag() != null && effectRes.getTag() instanceof RecBean){
                    final RecBean tag = (RecBean)effectRes.getTag();
                    ImageView iv = new ImageView(mContext);
                    item_fl.setVisibility(View.VISIBLE);
                    item_fl.removeAllViews();
                    item_fl.addView(iv);
                    Glide.with(mContext).applyDefaultRequestOptions(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).load(tag.getIcon_link()).into(iv);

                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Logs the click under the promo's name, then opens its target URI
                            // with ACTION_VIEW.
                            PointEventUtil.logAppRecEvent("effectnative",tag.getName()+"_click");
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tag.getTarget())));
                        }
                    });
                    return;
                }

                // A recycled holder may still carry a promo view, so the overlay is emptied and
                // hidden for ordinary effects.
                item_fl.removeAllViews();
                item_fl.setVisibility(View.GONE);

                // Built-in effects decode a bitmap directly from assets; the others go through
                // Glide with full disk caching and a placeholder.
                if(effectRes.getResType() == WBEffectResType.ASSETS){
                    Bitmap bmp = DMBitmapUtil.getImageFromAssetsFile(mContext.getResources(),effectRes.getImgUrl());
                    img.setImageBitmap(bmp);
                }else{
                    Glide.with(mContext).asBitmap()
                            .load(effectRes.getImgUrl())
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.effect_default_small))
                            .into(img);
                }
                name.setText(effectRes.getResName());
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is null before it is set and after onDestroy; the tap is
                        // then ignored.
                        if(mEffectItemClickLinstener != null){
                            mEffectItemClickLinstener.onItemClicked(effectRes);
                        }
                    }
                });

                // The status view shows only while the effect's content is not yet on the device.
                if(effectRes.isContentExits(mContext)){
                    status.setVisibility(View.GONE);
                }else{
                    status.setVisibility(View.VISIBLE);
                }
                // The live icon marks effects whose type equals the VIDEO handle type.
                if(effectRes.getType().equals(PIPBItmapHandleType.VIDEO)){
                    icon_live.setVisibility(View.VISIBLE);
                }else{
                    icon_live.setVisibility(View.GONE);
                }

            }catch (Exception e){
                // Any failure here, such as an index beyond the list or a null field, is only
                // logged and leaves the row partly bound.
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the item at index 2 only when the shared list already holds at least two entries,
     * then rebinds every row because all later positions shift.
     */
    void refreshAdList(WBEffectRes mAdData) {
        if(effects==null) return;
        if(effects.size()>=2){
            effects.add(2,mAdData);
        }
        notifyDataSetChanged();
    }
}
