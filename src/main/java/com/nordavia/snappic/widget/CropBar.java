/*
 * Shows an image in a uCrop view with a row of aspect-ratio choices, a rotation ruler and cancel
 * and confirm buttons, and hands the cropped result to a listener. Only when built with an image
 * Uri does init style the overlay, read the image's pixel size and start loading the image into
 * the crop view. Once loading completes, the transform listener wires the buttons, the ruler and
 * the scroll view, and each ruler slide or zoom rotates or rescales the image and briefly shows
 * the visible pixel size. Confirming crops to a cached JPEG, decodes it and passes the bitmap to
 * onOk, while cancel, the back key or a failed crop call onCancel.
 */
package com.nordavia.snappic.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordavia.libfuncview.utils.LibUiConfig;
import com.nordavia.snappic.adapter.CropRatioRecyclerViewAdapter;
import com.nordavia.snappic.manager.CropRatioManager;
import com.nordavia.snappic.view.MyHorizontalScrollView;
import com.nordavia.snappic.view.RuleView;
import com.nordavia.stylesnappic.R;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;

import org.nordavia.lib.bitmap.DMBitmapUtil;
import org.nordavia.lib.resource.DMWBRes;

public class CropBar extends FrameLayout implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	private Context mContext;
	private static final String TAG = "CutEditActivity";
	private AlertDialog backConfirmDialog;
	private LinearLayout ly_container;
	private MyHorizontalScrollView hor_scrollview;
	private TextView tv_crop_wh;
	private UCropView ucv_content;
	private GestureCropImageView gciv_content;
	private OverlayView ov_layer;
	private View iv_cancel;
	private View iv_ok;
	private RecyclerView rvRatiore;
	/**
	 * Cache-directory JPEG that uCrop writes the crop into; the current time in milliseconds in
	 * its name keeps bars created at different moments from sharing a file.
	 */
	private Uri cropImageSavePath;
	/**
	 * Pixel size of the source image, filled in init from the Uri's bitmap options; it stays 0
	 * when no Uri was given or reading failed, so the size label then reads 0x0.
	 */
	private int srcWidth = 0;
	private int srcHeight = 0;

	private RuleView rv_rotate_angle;
	private Uri imgUri;
	private onCropBarClickListner mListenrer;
	private CropRatioRecyclerViewAdapter mCropRatioRecyclerViewAdapter;
	private Bitmap oriBitmap;
	/**
	 * Receives uCrop's load, rotate and scale events for the crop image view, which was registered
	 * with it in init before any image is set.
	 */
	private TransformImageView.TransformImageListener mTransformListener = new TransformImageView.TransformImageListener() {
		@Override
		public void onLoadComplete() {
			ucv_content.animate().alpha(1).setDuration(300)
					.setInterpolator(new AccelerateInterpolator());

			Log.i(TAG, "onLoadComplete");
			// Cancel and confirm respond once the image has loaded (cancel also once it failed);
			// taps before that do nothing.
			iv_cancel.setOnClickListener(CropBar.this);
			iv_ok.setOnClickListener(CropBar.this);

			rv_rotate_angle.onChangedListener(new RuleView.onChangedListener() {
				@Override
				public void onSlide(float data) {
					try {

						gciv_content.cancelAllAnimations();

						// ruler value 9 is the centre; maps to -45..45 degrees
						float deltaAngle = 0.0f;
						// Both branches equal (data - 9) / 9 * 45, so the ruler value sets an
						// absolute angle: 13.5 gives 22.5 degrees, 4.5 gives -22.5, and 9 gives 0.
						float scaleValue = data - 9.0f;
						if (scaleValue >= 0) {
							deltaAngle = scaleValue / 9.0f * 45.0f;
						} else {
							deltaAngle = -((9.0f - data) / 9.0f * 45.0f);
						}

						float currAngle = gciv_content.getCurrentAngle();
						// postRotate adds to the current angle, so the difference is passed to
						// reach the target: at 10 degrees with a target of 22.5, the image turns
						// by 12.5.
						gciv_content.postRotate(deltaAngle - currAngle);

						float scale = gciv_content.getCurrentScale();
						tv_crop_wh.setVisibility(View.VISIBLE);
						// Dividing the source size by the zoom gives the pixels currently in view;
						// a 4000x3000 image at scale 2 shows "2000x1500".
						tv_crop_wh.setText((int) (srcWidth / scale) + "x" + (int) (srcHeight / scale));
						// The label stays VISIBLE but fades to fully transparent over two seconds,
						// and each new event starts another fade from opaque.
						ObjectAnimator.ofFloat(tv_crop_wh, "alpha", 1f, 0f)
								.setDuration(2000)
								.start();

						// After rotating, the image is moved and scaled back so it covers the crop
						// frame again.
						gciv_content.setImageToWrapCropBounds();
					} catch (Exception e) {
						// Any failure during a slide is only printed, and the bar keeps running.
						e.printStackTrace();
					}
				}
			});

			// Passes the scroll view's offsets to the ruler, which init attached to this scroll
			// view.
			hor_scrollview.setOnScrollListener(new MyHorizontalScrollView.OnScrollListener() {
				@Override
				public void onScrollChanged(int x, int y, int oldx, int oldy) {
					rv_rotate_angle.setScrollerChanged(x, y, oldx, oldy);
				}
			});

			// Puts the ruler back at its centre value, matching an angle of 0.
			rv_rotate_angle.setDefaultScaleValue(9);
		}

		@Override
		public void onLoadFailure(Exception e) {
			Log.i(TAG, "onLoadFailure : " + e.getMessage());
			iv_cancel.setOnClickListener(CropBar.this);
		}

		@Override
		public void onRotate(float currentAngle) {
			Log.i(TAG, "onRotate: " + currentAngle);
		}

		@Override
		public void onScale(float currentScale) {
			Log.i(TAG, "onScale: " + currentScale);
			tv_crop_wh.setVisibility(View.VISIBLE);
			// Same fading size label as the ruler slide, here driven by pinch zoom.
			tv_crop_wh.setText((int) (srcWidth / currentScale) + "x" + (int) (srcHeight / currentScale));
			ObjectAnimator.ofFloat(tv_crop_wh, "alpha", 1f, 0f)
					.setDuration(2000)
					.start();
		}
	};

	/**
	 * Within this class, onCancel comes from the cancel button, the back key and a failed crop,
	 * and onOk from a finished crop.
	 */
	public interface onCropBarClickListner {
		public void onCancel();

		public void onOk(Bitmap bmp);

		public void onListItemClick(int position, DMWBRes item,
									boolean isDownloading);
	}

	public CropBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Only this constructor sets imgUri before initView runs, so only it makes init configure the
	 * crop view and load an image.
	 */
	public CropBar(Context context, Uri imgUri) {
		super(context);
		this.imgUri = imgUri;
		initView(context);
	}

	public CropBar(Context context, Bitmap oriBitmap) {
		super(context);
		this.oriBitmap = oriBitmap;
		initView(context);
	}

	public CropBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CropBar(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Locks the crop to a square: freestyle off, ratio 1, rotation and zoom reset, and the ratio
	 * list hidden so the user cannot pick another.
	 */
	public void enableCrop1to1Only() {
		rv_rotate_angle.setDefaultScaleValue(9);
		ov_layer.setFreestyleCropEnabled(false);
		gciv_content.setTargetAspectRatio(1.0f);
		resetRotation();
		gciv_content.setImageToWrapCropBounds();
		rvRatiore.setVisibility(GONE);
	}

	private void initView(Context context) {

		mContext = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_square_crop_bar, this, true);
		// Taking focus lets this view receive key events, so onKeyDown can catch the back key.
		setFocusableInTouchMode(true);
		requestFocusFromTouch();

		init();
	}

	private void init() {

		ucv_content = (UCropView) findViewById(R.id.ucv_content);
		iv_cancel = findViewById(R.id.ly_cancel);
		iv_ok = findViewById(R.id.ly_confirm);
		rv_rotate_angle = (RuleView) findViewById(R.id.rv_rotate_angle);
		hor_scrollview = (MyHorizontalScrollView) findViewById(R.id.hor_scrollview);
		tv_crop_wh = (TextView) findViewById(R.id.tv_crop_wh);

		gciv_content = ucv_content.getCropImageView();
		ov_layer = ucv_content.getOverlayView();

		gciv_content.setTransformImageListener(mTransformListener);

		CropRatioManager cropRatioManager = new CropRatioManager(mContext);
		mCropRatioRecyclerViewAdapter = new CropRatioRecyclerViewAdapter(mContext, cropRatioManager.getBmwbImageRes());
		rvRatiore = (RecyclerView) findViewById(R.id.recyclerview_ratio);
		rvRatiore.setAdapter(mCropRatioRecyclerViewAdapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rvRatiore.setLayoutManager(linearLayoutManager);
		mCropRatioRecyclerViewAdapter.setOnRecyclerViewItemClikListener(new CropRatioRecyclerViewAdapter.onRecyclerViewItemClikListener() {
			@Override
			public void onClick(int allpos, DMWBRes item, boolean bDownloding) {

				// Every choice first recentres the ruler and turns freestyle off, so only
				// crop_free leaves freestyle on afterwards.
				rv_rotate_angle.setDefaultScaleValue(9);
				ov_layer.setFreestyleCropEnabled(false);

				LibUiConfig.pointEventSingleSaveMode1(mContext, "editor", "" + item.getName());

				// Both original and free use ratio 0; a name not listed here keeps the previous
				// ratio but still gets the resets above and below.
				if (item.getName().equals("crop_ori")) {
					gciv_content.setTargetAspectRatio(0);
				} else if (item.getName().equals("crop_free")) {
					gciv_content.setTargetAspectRatio(0);
					ov_layer.setFreestyleCropEnabled(true);
				} else if (item.getName().equals("crop_gold")) {
					// The ratio is width over height, so 0.618 gives a frame taller than it is
					// wide.
					gciv_content.setTargetAspectRatio(0.618f);
				} else if (item.getName().equals("crop_1to1")) {
					gciv_content.setTargetAspectRatio(1);
				} else if (item.getName().equals("crop_4to3")) {
					gciv_content.setTargetAspectRatio(4f / 3f);
				} else if (item.getName().equals("crop_3to4")) {
					gciv_content.setTargetAspectRatio(3f / 4f);
				} else if (item.getName().equals("crop_16to9")) {
					gciv_content.setTargetAspectRatio(16f / 9f);
				} else if (item.getName().equals("crop_9to16")) {
					gciv_content.setTargetAspectRatio(9f / 16f);
				}
				resetRotation();//为了保证摆正都为0度

				gciv_content.setImageToWrapCropBounds();
			}
		});

		//去掉末尾渐变色
		hor_scrollview.setOverScrollMode(View.OVER_SCROLL_NEVER);
		rv_rotate_angle.setHorizontalScrollView(hor_scrollview);

		// Without a Uri the crop view is left unstyled and empty, and srcWidth and srcHeight stay
		// 0.
		if (imgUri != null) {
			try {
				gciv_content.setMaxBitmapSize(0);
				gciv_content.setMaxScaleMultiplier(10f);
				gciv_content.setImageToWrapCropBoundsAnimDuration(500);

				ov_layer.setFreestyleCropEnabled(true);
				ov_layer.setDimmedColor(getResources().getColor(R.color.color_default_dimmed));
				ov_layer.setCircleDimmedLayer(false);
				ov_layer.setShowCropFrame(true);
				ov_layer.setCropFrameColor(getResources().getColor(R.color.color_default_crop_frame));
				ov_layer.setCropFrameStrokeWidth(getResources().getDimensionPixelSize(R.dimen.default_crop_frame_stoke_width));
				ov_layer.setShowCropGrid(true);
				ov_layer.setCropGridRowCount(2);
				ov_layer.setCropGridColumnCount(2);
				ov_layer.setCropGridColor(getResources().getColor(R.color.color_default_crop_grid));
				ov_layer.setCropGridStrokeWidth(getResources().getDimensionPixelSize(R.dimen.default_crop_grid_stoke_width));
				gciv_content.setBackgroundColor(mContext.getResources().getColor(R.color.libui_barview_mainbg_grey));
				gciv_content.setTargetAspectRatio(0);
				gciv_content.setScaleEnabled(true);
				// Two-finger rotation is off; the ruler is the only way to rotate.
				gciv_content.setRotateEnabled(false);
				gciv_content.setMaxResultImageSizeX(720); // 在输出前手动设定
				gciv_content.setMaxResultImageSizeY(1280); // 在输出前手动设定
				cropImageSavePath = Uri.fromFile(new File(mContext.getCacheDir(), "Snappic_"
						+ System.currentTimeMillis() + ".jpg"));

				gciv_content.setImageUri(imgUri, cropImageSavePath); // 裁剪图片来源

				rv_rotate_angle.setDefaultScaleValue(9);
				BitmapFactory.Options opt = DMBitmapUtil.bitmapOptionFromUri(mContext.getApplicationContext(), imgUri);

				srcWidth = opt.outWidth;
				srcHeight = opt.outHeight;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Same angle mapping as the listener set in onLoadComplete, but without its exception
		// handling.
		rv_rotate_angle.onChangedListener(new RuleView.onChangedListener() {
			@Override
			public void onSlide(float data) {
				gciv_content.cancelAllAnimations();

				float deltaAngle = 0.0f;
				float scaleValue = data - 9.0f;
				if (scaleValue >= 0) {
					deltaAngle = scaleValue / 9.0f * 45.0f;
				} else {
					deltaAngle = -((9.0f - data) / 9.0f * 45.0f);
				}

				float currAngle = gciv_content.getCurrentAngle();
				gciv_content.postRotate(deltaAngle - currAngle);

				float scale = gciv_content.getCurrentScale();

				tv_crop_wh.setVisibility(View.VISIBLE);
				tv_crop_wh.setText((int) (srcWidth / scale) + "x" + (int) (srcHeight / scale));
				ObjectAnimator.ofFloat(tv_crop_wh, "alpha", 1f, 0f)
						.setDuration(2000)
						.start();

				gciv_content.setImageToWrapCropBounds();
			}
		});
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.ly_cancel) {
			if (mListenrer != null) {
				mListenrer.onCancel();
			}
		} else if (id == R.id.ly_confirm) {
			// JPEG at quality 90, capped at the 720x1280 result size set in init.
			gciv_content.cropAndSaveImage(Bitmap.CompressFormat.JPEG, 90,
					new BitmapCropCallback() {
						@Override
						public void onBitmapCropped(Uri resultUri,
													int offsetX, int offsetY, int imageWidth, int imageHeight) {

							if (mListenrer != null) {
								// decodeFile returns null when the file cannot be decoded, and
								// that null is then passed to onOk unchanged.
								Bitmap bmp = BitmapFactory.decodeFile(resultUri.getPath());
								mListenrer.onOk(bmp);
							}
						}

						@Override
						public void onCropFailure(Throwable t) {
							t.printStackTrace();

							// After the failure toast the caller is told to cancel, so a failed
							// crop ends the bar just like the cancel button.
							Toast.makeText(mContext, "failed", Toast.LENGTH_SHORT).show();

							if (mListenrer != null) {
								mListenrer.onCancel();
							}
						}
					});
		}
	}

	/**
	 * Turns the image back to 0 degrees and zooms it out to scale 1, so a new ratio always starts
	 * from an upright, unzoomed image.
	 */
	private void resetRotation() {
		float angle = gciv_content.getCurrentAngle();
		gciv_content.postRotate(-angle); //恢复为0度
		gciv_content.zoomOutImage(1.0f); //恢复原来大小
	}

	public void setOnCropBarClickListner(onCropBarClickListner listenrer) {
		mListenrer = listenrer;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mListenrer != null) {
				mListenrer.onCancel();
			}
		}

		// Returning true consumes every key, not only back, so none reach the parent views.
		return true;
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

	}

}
