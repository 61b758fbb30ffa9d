/*
 * Binds maps of strings to card rows and can put one externally supplied native ad view at
 * AD_INDEX. Each card's main image is sized to a 668:334 box over the screen width less 50dp. Icon
 * and main bitmaps are loaded from assets per row and recycled when the row is reused or when
 * recycleAllBitmap runs. Taps on the install text pass the row's type, package and activity name
 * to the OnInstallClickListener.
 */
package org.nordavia.lib.recommend.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.sysoperation.R;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class DMCardRecommendAdapter extends BaseAdapter {
	private Context context;
	private int width = 668;
	private int height = 334;
	private int screenWidth;
	private int actualHeight;
	private int flActualHeight;
	private List<Map<String, String>> list;
	private OnInstallClickListener mListener;
	private List<ViewHolder> holderList = new ArrayList<ViewHolder>();

	/**
	 * -1 means no ad slot, so positions map straight to list indexes.
	 */
	private int AD_INDEX = -1;

	private boolean ad_first = false;
	public interface OnInstallClickListener {
		public void operatorEvent(int type, String packageName,
				String startActivityName);
	}

	public DMCardRecommendAdapter(Context context) {
		this.context = context;
	}

	public DMCardRecommendAdapter(Context context,
			List<Map<String, String>> list) {
		this.context = context;
		// Example: on a 1080 px screen where 50dp is 150 px, screenWidth is 930. The scale is
		// 668/930, so the card height is 334*930/668 = 465, half the width.
		screenWidth = DMScreenInfoUtil.screenWidth(context)
				- DMScreenInfoUtil.dip2px(context, 50.0F);
		float scale = (float) width / screenWidth;
		flActualHeight = actualHeight = (int) (height / scale);
		this.list = list;
	}

	// nativeAd
	private View mNatvieView;
	private boolean isSetNativeAd = false;

	/**
	 * Until detachNativeAdView is called, getView returns v itself for adIndex, and each later
	 * position reads the list entry one place back.
	 */
	public void setNativeAdView(int adIndex, View v) {
		isSetNativeAd = true;
		AD_INDEX = adIndex;
		mNatvieView = v;
	}

	public void detachNativeAdView() {
		isSetNativeAd = false;
		mNatvieView = null;
	}

	/**
	 * Clears every map and the list, which is the caller's own list object, and drops the context.
	 * getView must not run after this; getCount then reports 0.
	 */
	public void recycleAllBitmap() {
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).clear();
			}
			list.clear();
			list = null;
		}

		context = null;
		for (int i = 0; i < holderList.size(); i++) {
			ViewHolder vh = holderList.get(i);
			vh.img_icon.setImageBitmap(null);
			if (vh.iconBitmap != null && !vh.iconBitmap.isRecycled()) {
				vh.iconBitmap.recycle();
			}
			vh.iconBitmap = null;

			vh.img_main.setImageBitmap(null);
			if (vh.mainBitmap != null && !vh.mainBitmap.isRecycled()) {
				vh.mainBitmap.recycle();
			}
			vh.mainBitmap = null;
		}

		holderList.clear();
	}

	public void setInstallClickListener(OnInstallClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		if (list != null) {
			return list.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public final class ViewHolder {
		public ImageView img_icon;
		public TextView desc;
		public ImageView img_main;
		public TextView install;
		public Bitmap iconBitmap, mainBitmap;
		public RelativeLayout ly_main;
		public TextView title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without a set ad view, the ad position falls through and is drawn from the list like a
		// normal card.
		if (position == AD_INDEX) {
			if (isSetNativeAd) {
				return mNatvieView;
			}
		}
		if (convertView != null) {
			// Views with no tag are not reused as cards; a fresh card is inflated instead.
			if (convertView.getTag() == null) {
				convertView = null;
			}
		}

		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dm_view_card_recommend_item, parent, false);
			vh.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			vh.img_main = (ImageView) convertView.findViewById(R.id.image_main);
			vh.desc = (TextView) convertView.findViewById(R.id.txt_Desc);
			vh.ly_main = (RelativeLayout) convertView.findViewById(R.id.ly_main);
			vh.title = (TextView) convertView.findViewById(R.id.appName);
			vh.install = (TextView) convertView.findViewById(R.id.txt_install);
			convertView.setTag(vh);
			holderList.add(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
			// The old bitmaps are unbound before recycle so the ImageView never draws a recycled
			// bitmap.
			vh.img_icon.setImageBitmap(null);
			if (vh.iconBitmap != null && !vh.iconBitmap.isRecycled()) {
				vh.iconBitmap.recycle();
			}
			vh.iconBitmap = null;

			vh.img_main.setImageBitmap(null);
			if (vh.mainBitmap != null && !vh.mainBitmap.isRecycled()) {
				vh.mainBitmap.recycle();
			}
			vh.mainBitmap = null;
		}

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) vh.img_main.getLayoutParams();
		params.width = screenWidth;
		params.height = flActualHeight;
		vh.img_main.setLayoutParams(params);
		// With the 465 px image and 120dp as 360 px, each row is 825 px tall.
		convertView
				.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						flActualHeight + DMScreenInfoUtil.dip2px(context, 120.0F)));

		// positions after the ad slot are shifted by one
		int index = position;
		// Example with AD_INDEX 2: position 3 reads list entry 2, while positions 0 to 2 read
		// their own index.
		if (position > AD_INDEX && AD_INDEX >= 0) {
			index = position - 1;
		}

		final Map<String, String> map = list.get(index);
		Bitmap bitmap = null;
		try {
			// A missing key becomes the string "null" through String.valueOf; an OutOfMemoryError
			// leaves the bitmap null and the image blank.
			bitmap = DMBitmapUtil.getImageFromAssetsFile(context.getResources(),
					String.valueOf(map.get("image_icon")));
		} catch (OutOfMemoryError e) {

		}
		vh.iconBitmap = bitmap;
		vh.img_icon.setImageBitmap(bitmap);
		vh.desc.setText(String.valueOf(map.get("txt_desc")));
		vh.title.setText(String.valueOf(map.get("appName")));

		vh.install.setText(String.valueOf(map.get("txt_install")));

		bitmap = null;
		try {
			bitmap = DMBitmapUtil.getImageFromAssetsFile(context.getResources(),
					String.valueOf(map.get("image_main")));
		} catch (OutOfMemoryError e) {

		}

		vh.mainBitmap = bitmap;
		vh.img_main.setImageBitmap(bitmap);
		vh.install.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The type value is parsed on each tap, so a missing or non-numeric "type" throws
				// NumberFormatException here.
				int type = Integer.valueOf(String.valueOf(map.get("type")))
						.intValue();
				String packageName = String.valueOf(map.get("packageName"));
				String startActivityName = String.valueOf(map
						.get("startActivityName"));

				if (mListener != null) {
					mListener.operatorEvent(type, packageName, startActivityName);
				}
			}
		});
		return convertView;
	}

}
