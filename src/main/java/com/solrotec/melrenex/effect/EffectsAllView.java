/*
 * Renders a masked photo frame: a GPU-filtered copy of a front picture is drawn into a view-sized
 * offscreen bitmap, clipped there by the alpha of a mask bitmap, and an overlay is then drawn over
 * the result. setBitmaps and changeFrontBitmapFilter produce the filtered picture, and changeShape
 * supplies the mask and overlay. setMaskRectFromGallery places the picture so it fills the mask
 * rect; drags and pinches then move or scale it, but only while it still covers that rect.
 * saveBitmap repeats the draw path into a new bitmap of the view's size with a caller-given
 * foreground, and dispose recycles the bitmaps the view holds.
 */
package com.solrotec.melrenex.effect;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.nordavia.instafilter.GPUFilter;
import org.nordavia.lib.filter.gpu.GPUFilterType;
import org.nordavia.lib.filter.gpu.father.GPUImageFilter;
import org.nordavia.lib.filter.gpu.father.GPUImageFilterGroup;

public class EffectsAllView extends View {

	/**
	 * Filtered front picture; drawing is skipped while it, the mask or the overlay is null or
	 * recycled.
	 */
	private Bitmap srcBitmap;
	/**
	 * Its alpha decides which pixels of srcBitmap survive, through the DST_IN mode in
	 * mPorterDuffXfermode.
	 */
	private Bitmap maskBitmap;
	/**
	 * Drawn unmasked on top of the clipped picture, over the same rect as the mask.
	 */
	private Bitmap overlayBitmap;

	private PorterDuff.Mode mPorterDuffMode;
	private PorterDuff.Mode mPorterDuffMode2;
	private Xfermode mPorterDuffXfermode;
	private Xfermode mPorterDuffXfermode2;
	private Paint mPaint;

	private RectF mMaskRect;

	private Rect mBottomSrcRect;
	private RectF mBottomDestRect;

	/**
	 * Where srcBitmap is drawn in view coordinates; set by setMaskRectFromGallery and then moved
	 * by postTranslate and postScale.
	 */
	private float destBottomRectL = 0, destBottomRectT = 0, destBottomRectR = 0, destBottomRectB = 0;
	private Rect mTopSrcRect;
	private RectF mTopDestRect;
	/**
	 * View size from onSizeChanged; both stay 0 until the view is laid out.
	 */
	private int mTotalWidth, mTotalHeight;

	private Bitmap whiteA;

	private Context mContext;
	private Resources mResources;
	/**
	 * Reused offscreen buffer, created at the view size when missing or recycled and cleared
	 * before each composite.
	 */
	Bitmap mask_belendbitmap;
	private Bitmap blurOri_bitmap;

	private GPUFilterType gpuFilterType;
	private GPUFilterType mFrontGpuFilterType;
	private GPUFilterType mBackGpuFilterType;

	/**
	 * Unfiltered copy owned by this view; filters are applied to it so a new filter does not stack
	 * on an earlier result.
	 */
	private Bitmap frontOri_bitmap;

	protected static final int NONE = 0;
	protected static final int DRAG = 1;
	protected static final int JUMP = 2;
	protected static final int ZOOM = 3;

	/**
	 * One of NONE, DRAG, JUMP or ZOOM, switched by onTouchEvent.
	 */
	protected int mode = NONE;

	protected float oldDist;// 旧的两指缩放距离
	protected float oldDegree;// 旧的角度
	protected PointF mStart = new PointF();// 起始移动状态记录
	protected PointF mMid = new PointF();// 缩放中心点
	protected PointF mCurPoint = new PointF();

	private float mOutWidth = 960;

	public EffectsAllView(Context context) {
		super(context);
		this.mContext = context;
		this.mResources = getResources();
		initPaint();
		initXfermode();
	}

	public EffectsAllView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mResources = getResources();
		initPaint();
		initXfermode();
	}

	// 从assets读取图片
	public static Bitmap getImageFromAssetsFile(Resources resources, String name) {
		// Returns null when the asset cannot be opened, the IOException only being printed;
		// decodeStream also yields null for data it cannot decode.
		Bitmap image = null;
		AssetManager am = resources.getAssets();
		try {
			InputStream is = am.open(name);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	public void setFilterType(GPUFilterType type) {
		this.gpuFilterType = type;
	}

	// Only output the picture of the square.
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		if (null == bitmap || bitmap.isRecycled() || edgeLength <= 0) {
			return null;
		}
		Bitmap result = bitmap;
		int widthOrg = bitmap.getWidth();
		int heightOrg = bitmap.getHeight();

		// Too small a picture is returned as is, so the result may not be square and may be the
		// argument itself.
		if (widthOrg < edgeLength || heightOrg < edgeLength) {
			return result;
		}

		// Scales the shorter side to edgeLength and the longer in proportion, then crops the
		// centre: 800x600 with edgeLength 300 gives longerEdge 400, a 400x300 scaled bitmap, and a
		// 300x300 crop starting at x 50, y 0.
		int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
		int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
		int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
		Bitmap scaledBitmap;

		try {
			scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
		} catch (Exception e) {
			return null;
		}

		int xTopLeft = (scaledWidth - edgeLength) / 2;
		int yTopLeft = (scaledHeight - edgeLength) / 2;

		try {
			result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
			// The scaled intermediate is freed only when it is neither the returned crop nor the
			// caller's bitmap, since either call may hand back its source.
			if (scaledBitmap != result && scaledBitmap != bitmap) {
				scaledBitmap.recycle();
			}
		} catch (Exception e) {
			return null;
		}

		return result;
	}

	public void changeFrontBitmapFilter(GPUFilterType type) {
		// Does nothing until setBitmaps has stored a front copy; the type is kept so later
		// setBitmaps calls reuse it.
		if (frontOri_bitmap != null && !frontOri_bitmap.isRecycled()) {
			this.mFrontGpuFilterType = type;
			GPUImageFilter mGPUImageFilter;
			GPUImageFilterGroup group;
			mGPUImageFilter = GPUFilter.createFilterForType(mContext,
					type);
			group = new GPUImageFilterGroup(new ArrayList<>());
			group.addFilter(mGPUImageFilter);
			srcBitmap = GPUFilter.filterForFilter(frontOri_bitmap,
					group);
			this.invalidate();
		}
	}

	public void changeShape(Bitmap alphaMask, Bitmap foreMask) {
		// The old mask and overlay belong to this view, so they are freed before being replaced.
		if (maskBitmap != null && !maskBitmap.isRecycled()) {
			maskBitmap.recycle();
		}
		maskBitmap = null;
		if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
			overlayBitmap.recycle();
		}
		overlayBitmap = null;

		// Takes ownership: both arguments are copied as mutable bitmaps and then recycled, so
		// callers must not use them afterwards; they must be non-null, since copy runs before the
		// null checks.
		maskBitmap = alphaMask.copy(alphaMask.getConfig(), true);
		overlayBitmap = foreMask.copy(foreMask.getConfig(), true);

		if (alphaMask != null && !alphaMask.isRecycled()) {
			alphaMask.recycle();
		}
		if (foreMask != null && !foreMask.isRecycled()) {
			foreMask.recycle();
		}
		this.invalidate();
	}

	public void setBitmaps(Bitmap front_Bitmap) {

		/************************** The Front *******************/

		if (frontOri_bitmap != null && !frontOri_bitmap.isRecycled()) {
			frontOri_bitmap.recycle();
		}
		frontOri_bitmap = null;

		// The caller keeps its bitmap and this view filters its own copy; a null or recycled
		// argument leaves no front copy and keeps the previous srcBitmap.
		if (front_Bitmap != null && !front_Bitmap.isRecycled()) {
			frontOri_bitmap = front_Bitmap.copy(front_Bitmap.getConfig(),
					true);
			GPUImageFilter mGPUImageFilter;
			GPUImageFilterGroup group;
			// A type chosen through changeFrontBitmapFilter wins over the default from
			// setFilterType.
			if (mFrontGpuFilterType == null)
				mGPUImageFilter = GPUFilter.createFilterForType(mContext,
						gpuFilterType);
			else
				mGPUImageFilter = GPUFilter.createFilterForType(mContext,
						mFrontGpuFilterType);
			group = new GPUImageFilterGroup(new ArrayList<>());
			group.addFilter(mGPUImageFilter);
			srcBitmap = GPUFilter.filterForFilter(frontOri_bitmap,
					group);
			this.invalidate();
		}

	}

	private void initXfermode() {
		// DST_IN keeps the already drawn picture only where the mask drawn over it has alpha,
		// scaled by that alpha.
		mPorterDuffMode = PorterDuff.Mode.DST_IN;
		mPorterDuffMode2 = PorterDuff.Mode.SRC_ATOP;
		mPorterDuffXfermode = new PorterDuffXfermode(mPorterDuffMode);
		mPorterDuffXfermode2 = new PorterDuffXfermode(mPorterDuffMode2);
	}

	private void initPaint() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setDither(true);
	}

	protected void onDraw(Canvas canvas) {
		drawBitmap(canvas);
	}

	private void drawBitmap(Canvas canvas) {
		if (srcBitmap == null || maskBitmap == null || overlayBitmap == null || srcBitmap.isRecycled()
				|| maskBitmap.isRecycled() || overlayBitmap.isRecycled())
			return;

		mBottomSrcRect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		mBottomDestRect = new RectF(destBottomRectL, destBottomRectT, destBottomRectR, destBottomRectB);

		mTopSrcRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
		// The mask and overlay are stretched over a square of side mTotalWidth at the top-left,
		// whatever the view height.
		mTopDestRect = new RectF(0, 0, mTotalWidth, mTotalWidth);

		if (mask_belendbitmap == null || mask_belendbitmap.isRecycled()) {// 当bitmap为空时，创建内存
			mask_belendbitmap = Bitmap.createBitmap(mTotalWidth, mTotalHeight, Bitmap.Config.ARGB_8888);// 创建一个和预览索引图大小一样的内存空间
		}
		// Cleared because the buffer persists across frames; pixels outside the new picture rect
		// would otherwise survive the mask.
		mask_belendbitmap.eraseColor(Color.TRANSPARENT);
		final Canvas maskBitmapCanvas = new Canvas(mask_belendbitmap);
		// Layer on the view canvas bounded to the view size; restoreToCount at the end merges it
		// back.
		int sc = canvas.saveLayer(0, 0, mTotalWidth, mTotalHeight, mPaint, Canvas.ALL_SAVE_FLAG);
		maskBitmapCanvas.drawBitmap(srcBitmap, mBottomSrcRect, mBottomDestRect, mPaint);
		// The shared paint uses DST_IN only for the mask draw.
		mPaint.setXfermode(mPorterDuffXfermode);
		maskBitmapCanvas.drawBitmap(maskBitmap, mTopSrcRect, mTopDestRect, mPaint);

		// Reset before drawing to the view so the buffer and overlay blend normally and the next
		// call starts from a plain paint.
		mPaint.setXfermode(null);
		canvas.drawBitmap(mask_belendbitmap, 0, 0, mPaint);
		canvas.drawBitmap(overlayBitmap, mTopSrcRect, mTopDestRect, mPaint);
		canvas.restoreToCount(sc);
	}

	public Bitmap saveBitmap(Bitmap foreBitmap) {
		// Needs a laid-out view, as Bitmap.createBitmap throws when mTotalWidth or mTotalHeight is
		// 0; if any of the three bitmaps is missing, this blank transparent bitmap is returned.
		Bitmap bitmap = Bitmap.createBitmap(mTotalWidth, mTotalHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (srcBitmap == null || maskBitmap == null || overlayBitmap == null)
			return bitmap;

		mBottomSrcRect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		mBottomDestRect = new RectF(destBottomRectL, destBottomRectT, destBottomRectR, destBottomRectB);

		mTopSrcRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
		mTopDestRect = new RectF(0, 0, mTotalWidth, mTotalWidth);

		if (mask_belendbitmap == null || mask_belendbitmap.isRecycled()) {// 当bitmap为空时，创建内存
			mask_belendbitmap = Bitmap.createBitmap(mTotalWidth, mTotalHeight, Bitmap.Config.ARGB_8888);// 创建一个和预览索引图大小一样的内存空间
		}
		mask_belendbitmap.eraseColor(Color.TRANSPARENT);
		final Canvas maskBitmapCanvas = new Canvas(mask_belendbitmap);
		int sc = canvas.saveLayer(0, 0, mTotalWidth, mTotalHeight, mPaint, Canvas.ALL_SAVE_FLAG);
		maskBitmapCanvas.drawBitmap(srcBitmap, mBottomSrcRect, mBottomDestRect, mPaint);
		mPaint.setXfermode(mPorterDuffXfermode);
		maskBitmapCanvas.drawBitmap(maskBitmap, mTopSrcRect, mTopDestRect, mPaint);
		mPaint.setXfermode(null);
		canvas.drawBitmap(mask_belendbitmap, 0, 0, mPaint);
		// foreBitmap takes the overlay's place and is sampled with the mask's source rect, so only
		// a region of the mask's size is used.
		canvas.drawBitmap(foreBitmap, mTopSrcRect, mTopDestRect, mPaint);
		canvas.restoreToCount(sc);
		return bitmap;
	}

	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mTotalWidth = w;
		mTotalHeight = h;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void matrixScaleMappingRect(float scale, RectF rect) {
		Matrix matrix = new Matrix();
		// Scales about the rect's centre, e.g. scale 2 on (0,0,100,100) gives (-50,-50,150,150).
		matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
		matrix.mapRect(rect);
	}

	public void matrixTranslateMappingRect(float x, float y, RectF rect) {
		Matrix matrix = new Matrix();
		matrix.mapRect(rect);
	}

	public void setMaskRectFromGallery(float maskL, float maskT, float maskR, float maskB, float bW, float bH,
			float mOutWidth) {

		this.mOutWidth = mOutWidth;

		mMaskRect = new RectF(maskL, maskT, maskR, maskB);
		RectF destRect = new RectF(maskL, maskT, maskR, maskB);// 底图应该显示的区域

		// Aspect-fill: the picture is scaled to cover the mask rect and centred, overflowing on
		// one axis; mask (0,0,600,600) and a 800x400 picture give width 600*800/400 = 1200 and
		// rect (-300,0,900,600). bW and bH must be positive.
		if (bW > bH) {
			float finialBW = (destRect.bottom - destRect.top) * bW / bH;
			destBottomRectL = (destRect.centerX() - finialBW / 2);
			destBottomRectT = destRect.top;
			destBottomRectR = (destRect.centerX() + finialBW / 2);
			destBottomRectB = destRect.bottom;
			float tempW = (destRect.bottom - destRect.top) * (bW / bH);
			Log.i("EffectsAllView", "bW:" + tempW);
			// Fitting by height left it narrower than the mask, so it is fitted by width instead:
			// mask (0,0,1000,400) with 800x600 gives height 750 and rect (0,-175,1000,575).
			if (tempW < destRect.right - destRect.left) {
				float finialBH = (destRect.right - destRect.left) * bH / bW;
				destBottomRectL = destRect.left;
				destBottomRectT = (destRect.centerY() - finialBH / 2);
				destBottomRectR = destRect.right;
				destBottomRectB = (destRect.centerY() + finialBH / 2);
			}

		} else {
			float finialBH = (destRect.right - destRect.left) * bH / bW;
			destBottomRectL = destRect.left;
			destBottomRectT = (destRect.centerY() - finialBH / 2);
			destBottomRectR = destRect.right;
			destBottomRectB = (destRect.centerY() + finialBH / 2);
			float tempH = (destRect.right - destRect.left) * (bH / bW);
			// Same check for tall pictures: if fitting by width leaves it shorter than the mask,
			// it is fitted by height.
			if (tempH < destRect.bottom - destRect.top) {
				float finialBW = (destRect.bottom - destRect.top) * bW / bH;
				destBottomRectL = (destRect.centerX() - finialBW / 2);
				destBottomRectT = destRect.top;
				destBottomRectR = (destRect.centerX() + finialBW / 2);
				destBottomRectB = destRect.bottom;
			}
		}

		invalidate();
	}

	public void postTranslate(float dx, float dy) {
		boolean shouldRedraw = false;
		// Each axis moves by half the finger delta (dx 10 moves 5) and only if the mask stays
		// strictly inside; on an axis where the picture exactly fits the mask, as after
		// setMaskRectFromGallery, the two strict tests need opposite signs, so it cannot move.
		// Before setMaskRectFromGallery this throws and onTouchEvent swallows it.
		if (mMaskRect.left > destBottomRectL + dx / 2 && mMaskRect.right < destBottomRectR + dx / 2) {
			destBottomRectL = destBottomRectL + dx / 2;// 不能越过左边界
			destBottomRectR = destBottomRectR + dx / 2;// 不能越过右边界
			shouldRedraw = true;
		}
		if (mMaskRect.top > destBottomRectT + dy / 2 && mMaskRect.bottom < destBottomRectB + dy / 2) {
			destBottomRectT = destBottomRectT + dy / 2;// 不能越过上边界
			destBottomRectB = destBottomRectB + dy / 2;// 不能越过下边界
			shouldRedraw = true;
		}

		if (shouldRedraw) {
			invalidate();
		}
	}

	public void postScale(float scale) {
		// Shrinking is refused once any picture edge would reach the mask, so the picture cannot
		// get smaller than the aspect-fill fit.
		RectF destRect = new RectF(destBottomRectL, destBottomRectT, destBottomRectR, destBottomRectB);
		matrixScaleMappingRect(scale, destRect);
		// apply the scale only if the image still covers the mask
		if (mMaskRect.left > destRect.left && mMaskRect.right < destRect.right && mMaskRect.top > destRect.top
				&& mMaskRect.bottom < destRect.bottom) {
			destBottomRectL = destRect.left;
			destBottomRectT = destRect.top;
			destBottomRectR = destRect.right;
			destBottomRectB = destRect.bottom;
			invalidate();
		}
	}

	// 计算两个手指间的距离
	private double spacing(MotionEvent event) {
		// These three helpers read pointers 0 and 1 and so need two fingers down; with one,
		// getX(1) throws and onTouchEvent's catch drops the event.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}

	// 计算两个手指间的中间点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// 计算两个手指间的旋转角度
	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	public boolean onTouchEvent(MotionEvent event) {
		try {
			// ACTION_MASK strips the pointer index so the POINTER cases match for any finger.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mCurPoint.x = event.getX();
				mCurPoint.y = event.getY();
				mode = DRAG;
				// mStart is the last handled position; move deltas are measured from it.
				mStart.set(mCurPoint.x, mCurPoint.y);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getActionIndex() < 1) {
					mStart.set(mCurPoint.x, mCurPoint.y);
				}
				// Base distance for the incremental pinch scale in ZOOM.
				oldDist = (float) spacing(event);
				oldDegree = rotation(event);
				mode = ZOOM;
				midPoint(mMid, event);
				break;
			case MotionEvent.ACTION_MOVE:
				// tmppoint is mCurPoint itself, so every move also updates mCurPoint.
				PointF tmppoint = mCurPoint;
				tmppoint.x = event.getX();
				tmppoint.y = event.getY();
				float rate = 1.0f;
				float dx = tmppoint.x - mStart.x;
				float dy = tmppoint.y - mStart.y;
				if (mode == DRAG) {
					float x = dx * rate;
					float y = dy * rate;
					postTranslate(x, y);
					// Re-anchoring after each step makes deltas incremental rather than measured
					// from the gesture start.
					mStart.set(tmppoint.x, tmppoint.y);
				}
				
				// After a finger lifts, getX() reads pointer 0, which may now be another finger;
				// the first move only re-anchors so the picture does not jump.
				if (mode == JUMP) {
					mode = DRAG;
					mStart.set(tmppoint.x, tmppoint.y);
				}
				if (mode == ZOOM) {
					float newDist = (float) spacing(event);
					midPoint(mMid, event);
					// Incremental ratio: fingers moving from 200 to 220 px apart give 1.1, then
					// 220 becomes the base.
					float scale = (newDist / oldDist);
					postScale(scale);
					oldDist = newDist;
					oldDegree = rotation(event);
				}

				break;
			case MotionEvent.ACTION_UP:
				mode = NONE;

				break;
			case MotionEvent.ACTION_POINTER_UP:
				mode = JUMP;
				break;
			}
		} catch (Exception e) {
		}
		// Always consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
	}

	public void dispose() {
		// Afterwards drawBitmap returns early because its bitmaps are recycled, until setBitmaps
		// and changeShape supply new ones.
		recycleBitmap(srcBitmap);
		recycleBitmap(maskBitmap);
		recycleBitmap(overlayBitmap);
		recycleBitmap(mask_belendbitmap);
		recycleBitmap(blurOri_bitmap);
		recycleBitmap(frontOri_bitmap);
	}

	private void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * x is a percent of a range (0..100 percent); the return value is
	 * startValue + (endValue - startValue) * x / 100.
	 * 
	 * @param startValue
	 *            the start of the range
	 * @param endValue
	 *            the end of the range
	 * @param x
	 *            the percentage calculates a value within the range of (x)
	 *            percent (0..100 percent)
	 * @return the calculated value within the range
	 */
	public static float range(int x, float startValue, float endValue) {
		// e.g. range(25, 0, 200) returns 50; x outside 0..100 extrapolates past the ends.
		float diff = endValue - startValue;
		// porcentaje
		float percent = x / 100.0f;
		float value = startValue + diff * percent;
		return value;
	}
}
