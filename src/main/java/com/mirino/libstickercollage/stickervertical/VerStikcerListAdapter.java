/*
 * Shows one sticker icon per row of a list view, taking the rows from a VerStickerImageManager.
 * setStickerDataManager replaces that manager and refreshes the list. Each row's Holder is kept in
 * holderList so that dispose() can recycle the icon bitmaps of all tracked rows. getView also
 * recycles a reused row's old bitmap before it binds the new icon. Bitmap memory is therefore
 * freed per row rather than left to the garbage collector.
 */
package com.mirino.libstickercollage.stickervertical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mirino.libstickercollage.R;

import java.util.ArrayList;
import java.util.List;

import org.nordavia.lib.resource.DMWBRes;

public class VerStikcerListAdapter extends BaseAdapter  {

	private Context mContext;
	private List<Holder> holderList;
	private Handler handler = new Handler();

	private VerStickerImageManager mManager;

	public VerStikcerListAdapter(Context context) {
		mContext = context;
		holderList = new ArrayList<Holder>();
	}

	/**
	 * Old row bitmaps are recycled before a fresh manager is built. A resource whose icon type is
	 * CACHE fills the manager from the stored list; any other resource, including a null sr, takes
	 * the online branch. notifyDataSetChanged then makes getCount and getView read the new
	 * manager.
	 */
	public void setStickerDataManager(VerStickerImageRes sr, int selectIndex) {
		dispose();
		mManager = new VerStickerImageManager(mContext);

		if (sr!= null && sr.getIconType() == DMWBRes.LocationType.CACHE) {
			mManager.initStoreStickerImageList(sr, selectIndex);
		} else {
			mManager.initOnLineStickerImageList(sr, selectIndex);
		}
		notifyDataSetChanged();
	}

	/**
	 * Recycles the bitmap shown in every tracked row and forgets the rows. A row that is reused
	 * afterwards is added to the list again in getView.
	 */
	public void dispose() {
		for (Holder h : holderList) {
			h.dispose();
		}
		holderList.clear();
	}

	@Override
	public int getCount() {
		if (mManager != null) {
			return mManager.getCount();
		} else {
			return 0;
		}
	}

	@Override
	public VerStickerImageRes getItem(int position) {
		VerStickerImageRes sr = null;
		if (mManager != null) {
			sr = mManager.getRes(position);
		}
		return sr;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row and its Holder only when there is no convertView to reuse. Until a manager is
	 * set, a new row's icon stays empty. The selection marker is hidden on every bind.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ver_list_item, parent, false);
			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.list_item_image);
			holder.selectImageView = (ImageView) convertView
					.findViewById(R.id.list_item_select_img);

			convertView.setTag(holder);
			holderList.add(holder);
		} else {
			holder = (Holder) convertView.getTag();
			// Frees the bitmap the reused row was showing before the row takes the icon for its
			// new position.
			holder.dispose();
			// dispose() empties holderList, so a row reused after it is listed again.
			if (!holderList.contains(holder)) {
				holderList.add(holder);
			}
		}
		if (mManager != null) {
			holder.imageView.setImageBitmap(mManager.getRes(position).getIconBitmap(holder.imageView));
		}
		holder.selectImageView.setVisibility(View.INVISIBLE);
		return convertView;
	}

	private static class Holder {
		public ImageView imageView;
		public ImageView selectImageView;

		/**
		 * The image is cleared from the view before its bitmap is recycled, so the view never
		 * draws a recycled bitmap. The drawable must be a BitmapDrawable or the cast throws. An
		 * already recycled bitmap is skipped, so calling this twice is harmless.
		 */
		private void recycleImageView(ImageView iv) {
			if (iv == null) {
				return;
			}

			Drawable d = iv.getDrawable();
			iv.setImageBitmap(null);
			if (d != null) {
				BitmapDrawable bd = (BitmapDrawable) d;
				bd.setCallback(null);
				Bitmap bm = bd.getBitmap();
				if (bm != null && !bm.isRecycled()) {
				     bm.recycle();
				}

			}
		}

		public void dispose() {
			recycleImageView(imageView);
		}
	}
}
