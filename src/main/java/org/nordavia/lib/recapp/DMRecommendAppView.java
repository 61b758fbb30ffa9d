/*
 * Builds a recommendation panel that inflates its layout, sizes an image area and a base area from
 * the screen width, and forwards taps on the download and close images to one registered listener.
 * The constructor must run first, since it looks up every child view and sets their sizes.
 * initWithTAdItem then fills the optional message text. When the item has an image URL it starts
 * an asynchronous load; when it has none it collapses the image container. Both click handlers
 * read the same listener field, so a tap before setOnClickListener is called does nothing.
 */
package org.nordavia.lib.recapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.nordavia.SysRecommend.R;
import org.nordavia.lib.net.onlineImag.DMAsyncImageLoader;
import org.nordavia.lib.net.onlineImag.DMNetImageView;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class DMRecommendAppView extends FrameLayout {

	private Context context;
	private View layout_imgad;
	private View layout_base;
	private RelativeLayout layout_container;
	private DMNetImageView img_desc;

	private DMRecommendAppItem item;

	private View bt_cancel;

	TextView tx_loading;
	OnAdViewClickEvent mListnere;

	public DMRecommendAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dm_view_recommend_app, this, true);
		setBackgroundColor(Color.TRANSPARENT);

		layout_container = (RelativeLayout) findViewById(R.id.layout_ad);
		layout_imgad = findViewById(R.id.layout_imgad);
		layout_base = findViewById(R.id.layout_base);
		img_desc = (DMNetImageView) findViewById(R.id.img_ad);

		int windowWidth = DMScreenInfoUtil.screenWidth(getContext());
		// The image area is square and one pixel taller than it is wide; a 1080 px wide screen
		// gives 1081 px.
		int child_h = (int) (1f * windowWidth) + 1;
		RelativeLayout.LayoutParams params = null;

		// The existing params object is changed in place rather than reassigned, so the
		// requestLayout call at the end of the constructor is what triggers a layout pass that
		// reads the new sizes.
		params = (RelativeLayout.LayoutParams) layout_imgad.getLayoutParams();
		if (params != null) {
			params.width = windowWidth;
			params.height = child_h;
		}

		params = (RelativeLayout.LayoutParams) layout_base.getLayoutParams();
		if (params != null) {
			params.width = windowWidth;
			// The base area is the image height plus the pixel value dip2px returns for 80, so it
			// is always taller than the image area.
			params.height = child_h + DMScreenInfoUtil.dip2px(getContext(), 80);
		}

		item = new DMRecommendAppItem();

		ImageView btn_download = (ImageView) findViewById(R.id.imageDownload);
		btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener registered the tap is silently dropped.
                if (mListnere != null) {
                    mListnere.onOkClick();
                }
            }
        });
		
		bt_cancel = findViewById(R.id.imageClose);
		bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListnere != null) {
                    mListnere.onCanceClick();
                }
            }
        });

		tx_loading = (TextView) findViewById(R.id.tx_loading);

		requestLayout();
	}

	public void initWithTAdItem(DMRecommendAppItem item) {

		item.getIconurl();
		String img_url = item.getImageurl();

		// A null message leaves the layout's default loading text in place.
		if (item.getMessage() != null) {
			tx_loading.setText(item.getMessage());
		}

		// Without an image URL the container's height is forced to 0 as well as being made
		// invisible, because INVISIBLE alone would still reserve its space.
		if (img_url == null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_container.getLayoutParams();
			params.height = 0;
			layout_container.setLayoutParams(params);
			layout_container.setVisibility(View.INVISIBLE);
			img_desc.setVisibility(View.INVISIBLE);
		} else {
			Log.v("rec_app_url", img_url);
			// Both callbacks hide the loading text, so it disappears whether the image arrives or
			// the load fails.
			img_desc.setImageBitmapFromUrl(img_url, new DMAsyncImageLoader.ImageCallback() {
				public void imageLoadedError(Exception er) {
			        tx_loading.setVisibility(View.INVISIBLE);
				}

				@Override
				public void imageLoaded(Bitmap loadedImage) {
			        tx_loading.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * This is an overload taking OnAdViewClickEvent, not View.OnClickListener. It keeps one
	 * listener, replacing any earlier one, and passing null turns both buttons off.
	 */
	public void setOnClickListener(OnAdViewClickEvent listener) {
		mListnere = listener;
	}

	public interface OnAdViewClickEvent {
		public void onOkClick();
		public void onCanceClick();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
}
