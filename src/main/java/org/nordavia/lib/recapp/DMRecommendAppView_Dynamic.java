/*
 * Builds a recommendation card that inflates its layout and sizes the main image to the screen
 * width minus 32 dp, keeping a 668:334 aspect ratio. It also splits the button row into a cancel
 * half and a download half, and shows a bundled loading bitmap until a real image is requested.
 * initWithTAdItem sets the app name, description and both button labels from the item, then starts
 * asynchronous loads of the icon and the main image for whichever paths are non-null. Tap events
 * go to the one listener stored by setOnClickListener. recycleBitmap clears both network images
 * when the card is no longer needed.
 */
package org.nordavia.lib.recapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.nordavia.SysRecommend.R;
import org.nordavia.lib.net.onlineImag.DMAsyncImageLoader;
import org.nordavia.lib.net.onlineImag.DMNetImageView;
import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

public class DMRecommendAppView_Dynamic extends FrameLayout {
	
	// reference size of the main image, used for its aspect ratio
	private int width = 668;
	private int height = 334;

	private Context context;
	private TextView btnCancel;
	private TextView appName;
	private TextView txt_Desc;
	private TextView btnOk;
	private DMNetImageView img_icon;
	private DMNetImageView image_main;
	
	private int actualHeight;
	private int flActualHeight;
	private int screenWidth;

	private DMRecommendAppItem_Dynamic item;
	private Bitmap mainBt, iconBt;
	private RelativeLayout layout_container;

	OnDynamicAdViewClickEvent mListnere;
	TextView tx_loading;

	public DMRecommendAppView_Dynamic(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.dm_view_recommend_app_dynamic, this, true);
		setBackgroundColor(Color.TRANSPARENT);

		screenWidth = DMScreenInfoUtil.screenWidth(context) - DMScreenInfoUtil.dip2px(context, 32);
		// The ratio maps the reference width onto the available width; for example, 984 px
		// available gives 668/984 ≈ 0.679, and 334/0.679 yields an actualHeight of 492 px. A zero
		// available width gives an infinite ratio and a height of 0.
		float ratio = (float)width / (float)screenWidth;

		actualHeight = (int)((float)height / ratio);
		flActualHeight = actualHeight ;

		image_main = (DMNetImageView) findViewById(R.id.image_main);
		img_icon = (DMNetImageView) findViewById(R.id.img_icon);
		
		// Both the width and the height are set explicitly here, so the XML size of image_main is
		// overridden.
		RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) image_main.getLayoutParams();
		imgParams.width = screenWidth;
		imgParams.height = flActualHeight;
		image_main.setLayoutParams(imgParams);

		// Half the card width is used both as the download block's left margin and, minus 10 px,
		// as the cancel block's width, so the two sit side by side with a small gap.
		int btnPad = (int)((float)screenWidth / 2f);
		
		RelativeLayout.LayoutParams btnParams;
		View ly_dl = findViewById(R.id.ly_download);
		// getLayoutParams has the static type ViewGroup.LayoutParams, so this copy carries over
		// only width and height; any layout rules or margins from the XML are not kept.
		btnParams = new RelativeLayout.LayoutParams(ly_dl.getLayoutParams());
		btnParams.leftMargin = btnPad;
		ly_dl.setLayoutParams(btnParams);
		ly_dl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListnere != null) {
					mListnere.onOkClick();
				}
			}
		});

		// This local variable shadows the field of the same name: the click listener goes on the
		// ly_cancel container, while the field holds the inner TextView whose label
		// initWithTAdItem sets.
		View btnCancel = findViewById(R.id.ly_cancel);
		btnParams = new RelativeLayout.LayoutParams(btnCancel.getLayoutParams());
		btnParams.width = btnPad - 10;
		btnCancel.setLayoutParams(btnParams);
		this.btnCancel = (TextView) findViewById(R.id.btnCancel);
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListnere != null) {
					mListnere.onCanceClick();
				}
			}
		});

		appName = (TextView) findViewById(R.id.appName);
		txt_Desc = (TextView) findViewById(R.id.txt_Desc);
		btnOk = (TextView) findViewById(R.id.btnOk);
		
		
		// The main image first shows the bundled dm_loading drawable, which stays until
		// initWithTAdItem starts a load from a non-null image path.
		image_main.clearBitmap();
		if (mainBt != null && !mainBt.isRecycled())
			mainBt.recycle();
		mainBt = null;
		mainBt = BitmapFactory.decodeResource(getResources(), R.drawable.dm_loading);
		image_main.setImageBitmap(mainBt);
	}

	/**
	 * The four texts are set unconditionally, but each image load is skipped when its path is
	 * null, so that image keeps whatever it showed before.
	 */
	public void initWithTAdItem(DMRecommendAppItem_Dynamic item) {
		appName.setText(item.getBeRecAppName());
		txt_Desc.setText(item.getAppText());
		btnCancel.setText(item.getCancelBtnText());
		btnOk.setText(item.getOkBtnText());
		
		String url = item.getIconPath();
		if (url != null) {
			Log.v("iconPath", url);
			// Both callbacks are empty, so neither a successful load nor a failure changes any
			// other part of the card.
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
	 * This overload takes OnDynamicAdViewClickEvent and keeps one listener, replacing any earlier
	 * one; passing null makes both buttons do nothing.
	 */
	public void setOnClickListener(OnDynamicAdViewClickEvent listener) {
		mListnere = listener;
	}


	public interface OnDynamicAdViewClickEvent {
		public void onOkClick();
		public void onCanceClick();
	}
	
	/**
	 * The icon is cleared first, then the main image; initWithTAdItem can start new loads
	 * afterwards.
	 */
	public void recycleBitmap(){
		img_icon.clearBitmap();
		image_main.clearBitmap();
	}
}
