/*
 * Builds a display-only recommendation card as a RelativeLayout, with no buttons and no click
 * listener. The constructor sizes the card root to the screen width minus 20 dp, and its height to
 * the main image height plus 110 dp. The main image is sized to the screen width minus 60 dp at a
 * 668:334 aspect ratio and starts with the bundled loading bitmap. initWithTAdItem sets the name
 * and description and starts asynchronous loads for non-null icon and image paths. recycleBitmap
 * clears both network images.
 */
package org.nordavia.lib.recapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.nordavia.SysRecommend.R;
import org.nordavia.lib.net.onlineImag.DMAsyncImageLoader;
import org.nordavia.lib.net.onlineImag.DMNetImageView;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class DMRecommendAppView_Dynamic2 extends RelativeLayout {
	
	// reference size of the main image, used for its aspect ratio
	private int width = 668;
	private int height = 334;

	private Context context;
	private TextView appName;
	private TextView txt_Desc;
	private DMNetImageView img_icon;
	private DMNetImageView image_main;
	
	private int mainImageHeight;
	private int mainImageWidth;
	private int rootHeight;
	private int rootWidth;

	private DMRecommendAppItem_Dynamic item;
	private Bitmap mainBt, iconBt;
	private RelativeLayout layout_container;

	TextView tx_loading;

	public DMRecommendAppView_Dynamic2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dm_view_recommend_app_dynamic2, this, true);
		setBackgroundColor(Color.TRANSPARENT);

		mainImageWidth = DMScreenInfoUtil.screenWidth(context) - DMScreenInfoUtil.dip2px(context, 60);
		// At density 3 on a 1080 px wide screen, mainImageWidth is 900 px and the ratio is 668/900
		// ≈ 0.742, giving a height of 450 px. The root is then 1020 px wide and 450 + 330 = 780 px
		// tall.
		float ratio = (float)width / (float)mainImageWidth;

		mainImageHeight = (int)((float)height / ratio);
		rootWidth = DMScreenInfoUtil.screenWidth(context) - DMScreenInfoUtil.dip2px(context, 20);
		rootHeight = mainImageHeight + DMScreenInfoUtil.dip2px(context, 110);
		
    	RelativeLayout recView = (RelativeLayout) findViewById(R.id.recView_root);
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) recView.getLayoutParams();
    	params.width = rootWidth;
    	params.height = rootHeight;
    	recView.setLayoutParams(params);

		image_main = (DMNetImageView) findViewById(R.id.image_main);
		img_icon = (DMNetImageView) findViewById(R.id.img_icon);
		
		// LayoutParams resolves to RelativeLayout.LayoutParams here, because this class inherits
		// that nested type from RelativeLayout.
		LayoutParams imgParams = (LayoutParams) image_main.getLayoutParams();
		imgParams.width = mainImageWidth;
		imgParams.height = mainImageHeight;
		image_main.setLayoutParams(imgParams);

		
		
		appName = (TextView) findViewById(R.id.appName);
		txt_Desc = (TextView) findViewById(R.id.txt_Desc);
		
		
		// The loading drawable is the main image's placeholder until initWithTAdItem requests a
		// real image.
		image_main.clearBitmap();
		if (mainBt != null && !mainBt.isRecycled())
			mainBt.recycle();
		mainBt = null;
		mainBt = BitmapFactory.decodeResource(getResources(), R.drawable.dm_loading);
		image_main.setImageBitmap(mainBt);
	}

	/**
	 * Only the name and description are set, because this layout has no button labels to fill.
	 */
	public void initWithTAdItem(DMRecommendAppItem_Dynamic item) {
		appName.setText(item.getBeRecAppName());
		txt_Desc.setText(item.getAppText());
		
		String url = item.getIconPath();
		if (url != null) {
			Log.v("iconPath", url);
			// The callbacks are empty, so a failed load leaves the earlier image or placeholder
			// visible.
			img_icon.setImageBitmapFromUrl(url, new DMAsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap loadedImage) {
				}
				@Override
				public void imageLoadedError(Exception er) {
				}
			});
			
		}
		
		url = item.getImagePath();
		if (url != null) {
			Log.v("imagePath", url);
			image_main.setImageBitmapFromUrl(url, new  DMAsyncImageLoader.ImageCallback() {

				@Override
				public void imageLoaded(Bitmap loadedImage) {
				}
				@Override
				public void imageLoadedError(Exception er) {
				}
			});
		}
	}
	
	/**
	 * The icon is cleared first, then the main image; a later initWithTAdItem call can load new
	 * ones.
	 */
	public void recycleBitmap(){
		img_icon.clearBitmap();
		image_main.clearBitmap();
	}
}
