/*
 * Binds each CutEffectRes to an inflated item. The item's frame is sized from a "width_height"
 * string, and its image is loaded through Glide with rounded corners. Taps on the image pass the
 * bound position to the listener set through the setter. The list is kept by reference, so inserts
 * made by refreshAdList change the caller's list too.
 */
package com.solrotec.melrenex.cutouteffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.photoeditor.photoeffect.filter.stickers.R;
import com.solrotec.melrenex.cutouteffect.res.CutEffectRes;

import java.util.List;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class CutOutEffectListAdapter extends RecyclerView.Adapter {

	private Context mContext;
	private List<CutEffectRes> effects;
	private EffectItemClickLinstener mEffectItemClickLinstener;

	public void setEffectItemClickLinstener(EffectItemClickLinstener l) {
		mEffectItemClickLinstener = l;
	}

	public CutOutEffectListAdapter(Context context, List<CutEffectRes> effects) {
		mContext = context;
		this.effects = effects;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.adapter_item_cutout_lib, parent, false);
		return new MyViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only MyViewHolder is ever created, so this check always passes for holders from this
		// adapter.
		if(holder instanceof MyViewHolder){
			((MyViewHolder)holder).setData(position);
		}
	}

	@Override
	public int getItemCount() {
		// A null list shows as an empty grid.
		if (effects == null) {
			return 0;
		} else {
			return effects.size();
		}
	}

	class MyViewHolder extends RecyclerView.ViewHolder {
		private FrameLayout root;
		private ImageView img;
		private ImageView icon_hot;

		public MyViewHolder(View itemView) {
			super(itemView);
			root = (FrameLayout) itemView.findViewById(com.nordavia.libsquare.R.id.root);
			img = (ImageView) itemView.findViewById(R.id.img);
			icon_hot = (ImageView) itemView.findViewById(R.id.icon_hot);
		}

		public void setData(final int pos) {
			try {
				CutEffectRes res = effects.get(pos);
				String image_w_h = res.getImage_w_h();

				// An empty string falls back to a square. A null string throws here, and the catch
				// skips the rest of the bind.
				if(image_w_h.length() == 0) {
					image_w_h = "1_1";
				}
				// Size the item from its "width_height" aspect ratio
				String[] split = image_w_h.split("_");
				// Anything other than two digit-only parts leaves the frame at its layout size.
				// Digit strings too long for an int make parseInt throw, which is caught.
				if(split.length == 2
						&& split[0].matches("^\\d+$")
						&& split[1].matches("^\\d+$")) {
					int screenWidth = DMScreenInfoUtil.screenWidth(mContext);
					int displayWidth = screenWidth/2 - DMScreenInfoUtil.dip2px(mContext, 10);
					ViewGroup.LayoutParams params = root.getLayoutParams();
					params.width = displayWidth;
					// Example: if displayWidth is 510 and the ratio is "3_4", the height is
					// 510/3*4 = 680. A first part of 0 gives an infinite float, which casts to
					// Integer.MAX_VALUE.
					params.height = (int) ((displayWidth/1.0f / Integer.parseInt(split[0]))  * Integer.parseInt(split[1]));
					root.setLayoutParams(params);

				}

				RequestBuilder<Bitmap>  requestBuilder = Glide.with(mContext)
						.asBitmap()
						.load(res.getImgUrl());
				RequestOptions mRequestOptions = new RequestOptions()
						.diskCacheStrategy(DiskCacheStrategy.ALL);
				// Rounds the loaded bitmap's corners with a 4dp radius.
				requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCorners(DMScreenInfoUtil.dip2px(mContext, 4))))
						.into(img);

				// A new listener is made on each bind, capturing that bind's position.
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(mEffectItemClickLinstener != null){
							mEffectItemClickLinstener.onItemClicked(pos);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public interface EffectItemClickLinstener {
		public void onItemClicked(int pos);
	}

	/**
	 * Inserts the ad as the third item only when there are at least two effects; shorter lists are
	 * just refreshed. With 5 effects, the item at index 2 moves to 3, and the full rebind updates
	 * the captured click positions.
	 */
	void refreshAdList(CutEffectRes ad) {
		if (effects != null) {
			if (effects.size() >= 2) {
				effects.add(2, ad);
			}
			notifyDataSetChanged();
		}
	}
}
