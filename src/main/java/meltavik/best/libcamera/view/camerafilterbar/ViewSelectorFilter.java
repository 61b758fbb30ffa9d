package meltavik.best.libcamera.view.camerafilterbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import meltavik.best.libcamera.R;

import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.resource.view.DMWBOnResourceChangedListener;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;

/**
 * Horizontal strip of FilterArtManager's camera filters. Each item shows the source bitmap run
 * through its filter (the asset icon while that is made, or when there is no source) and the
 * filter's name. A tap selects the item and tells the listener. Liked filters are kept by name,
 * each after a comma, in the "setting" preferences under "filter_like".
 */
public class ViewSelectorFilter extends HorizontalScrollView {

	private Bitmap src;
	private int barHeight;
	private int pos;
	private DMWBOnResourceChangedListener listener;
	private final LinearLayout items;

	public ViewSelectorFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		items = new LinearLayout(context);
		addView(items, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setSrcBitmap(Bitmap src) {
		this.src = src;
	}

	public void setFilterBarHeight(int px) {
		barHeight = px;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setWBOnResourceChangedListener(DMWBOnResourceChangedListener l) {
		listener = l;
	}

	public void initData() {
		items.removeAllViews();
		FilterArtManager manager = FilterArtManager.getInstance(getContext());
		int side = barHeight * 2 / 3;
		for (int i = 0; i < manager.getCount(); i++) {
			FilterArtManager.CameraGPUFilterRes res = (FilterArtManager.CameraGPUFilterRes) manager.getRes(i);
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			item.setPadding(side / 10, 0, side / 10, 0);
			ImageView icon = new ImageView(getContext());
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			item.addView(icon, new LinearLayout.LayoutParams(side, side));
			if (res.isShowText()) {
				TextView name = new TextView(getContext());
				name.setText(res.getShowText());
				name.setTextColor(Color.DKGRAY);
				item.addView(name);
			}
			// A thumbnail made from an earlier source is dropped before this source is used.
			res.dispose();
			res.setSRC(src);
			res.setIconType(src != null ? DMWBRes.LocationType.FILTERED : DMWBRes.LocationType.ASSERT);
			icon.setImageBitmap(res.getIconBitmap());
			if (src != null) {
				res.getAsyncIconBitmap(icon::setImageBitmap);
			}
			final int position = i;
			item.setOnClickListener(v -> select(position));
			items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		markSelected();
	}

	private void select(int position) {
		pos = position;
		markSelected();
		if (listener != null) {
			DMWBRes res = FilterArtManager.getInstance(getContext()).getRes(position);
			listener.resourceChanged(res, res.getName(), position, position);
		}
	}

	private void markSelected() {
		int accent = getResources().getColor(R.color.camera_accent);
		for (int i = 0; i < items.getChildCount(); i++) {
			items.getChildAt(i).setBackgroundColor(i == pos ? accent : Color.TRANSPARENT);
		}
	}

	/**
	 * Likes the filter at position, or unlikes it when it is liked already.
	 */
	public void setLikeSelected(int position) {
		Context app = getContext().getApplicationContext();
		String entry = "," + FilterArtManager.getInstance(getContext()).getRes(position).getName();
		String liked = DMPreferencesUtil.get(app, "setting", "filter_like");
		liked = liked == null ? "" : liked;
		DMPreferencesUtil.save(app, "setting", "filter_like", liked.contains(entry) ? liked.replace(entry, "") : liked + entry);
	}

	/**
	 * Recycles the filtered thumbnails and empties the strip.
	 */
	public void dispose() {
		FilterArtManager manager = FilterArtManager.getInstance(getContext());
		for (int i = 0; i < manager.getCount(); i++) {
			manager.getRes(i).dispose();
		}
		items.removeAllViews();
	}
}
