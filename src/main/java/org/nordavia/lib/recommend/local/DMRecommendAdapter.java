/*
 * Binds maps of recommendation data to full-width rows, each with an icon, a main image, a
 * description and an install button. The main area is sized from a 480:343 image over the full
 * screen width, plus 20dp. Bitmaps are loaded from assets per row, recycled when a row view is
 * reused, and released together by recycleAllBitmap. Taps on the button send the row's package and
 * activity names to the OnInstallClickListener.
 */
package org.nordavia.lib.recommend.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.sysoperation.R;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class DMRecommendAdapter extends BaseAdapter {
	private Context context;
	private int width = 480;
	private int height = 343;
	private int screenWidth;
	private int actualHeight;
	private int flActualHeight;
	private List<Map<String, Object>> list;
	private OnInstallClickListener mListener;

	public interface OnInstallClickListener {
		public void operatorEvent(String packageName, String startActivityName);
	}

	public DMRecommendAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		screenWidth = DMScreenInfoUtil.screenWidth(context);
		float scale = (float) width / screenWidth;
		// Example: on a 1080 px screen the scale is 480/1080, so the image is 343*1080/480, about
		// 771 px high. With 20dp as 60 px, flActualHeight is about 831.
		actualHeight = (int) (height / scale);
		flActualHeight = actualHeight+DMScreenInfoUtil.dip2px(context, 20.0F);
		this.list = list;
	}

	/**
	 * Empties the list passed in by the caller and recycles every bitmap held by a created holder;
	 * getCount then returns 0.
	 */
	public void recycleAllBitmap() {
		if (list != null) {
			list.clear();
			list = null;
		}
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

	/**
	 * Every holder ever inflated, kept so recycleAllBitmap can reach bitmaps of rows that are off
	 * screen.
	 */
	private List<ViewHolder> holderList = new ArrayList<ViewHolder>();
	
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
		public FrameLayout ly_main;
		public TextView install;
		public Bitmap iconBitmap, mainBitmap;
		public FrameLayout btn;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.dm_view_recommend_item, parent, false);
			vh.img_icon = (ImageView) convertView.findViewById(R.id.img_icon);
			vh.img_main = (ImageView) convertView.findViewById(R.id.image_main);
			vh.install = (TextView) convertView.findViewById(R.id.txt_install);
			vh.desc = (TextView) convertView.findViewById(R.id.txt_Desc);
			vh.btn = (FrameLayout) convertView.findViewById(R.id.install_btn);
			vh.ly_main = (FrameLayout) convertView.findViewById(R.id.fl_main);
			convertView.setTag(vh);
			holderList.add(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();

			// Unbinding before recycle keeps the view from drawing a recycled bitmap; each holder
			// owns at most one icon and one main bitmap.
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

		// Row height adds a fixed 130dp to flActualHeight, e.g. 831 + 390 = 1221 px at density 3.
		convertView
				.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						flActualHeight + DMScreenInfoUtil.dip2px(context, 130.0F)));
		final Map<String, Object> map = list.get(position);
		Bitmap bitmap = null;
		try {
			// A missing key becomes "null" via String.valueOf; an OutOfMemoryError leaves the
			// bitmap null and the view empty.
			bitmap = DMBitmapUtil.getImageFromAssetsFile(context.getResources(),
					String.valueOf(map.get("image_icon")));
		} catch (OutOfMemoryError e) {

		}
		vh.iconBitmap = bitmap;
		vh.img_icon.setImageBitmap(bitmap);
		vh.install.setText(String.valueOf(map.get("txt_install")));
		vh.desc.setText(String.valueOf(map.get("txt_desc")));
		bitmap = null;
		try {
			bitmap = DMBitmapUtil.getImageFromAssetsFile(context.getResources(),
					String.valueOf(map.get("image_main")));
		} catch (OutOfMemoryError e) {

		}
		vh.mainBitmap = bitmap;
		vh.img_main.setImageBitmap(bitmap);
		((FrameLayout.LayoutParams) vh.ly_main.getLayoutParams()).height = flActualHeight;

		vh.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A missing or non-numeric "type" throws NumberFormatException here, before the
				// listener is reached.
				final int type = Integer.valueOf(String.valueOf(map
						.get("type")));
				final String packageName = String.valueOf(map
						.get("packageName"));
				final String startActivityName = String.valueOf(map
						.get("startActivityName"));
				if (mListener != null) {
					mListener.operatorEvent(packageName, startActivityName);
				}
			}
		});

		// Asks both images to redraw with their new bitmaps.
		vh.img_icon.invalidate();
		vh.img_main.invalidate();
		return convertView;
	}
}
