/*
 * Custom RelativeLayout for a camera filter bar: a shutter strip on top, a horizontal filter
 * selector below it, a like button and a pull-down control. The constructor stores the source
 * bitmap, position and total height before init, because init reads them to size the sections and
 * to set up ViewSelectorFilter. Selector changes refresh the like button against the "filter_like"
 * preference and are then passed to OnFilterBarViewListener. The shutter, like and pull-down taps
 * are passed to the same listener. dispose releases the selector.
 */
package meltavik.best.libcamera.view.camerafilterbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import meltavik.best.libcamera.R;
import meltavik.best.libcamera.widget.OnClickLayoutMask;

import org.nordavia.instafilter.resource.GPUFilterRes;
import org.nordavia.lib.io.DMBitmapIoCache;
import org.nordavia.lib.resource.DMWBRes;
import org.nordavia.lib.resource.view.DMWBOnResourceChangedListener;
import org.nordavia.lib.sysutillib.DMPreferencesUtil;

public class FilterBarView extends RelativeLayout{

	/**
	 * Handed to the selector during init, so replacing it later through setmSrcBitmap or loadImage
	 * does not update the selector.
	 */
	protected Bitmap mSrcBitmap;
	private View bg;
	public View.OnClickListener mClickListener;
	private OnClickLayoutMask onMask;
	
	private Context mContext;
	private OnFilterBarViewListener mListener;
	private ViewSelectorFilter bar_effect;
	private ImageView likeFilterImg;

	private int icon_color = 0xff2c251e;
	/**
	 * Last selector position reported while a listener was set, and the position the like button
	 * marks.
	 */
	private int mCurrentSelectFilterPos = 0;

	private int bar_height = 0;//滤镜底栏高度

	//构造函数
	public FilterBarView(Context context,Bitmap bmp,int pos, int height) {
		super(context);
		mSrcBitmap = bmp;
		this.pos = pos;
		this.bar_height = height;
		init(context);
	}
	
	
	public Bitmap getmSrcBitmap() {
		return mSrcBitmap;
	}
	/**
	 * Recycles the previous bitmap before storing the new one, so nothing else may still draw it,
	 * and passing the bitmap already held stores a recycled bitmap.
	 */
	public void setmSrcBitmap(Bitmap mSrcBitmap) {
		if(this.mSrcBitmap!=null){
			this.mSrcBitmap.recycle();
			this.mSrcBitmap=null;
		}
		this.mSrcBitmap = mSrcBitmap;
	}
	
	public void setOnFilterBarViewListener(OnFilterBarViewListener listener){
		mListener = listener;
	}
	
	public interface OnFilterBarViewListener{

		public void resourceFilterChanged(DMWBRes res, String id, int idx, int postion);
		
		public void onFilterBarLikeWhich();
		public void onFilterBarShutter();
		
		public void onFilterBarDisappear();
	}
	
	/**
	 * On a cache miss it keeps null and shows a toast. The previous bitmap is overwritten without
	 * being recycled.
	 */
	protected void loadImage(String path) {
		mSrcBitmap = DMBitmapIoCache.getBitmap(path);
		if(mSrcBitmap == null) {
			Toast.makeText(getContext(), "No Enough Storage !", Toast.LENGTH_LONG).show();
		} 
	}

	private int pos;
	/**
	 * Splits bar_height into 29 parts: the shutter strip gets 8, and the filter strip gets 13,
	 * placed 8 parts down. For a height of 290, the shutter is 80 px and the filter strip is 130
	 * px with an 80 px top margin.
	 */
	private void init(Context context) {
		mContext = context;
		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.view_size_filter, this, true);  

		RelativeLayout base = (RelativeLayout)findViewById(R.id.camera_filter_layout);
		LayoutParams params = (LayoutParams) base.getLayoutParams();
		params.height = bar_height;
		base.setLayoutParams(params);

		FrameLayout top = (FrameLayout)findViewById(R.id.camera_shutter_filter_ly);
		LayoutParams params_top = (LayoutParams) top.getLayoutParams();
		params_top.height = (int) (bar_height * 8 / 29.0f);//顶部拍照栏所占比例
		top.setLayoutParams(params_top);

		FrameLayout bottom = (FrameLayout)findViewById(R.id.layout_filter_container);
		LayoutParams params_bottom = (LayoutParams) bottom.getLayoutParams();
		params_bottom.height = (int) (bar_height * 13 / 29.0f);//底部page栏所占比例
		params_bottom.topMargin = (int) (bar_height * 8 / 29.0f);
		bottom.setLayoutParams(params_bottom);

		if(bar_effect != null)
			bar_effect.dispose();
		bar_effect = null;

		bar_effect = (ViewSelectorFilter)findViewById(R.id.viewSelectorFilter);
		bar_effect.setSrcBitmap(mSrcBitmap);
		bar_effect.setFilterBarHeight((int) (bar_height * 13 / 29.0f));//底部滤镜图片高度
		bar_effect.setPos(pos);
		// initData runs after the source bitmap, height and position are set, so it sees these
		// values.
		bar_effect.initData();

		bar_effect.setWBOnResourceChangedListener(new DMWBOnResourceChangedListener() {
			@Override
			public void resourceChanged(DMWBRes res, String id, int idx, int postion) {
				// The like button starts hidden, at the end of init, and appears on the first
				// selection.
				if(likeFilterImg.getVisibility() == View.INVISIBLE)
					likeFilterImg.setVisibility(View.VISIBLE);

				if(mListener != null){
					String _resName = ((GPUFilterRes) res).getName();
					// The stored favourites string is tested with contains, a substring test, so a
					// name that occurs inside another stored name also shows as liked. A missing
					// preference means not liked.
					String storedfilter = DMPreferencesUtil.get(mContext.getApplicationContext(), "setting", "filter_like");
					if(storedfilter != null){
						 if(storedfilter.contains(_resName)){
							 likeFilterImg.setSelected(true);
						 }else{
							 likeFilterImg.setSelected(false);
						 }
					}else {
						likeFilterImg.setSelected(false);
					}

					// Updated only when a listener is set, so without one the like button keeps
					// marking the old position.
					mCurrentSelectFilterPos = postion;

					mListener.resourceFilterChanged(res,id,idx, postion);
				}
			}

			
		});
		
		findViewById(R.id.camera_shutter_filter_img).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onFilterBarShutter();
				}
			}
		});

		((ImageView) findViewById(R.id.camera_shutter_filter_img)).setColorFilter(0xff000000);

		likeFilterImg = (ImageView) findViewById(R.id.camera_like_filter_img);
		// Does nothing without a listener. With one, it tells the selector to toggle the like for
		// the last reported position, flips the button's selected state locally and then notifies
		// the listener.
		likeFilterImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					if(bar_effect != null){
						Log.i("filterbar", "likeFilterImg  setLikeSelected(pos):"+mCurrentSelectFilterPos );
						bar_effect.setLikeSelected(mCurrentSelectFilterPos);
					}

					if(likeFilterImg.isSelected()){
						likeFilterImg.setSelected(false);
					}else{
						likeFilterImg.setSelected(true);
					}

					mListener.onFilterBarLikeWhich();
				}
			}
		});

		findViewById(R.id.camera_pull_down_ly).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onFilterBarDisappear();
				}
			}
		});

		likeFilterImg.setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.camera_pull_down_img)).setColorFilter(icon_color);
	}
	
	public void setBarViewColor(int color){
		findViewById(R.id.camera_filter_layout).setBackgroundColor(color);
	}

	/**
	 * Releases the selector and drops the reference. A second call does nothing.
	 */
	public void dispose(){
		if(bar_effect != null){
			bar_effect.dispose();
		}
		bar_effect = null;
	}
}
