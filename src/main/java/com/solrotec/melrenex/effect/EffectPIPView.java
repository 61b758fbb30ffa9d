/*
 * Builds a picture-in-picture image from one picture. A square copy, blurred and colour-filtered,
 * fills the view. A colour-filtered copy is cut to a shape by a mask bitmap and laid over it, and
 * an overlay bitmap goes on top. setBitmaps builds both layers, the change methods rebuild one
 * layer from the unfiltered copies the view keeps, and changeShape supplies the mask and overlay;
 * nothing is drawn until the filtered picture, mask and overlay all exist. setMaskRectFromGallery
 * sets a frame and fits the front picture to cover it, after which drag and pinch gestures move
 * and scale that picture only while it still encloses the frame.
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
import org.nordavia.lib.filter.gpu.newfilter.GPUImagePIPBlurAllFilter;
import org.nordavia.lib.filter.listener.OnPostFilteredListener;

/**
 * setBitmaps and changeShape recycle the bitmaps they replace, and dispose recycles every bitmap
 * held, so a bitmap read through a getter is only valid until the next such call.
 */
public class EffectPIPView extends View {

    private Resources mResources;
    private Context mContext;
    /**
     * blurBitmap is the blurred, filtered square background at view width and srcBitmap the
     * filtered front picture; maskBitmap shapes srcBitmap through its alpha and overlayBitmap is
     * drawn last, both being private mutable copies made by changeShape.
     */
    private Bitmap blurBitmap,maskBitmap,overlayBitmap,srcBitmap;

    /**
     * Unfiltered square background at its final size, kept so each blur or filter change starts
     * again from it instead of blurring an already blurred bitmap.
     */
    private Bitmap blurOri_bitmap;
    /**
     * Unfiltered full copy of the picture; changeFrontBitmapFilter refilters this copy, so front
     * filters replace each other rather than stack.
     */
    private Bitmap frontOri_bitmap;
    /**
     * Source and destination rectangles, rebuilt on every draw.
     */
    private Rect mBottomSrcRect,mTopSrcRect;

    private RectF mBottomDestRect,mTopDestRect;
    private Paint mPaint;

    /**
     * Per-layer filter choices; while the back or front one is null, the shared gpuFilterType from
     * setFilterType is used instead.
     */
    private GPUFilterType mBackGpuFilterType;
    private GPUFilterType gpuFilterType;
    private GPUFilterType mFrontGpuFilterType;
    /**
     * DST_IN keeps the front picture only where the mask has alpha; SRC_ATOP then paints that
     * result only over pixels the blur already covers.
     */
    private PorterDuff.Mode mPorterDuffMode;
    private PorterDuff.Mode mPorterDuffMode2;
    private Xfermode mPorterDuffXfermode;
    private Xfermode mPorterDuffXfermode2;
    /**
     * Frame set by setMaskRectFromGallery; postTranslate and postScale only accept a front
     * rectangle that strictly encloses it, and it stays null until that call.
     */
    private RectF mMaskRect;
    /**
     * View size from onSizeChanged, zero before the first layout.
     */
    private int mTotalHeight;
    private int mTotalWidth;
    /**
     * Size of the current blur bitmap, used for the blur filters' one-pixel texel offsets, e.g.
     * 1/1080 for a bitmap 1080 wide.
     */
    private int w_bitmap, h_bitmap;
    /**
     * Blur strength multiplier set by changeBlurBitmapRatio; 1.0 until then.
     */
    private float seekbar_blurprocess = 1.0f;
    /**
     * Offscreen buffer, allocated once at view size and erased on every draw, that holds the front
     * picture after masking.
     */
    Bitmap mask_belendbitmap;
    private Bitmap whiteA;

    public EffectPIPView(Context context) {
        super(context);
        mContext = context;
        mResources = getResources();

        initPaint();
        initXfermode();
    }

    public EffectPIPView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mResources = getResources();
        initPaint();
        initXfermode();
    }

    /**
     * Returns null if the asset cannot be opened, after printing the trace, or if BitmapFactory
     * cannot decode it.
     */
    public static Bitmap getImageFromAssetsFile(Resources resources, String fileName) {
        Bitmap image = null;
        AssetManager am = resources.getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Read by setBitmaps and changeBlurBitmapRatio whenever no per-layer type has been chosen, so
     * set it before setBitmaps.
     */
    public void setFilterType(GPUFilterType gpuFilterType) {
        this.gpuFilterType = gpuFilterType;
    }


    /**
     * Scales so the shorter side equals edgeLength, then crops the centre square, e.g. 1200x800
     * with edge 400 scales to 600x400 and crops from x 100, y 0. If either side is below
     * edgeLength the same bitmap is returned unscaled (as may an immutable square of edgeLength),
     * and null comes back on bad input or a failed allocation.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (null == bitmap || bitmap.isRecycled() || edgeLength <= 0) {  //  如果位图为空，或者等于回收过的    或者      位图的尺寸为0，直接返回空
            return null;
        }
        Bitmap result = bitmap;                 //新建一个位图（引用指向原位图）用于返回
        int widthOrg = bitmap.getWidth();       //位图的宽
        int heightOrg = bitmap.getHeight();     //位图的高
        if (widthOrg >= edgeLength && heightOrg >= edgeLength) {    //  宽大于要求，高大于要求
            //压缩到一个最小长度是edgeLength的bitmap        根据最小宽    得到原来宽   和  原来高  哪个最小，根据  原来的长宽   对比  进行转换
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            //宽高里面哪个是较大值
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            // longerEdge uses integer division and truncates: 1000x700 with edge 300 gives
            // 300000/700 = 428, so the crop starts at x 64.
            Bitmap scaledBitmap;
            //试图存放一个bitmap对象的过程中，不能保证一定能够存入
            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                //Bitmap.createScaledBitmap是创建一个新的拉伸之后的bitmap，true表示开启滤波，dst为一个新的缓冲区对象，和src以及无关； 高质量缩小时可以使用true，这样可以获取更高的质量。
            } catch (Exception e) {
                return null;
            }
            //从图中截取正中间的正方形部分。              scaledWidth - edgeLength  为差值  ， / 2 为截取出来的一边
            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - edgeLength) / 2;
            try {
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
                //从位图里面截取宽和高都是edgeLength的新的位图
                if (scaledBitmap != result && scaledBitmap != bitmap) {
                    scaledBitmap.recycle();
                }
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }

    /**
     * Refilters the front picture from its unfiltered copy with a single filter and redraws; it
     * does nothing before setBitmaps or after dispose. The type is remembered, so a later
     * setBitmaps reuses it.
     */
    public void changeFrontBitmapFilter(GPUFilterType gpuFilterType) {
        if (this.frontOri_bitmap == null || this.frontOri_bitmap.isRecycled()) {
            return;
        } else {
            this.mFrontGpuFilterType = gpuFilterType;

            GPUImageFilter mFilter = GPUFilter.createFilterForType(this.mContext, gpuFilterType);

            GPUImageFilterGroup mFilterGroup = new GPUImageFilterGroup(new ArrayList<GPUImageFilter>());
            mFilterGroup.addFilter(mFilter);
            srcBitmap = GPUFilter.filterForFilter(frontOri_bitmap, mFilterGroup);
            invalidate();
        }
    }

    /**
     * Rebuilds the background from blurOri_bitmap with three blur passes of shrinking size and
     * then the chosen colour filter, all scaled by the slider multiplier. The result arrives
     * through the listener, so the old background is recycled first and none is drawn until the
     * new one comes.
     */
    public void changeBlurBitmapFilter(GPUFilterType gpuFilterType) {
        if (blurBitmap == null || blurBitmap.isRecycled()) {
            return;
        } else {
            mBackGpuFilterType = gpuFilterType;
            // The width must be read before the recycle below. With a background 1080 wide the
            // ratio is 1.6875, giving blur sizes 9.45, 6.075 and 3.88125 at multiplier 1.
            scale_ratio = blurBitmap.getWidth() / 640.0f;

            GPUImageFilter mFilter = GPUFilter.createFilterForType(this.mContext, mBackGpuFilterType);
            GPUImagePIPBlurAllFilter blur_all1 = new GPUImagePIPBlurAllFilter();
            blur_all1.setTexelWidthOffset(1.0f / (1.0f * w_bitmap));
            blur_all1.setTexelHeightOffset(1.0f / (1.0f * h_bitmap));
            blur_all1.setBlurSize(5.6f * scale_ratio* seekbar_blurprocess);

            GPUImagePIPBlurAllFilter blur_all2 = new GPUImagePIPBlurAllFilter();
            blur_all2.setTexelWidthOffset(1.0f / (1.0f * w_bitmap));
            blur_all2.setTexelHeightOffset(1.0f / (1.0f * h_bitmap));
            blur_all2.setBlurSize(3.6f * scale_ratio* seekbar_blurprocess);

            GPUImagePIPBlurAllFilter blur_all3 = new GPUImagePIPBlurAllFilter();
            blur_all3.setTexelWidthOffset(1.0f / (1.0f * w_bitmap));
            blur_all3.setTexelHeightOffset(1.0f / (1.0f * h_bitmap));
            blur_all3.setBlurSize(2.3f * scale_ratio* seekbar_blurprocess);

            GPUImageFilterGroup mFilterGroup = new GPUImageFilterGroup(new ArrayList<GPUImageFilter>());
            mFilterGroup.addFilter(blur_all1);
            mFilterGroup.addFilter(blur_all2);
            mFilterGroup.addFilter(blur_all3);

            mFilterGroup.addFilter(mFilter);

            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                blurBitmap.recycle();
                blurBitmap = null;
            }

            // The blur is applied to blurOri_bitmap, not to the bitmap just recycled.
            GPUFilter.asyncFilterForFilter(blurOri_bitmap, mFilterGroup, new OnPostFilteredListener() {
                @Override
                public void postFiltered(Bitmap filteredBitmap) {
                    blurBitmap = filteredBitmap;

                    invalidate();
                }
            });
        }
    }

    /**
     * Same pipeline as changeBlurBitmapFilter, but synchronous and keeping the current filter
     * type; percent sets the multiplier through range, so 0, 50 and 100 give 0.5, 1.0 and 1.5.
     */
    public void changeBlurBitmapRatio(int percent) {
        if (blurBitmap == null || blurBitmap.isRecycled()) {
            return;
        } else {
            // range does not clamp, so a percent outside 0 to 100 gives a multiplier outside 0.5
            // to 1.5, e.g. 150 gives 2.0.
            seekbar_blurprocess = range(percent,0.5f,1.5f);
            scale_ratio = blurBitmap.getWidth() / 640.0f;
            // The back type wins; before changeBlurBitmapFilter has run, the shared default is
            // used.
            GPUImageFilter mFilter = null;
            if(this.mBackGpuFilterType != null){
                mFilter = GPUFilter.createFilterForType(this.mContext, this.mBackGpuFilterType);
            }else{
                mFilter = GPUFilter.createFilterForType(this.mContext, this.gpuFilterType);
            }
            GPUImagePIPBlurAllFilter blur_all1 = new GPUImagePIPBlurAllFilter();
            blur_all1.setTexelWidthOffset(1.0f / (1.0f * w_bitmap));
            blur_all1.setTexelHeightOffset(1.0f / (1.0f * h_bitmap));
            blur_all1.setBlurSize(5.6f * scale_ratio* seekbar_blurprocess);

            GPUImagePIPBlurAllFilter blur_all2 = new GPUImagePIPBlurAllFilter();
            blur_all2.setTexelWidthOffset(1.0f / (1.0f * w_bitmap));
            blur_all2.setTexelHeightOffset(1.0f / (1.0f * h_bitmap));
            blur_all2.setBlurSize(3.6f * scale_ratio* seekbar_blurprocess);

            GPUImagePIPBlurAllFilter blur_all3 = new GPUImagePIPBlurAllFilter();
            blur_all3.setTexelWidthOffset(1.0f / (1.0f * w_bitmap));
            blur_all3.setTexelHeightOffset(1.0f / (1.0f * h_bitmap));
            blur_all3.setBlurSize(2.3f * scale_ratio* seekbar_blurprocess);

            GPUImageFilterGroup mFilterGroup = new GPUImageFilterGroup(new ArrayList<GPUImageFilter>());
            mFilterGroup.addFilter(blur_all1);
            mFilterGroup.addFilter(blur_all2);
            mFilterGroup.addFilter(blur_all3);

            mFilterGroup.addFilter(mFilter);

            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                blurBitmap.recycle();
                blurBitmap = null;
            }

            this.blurBitmap = GPUFilter.filterForFilter(blurOri_bitmap, mFilterGroup);
            invalidate();
        }

    }

    /**
     * Maps a percentage linearly onto start..end, so 25 over 0.5..1.5 gives 1.0 * 25 / 100 + 0.5 =
     * 0.75.
     */
    public static float range(int percentage, float start, float end) {
        return  ( end - start ) * percentage / 100.0f + start;
    }


    /**
     * Takes private mutable copies of the mask and overlay, then recycles both arguments and the
     * bitmaps held before, so callers must not use the arguments afterwards. Passing the bitmap
     * already held leaves that field null, since it is recycled before the argument is checked,
     * and passing one bitmap for both leaves the overlay null.
     */
    public void changeShape(Bitmap maskBitmap, Bitmap overlayBitmap) {
        if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
        }
        this.maskBitmap = null;
        if (this.overlayBitmap != null && !this.overlayBitmap.isRecycled()) {
            this.overlayBitmap.recycle();
        }
        this.overlayBitmap = null;

        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            this.maskBitmap = maskBitmap.copy(maskBitmap.getConfig(), true);
            maskBitmap.recycle();
        }
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            this.overlayBitmap = overlayBitmap.copy(overlayBitmap.getConfig(), true);
            overlayBitmap.recycle();
        }
        invalidate();
    }


    /**
     * Background width divided by 640, multiplying every blur size so the blur radius grows with
     * the background; 1.5 before any picture is set.
     */
    private float scale_ratio = 1.5f;

    /**
     * Keeps an unfiltered copy for the front and cuts a centre square from a second copy. That
     * square is scaled to the view width and kept unfiltered in blurOri_bitmap, then the front is
     * filtered and the back blurred and filtered. The view must be laid out first, since the
     * square's size comes from mTotalWidth.
     */
    public void setBitmaps(Bitmap bitmap) {

        if (this.frontOri_bitmap != null && !this.frontOri_bitmap.isRecycled()) {
            this.frontOri_bitmap.recycle();
        }
        this.frontOri_bitmap = null;

        if (blurBitmap != null && !blurBitmap.isRecycled()) {
            blurBitmap.recycle();
        }
        this.blurBitmap = null;

        Bitmap filter_bitmap = null;
        Bitmap cut_blur = null;

        if (bitmap != null && !bitmap.isRecycled()) {

            frontOri_bitmap = bitmap.copy(bitmap.getConfig(), true);
            blurBitmap = bitmap.copy(bitmap.getConfig(), true);
            scale_ratio = 1.5f;

            w_bitmap = this.frontOri_bitmap.getWidth();
            h_bitmap = this.frontOri_bitmap.getHeight();

            // The shorter side becomes the square's edge, so the square keeps full resolution: a
            // 1200x800 picture gives an 800x800 crop from x 200.
            if(w_bitmap > h_bitmap){
                cut_blur = EffectPIPView.centerSquareScaleBitmap(blurBitmap, h_bitmap);
            }else{
                cut_blur = EffectPIPView.centerSquareScaleBitmap(blurBitmap, w_bitmap);
            }

            // centerSquareScaleBitmap can return its input unchanged or null; the full copy is
            // recycled only when a distinct square came back, otherwise it stays the background.
            if (blurBitmap != null && !blurBitmap.isRecycled() && cut_blur != null && !cut_blur.isRecycled()) {
                if (blurBitmap != cut_blur) {
                    blurBitmap.recycle();
                    blurBitmap = null;
                    blurBitmap = cut_blur;
                }
            }
            // Scales the square to the view width: an 800 square in a view 1080 wide uses 1.35 and
            // becomes 1080x1080.
            float scale_radio = (float) mTotalWidth / blurBitmap.getWidth();

            w_bitmap = blurBitmap.getWidth();
            h_bitmap = blurBitmap.getHeight();

            if (w_bitmap <= 0) {
                w_bitmap = 30;
            }
            if (h_bitmap <= 0) {
                h_bitmap = 30;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scale_radio, scale_radio);        //长和宽放大缩小的比例

            // If scaling throws, the method returns before srcBitmap and blurOri_bitmap are
            // rebuilt.
            try {
                filter_bitmap = Bitmap.createBitmap(blurBitmap, 0, 0, w_bitmap, h_bitmap, matrix, true);
            } catch (Exception e) {
                return;
            }

            // The pre-scale square is recycled only when scaling produced a different bitmap.
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                if (blurBitmap != filter_bitmap) {
                    blurBitmap.recycle();
                    blurBitmap = null;
                }
            }

            this.blurBitmap = filter_bitmap;

            w_bitmap = blurBitmap.getWidth();
            h_bitmap = blurBitmap.getHeight();
            blurOri_bitmap = blurBitmap.copy(blurBitmap.getConfig(), true);

            // Recomputed for the scaled size, e.g. 1080 / 640 = 1.6875.
            scale_ratio = blurBitmap.getWidth() / 640.0f;

            GPUImageFilter mFilter = null;
            if(this.mFrontGpuFilterType == null){
                mFilter = GPUFilter.createFilterForType(this.mContext, this.gpuFilterType);
            }else{
                mFilter = GPUFilter.createFilterForType(this.mContext, this.mFrontGpuFilterType);
            }

            GPUImageFilterGroup mFilterGroup = new GPUImageFilterGroup(new ArrayList<GPUImageFilter>());
            mFilterGroup.addFilter(mFilter);
            srcBitmap = GPUFilter.filterForFilter(this.frontOri_bitmap, mFilterGroup);


            // These sizes leave out seekbar_blurprocess, so a new picture starts at the base
            // strengths while the multiplier keeps its last value for later changes.
            GPUImagePIPBlurAllFilter blur_all1 = new GPUImagePIPBlurAllFilter();
            blur_all1.setTexelWidthOffset(1.0f / (1.0f * w_bitmap));
            blur_all1.setTexelHeightOffset(1.0f / (1.0f * h_bitmap));
            blur_all1.setBlurSize(5.6f * scale_ratio);

            GPUImagePIPBlurAllFilter blur_all2 = new GPUImagePIPBlurAllFilter();
            blur_all2.setTexelWidthOffset(1.0f / (1.0f * w_bitmap));
            blur_all2.setTexelHeightOffset(1.0f / (1.0f * h_bitmap));
            blur_all2.setBlurSize(3.6f * scale_ratio);

            GPUImagePIPBlurAllFilter blur_all3 = new GPUImagePIPBlurAllFilter();
            blur_all3.setTexelWidthOffset(1.0f / (1.0f * w_bitmap));
            blur_all3.setTexelHeightOffset(1.0f / (1.0f * h_bitmap));
            blur_all3.setBlurSize(2.3f * scale_ratio);

            // The back filter is chosen separately from the front one, so the two layers may use
            // different types.
            if(this.mBackGpuFilterType == null){
                mFilter = GPUFilter.createFilterForType(this.mContext, this.gpuFilterType);
            }else{
                mFilter = GPUFilter.createFilterForType(this.mContext, this.mBackGpuFilterType);
            }

            GPUImageFilterGroup mFilterGroup2 = new GPUImageFilterGroup(new ArrayList<GPUImageFilter>());
            mFilterGroup2.addFilter(blur_all1);
            mFilterGroup2.addFilter(blur_all2);
            mFilterGroup2.addFilter(blur_all3);

            mFilterGroup2.addFilter(mFilter);

            this.blurBitmap = GPUFilter.filterForFilter(this.blurBitmap, mFilterGroup2);

            invalidate();
        }
    }

    private void initXfermode() {
        mPorterDuffMode = PorterDuff.Mode.DST_IN;
        mPorterDuffMode2 = PorterDuff.Mode.SRC_ATOP;
        mPorterDuffXfermode = new PorterDuffXfermode(mPorterDuffMode);
        mPorterDuffXfermode2 = new PorterDuffXfermode(mPorterDuffMode2);
    }

    /**
     * The one paint is shared by every draw step, which is why each Xfermode is cleared right
     * after use.
     */
    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBitmap(canvas);
    }

    /**
     * Draws nothing unless the front picture, mask and overlay all exist. The front picture is
     * placed in the destBottom rectangle and masked offscreen, and the blur is drawn unscaled at
     * the origin.
     */
    private void drawBitmap(Canvas canvas) {
        if (srcBitmap == null || maskBitmap == null || overlayBitmap == null || srcBitmap.isRecycled() || maskBitmap.isRecycled() || overlayBitmap.isRecycled()) {

        } else {
            mBottomSrcRect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
            mBottomDestRect = new RectF(destBottomRectL, destBottomRectT, destBottomRectR, destBottomRectB);
            mTopSrcRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            // Mask and overlay are stretched over a square whose side is the view width, whatever
            // the view height.
            mTopDestRect = new RectF(0, 0, mTotalWidth, mTotalWidth);

            // The buffer is kept across draws and erased instead of reallocated; its size is fixed
            // when it is first made.
            if (mask_belendbitmap == null || mask_belendbitmap.isRecycled()) {
                mask_belendbitmap = Bitmap.createBitmap(mTotalWidth, mTotalHeight, Bitmap.Config.ARGB_8888);
            }
            mask_belendbitmap.eraseColor(Color.TRANSPARENT);
            Canvas temp_canvas = new Canvas(mask_belendbitmap);
            // The layer gives SRC_ATOP its own destination, so the blend depends only on what is
            // drawn inside it, not on pixels the canvas had before.
            int sc = canvas.saveLayer(0, 0, mTotalWidth, mTotalHeight, mPaint, Canvas.ALL_SAVE_FLAG);

            // 绘制dst，即底图（上层）
            temp_canvas.drawBitmap(srcBitmap, mBottomSrcRect, mBottomDestRect, mPaint);

            // 设置xfermode
            mPaint.setXfermode(mPorterDuffXfermode);
            // 绘制src，即形状图（底层）
            temp_canvas.drawBitmap(maskBitmap, mTopSrcRect, mTopDestRect, mPaint);
            // 用完后清掉xfermode
            mPaint.setXfermode(null);

            // A layer is open here, so the blur fills it first and the masked front image drawn
            // next with SRC_ATOP lands only where the blur already has pixels. While
            // changeBlurBitmapFilter's new blur is on its way there is none.
            if (blurBitmap != null && !blurBitmap.isRecycled()) {
                canvas.drawBitmap(blurBitmap, 0, 0, mPaint);
            }

            mPaint.setXfermode(mPorterDuffXfermode2);
            canvas.drawBitmap(mask_belendbitmap, 0, 0, mPaint);
            mPaint.setXfermode(null);

            // The overlay is drawn with no Xfermode, on top of everything, over the same square as
            // the mask.
            canvas.drawBitmap(overlayBitmap, mTopSrcRect, mTopDestRect, mPaint);

            // 恢复
            canvas.restoreToCount(sc);
        }
    }

    /**
     * Renders the same composition into a new view-sized ARGB_8888 bitmap; a zero view size makes
     * createBitmap throw, and when drawBitmap has nothing to draw the result is fully transparent.
     */
    public Bitmap saveBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mTotalWidth, mTotalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawBitmap(canvas);

        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mTotalWidth = w;
        mTotalHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Scales rect in place about its own centre: (0, 0, 100, 50) by 2 becomes (-50, -25, 150, 75).
     */
    public void matrixScaleMappingRect(float scale, RectF rect) {

        Matrix matrix = new Matrix();
        float px = rect.centerX();
        float py = rect.centerY();
        matrix.postScale(scale, scale, px, py);

        matrix.mapRect(rect);

    }


    public void matrixTranslateMappingRect(float dx, float dy, RectF rect) {

        Matrix matrix = new Matrix();


        matrix.mapRect(rect);

    }


    /**
     * Where the front picture is drawn, in view coordinates; all zero until setMaskRectFromGallery
     * sets them.
     */
    private float destBottomRectL = 0;
    private float destBottomRectT = 0;
    private float destBottomRectR = 0;
    private float destBottomRectB = 0;

    private float mOutWidth = 960;

    /**
     * Records the frame and fits a bottomW by bottomH picture to the smallest rectangle of that
     * aspect that covers the frame, centred on it. Wide pictures first fit the frame's height and
     * fall back to its width if that leaves the sides uncovered.
     */
    public void setMaskRectFromGallery(float left, float top, float right, float bottom, float bottomW, float bottomH, float width) {
        mOutWidth = width;

        mMaskRect = new RectF(left, top, right, bottom);
        RectF boundsRectF = new RectF(left, top, right, bottom);     //焦点框框
        // A 1200x800 picture in frame (100, 100, 500, 400) gets height 300 and width 450, giving
        // (75, 100, 525, 400). In frame (0, 0, 400, 200) width 300 is too narrow, so width 400 and
        // height 266.67 give top -33.33 and bottom 233.33.
        if (bottomW > bottomH) {
            float tempH = boundsRectF.bottom - boundsRectF.top;
            float tempW = tempH * bottomW / bottomH;

            destBottomRectL = boundsRectF.centerX() - tempW / 2;
            destBottomRectT = boundsRectF.top;
            destBottomRectR = boundsRectF.centerX() + tempW / 2;
            destBottomRectB = boundsRectF.bottom;

            float bW = (boundsRectF.bottom - boundsRectF.top) * (bottomW / bottomH);
            Log.i("luca", "bW:" + bW);

            if (bW < boundsRectF.right - boundsRectF.left) {

                float tempW1 = boundsRectF.right - boundsRectF.left;
                float tempH1 = tempW1 * (bottomH / bottomW);

                destBottomRectL = boundsRectF.left;
                destBottomRectT = boundsRectF.centerY() - tempH1 / 2;
                destBottomRectR = boundsRectF.right;
                destBottomRectB = boundsRectF.centerY() + tempH1 / 2;
            }


        } else {
            // Tall and square pictures try the frame's width first: an 800x1200 picture in frame
            // (0, 0, 300, 300) gets height 450, giving (0, -75, 300, 375), which already covers
            // the height.
            float tempW1 = boundsRectF.right - boundsRectF.left;
            float tempH1 = tempW1 * bottomH / bottomW;

            destBottomRectL = boundsRectF.left;
            destBottomRectT = boundsRectF.centerY() - tempH1 / 2;
            destBottomRectR = boundsRectF.right;
            destBottomRectB = boundsRectF.centerY() + tempH1 / 2;

            float bH = (boundsRectF.right - boundsRectF.left) * (bottomH / bottomW);

            if (bH < boundsRectF.bottom - boundsRectF.top) {

                float tempH = boundsRectF.bottom - boundsRectF.top;
                float tempW = tempH * (bottomW / bottomH);

                destBottomRectL = boundsRectF.centerX() - tempW / 2;
                destBottomRectT = boundsRectF.top;
                destBottomRectR = boundsRectF.centerX() + tempW / 2;
                destBottomRectB = boundsRectF.bottom;
            }

        }

        invalidate();
    }


    public Bitmap getBlurOri_bitmap() {
        return blurOri_bitmap;
    }

    /**
     * Replaces the reference without recycling the old bitmap; dispose later recycles the new one.
     */
    public void setBlurOri_bitmap(Bitmap blurOri_bitmap) {
        this.blurOri_bitmap = blurOri_bitmap;
    }

    public Bitmap getFrontOri_bitmap() {
        return frontOri_bitmap;
    }

    public void setFrontOri_bitmap(Bitmap frontOri_bitmap) {
        this.frontOri_bitmap = frontOri_bitmap;
    }


    //移动后位置校正


    public void postTranslate(float dx, float dy) {
        // Moves the front rectangle by half the finger movement, each axis on its own, and only if
        // it still strictly encloses the frame on that axis; a blocked move is dropped, not
        // clamped. With frame 100..500 and front 75..525, dx 40 shifts to 95..545, but dx 60 would
        // put the left at 105, so nothing moves. An axis whose edges match the frame exactly
        // cannot move.
        boolean isInvalidate = false;
        if (mMaskRect.left > destBottomRectL + dx / 2 && mMaskRect.right < destBottomRectR + dx / 2) {
            destBottomRectL += dx / 2;
            destBottomRectR += dx / 2;
            isInvalidate = true;

        }

        if (mMaskRect.top > destBottomRectT + dy / 2 && mMaskRect.bottom < destBottomRectB + dy / 2) {
            destBottomRectT += dy / 2;
            destBottomRectB += dy / 2;
            isInvalidate = true;
        }

        if (isInvalidate) {
            invalidate();
        }
    }


    //缩放后位置校正
    public void postScale(float scale) {
        // Accepts the scaled rectangle only if it strictly encloses the frame on all four sides,
        // so zooming out stops before any edge reaches the frame; a rejected step leaves the
        // rectangle as it was.
        RectF mDestRectF = new RectF(destBottomRectL, destBottomRectT, destBottomRectR, destBottomRectB);
        matrixScaleMappingRect(scale, mDestRectF);
        if (mMaskRect.left > mDestRectF.left && mMaskRect.right < mDestRectF.right
                && mMaskRect.top > mDestRectF.top && mMaskRect.bottom < mDestRectF.bottom) {
            destBottomRectL = mDestRectF.left;
            destBottomRectT = mDestRectF.top;
            destBottomRectR = mDestRectF.right;
            destBottomRectB = mDestRectF.bottom;

            invalidate();
        }
    }


    /**
     * Pinch state: finger spacing and angle at the previous event.
     */
    protected float oldDist;
    protected float oldDegree;

    /**
     * JUMP marks that one finger of a pinch lifted; the next move resets the start point instead
     * of dragging, so the picture does not leap toward the remaining finger.
     */
    protected static final int NONE = 0, DRAG = 1, JUMP = 2, ZOOM = 3;

    protected int mode = NONE;
    protected PointF mStart = new PointF();
    protected PointF mMid = new PointF();
    protected PointF mCurPoint = new PointF();

    /**
     * Distance between the first two pointers, so at least two must be down.
     */
    private double spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return Math.sqrt(x * x + y * y);
    }

    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle of the line from pointer 1 to pointer 0, in degrees between -180 and 180.
     */
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }


    /**
     * Turns one-finger drags into postTranslate calls and two-finger pinches into postScale calls,
     * both with per-event deltas. Every event is consumed and any exception is swallowed, so a
     * gesture before setMaskRectFromGallery, while mMaskRect is null, does nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent rawEvent) {
        try {
            switch (rawEvent.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: // 0第一个点
                    mCurPoint.x = rawEvent.getX();
                    mCurPoint.y = rawEvent.getY();
                    mode = DRAG;
                    mStart.set(mCurPoint.x, mCurPoint.y);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN: // 5 多点触摸
                    // When the new pointer has index 0, the start is reset to the last known
                    // position.
                    if (rawEvent.getActionIndex() < 1) {
                        mStart.set(mCurPoint.x, mCurPoint.y);
                    }
                    oldDist = (float) spacing(rawEvent);
                    oldDegree = rotation(rawEvent);
                    mode = ZOOM;
                    midPoint(mMid, rawEvent);
                    break;
                case MotionEvent.ACTION_MOVE: // 2
                    mCurPoint.x = rawEvent.getX();
                    mCurPoint.y = rawEvent.getY();
                    float idx = mCurPoint.x - mStart.x;
                    float idy = mCurPoint.y - mStart.y;
                    if (mode == DRAG) {
                        // The start moves to the current point after each step, so each move
                        // passes only the change since the previous event.
                        postTranslate(idx, idy);
                        mStart.set(mCurPoint.x, mCurPoint.y);
                    }

                    if (mode == JUMP) {
                        mode = DRAG;
                        mStart.set(mCurPoint.x, mCurPoint.y);
                    }

                    if (mode == ZOOM) {
                        float newDist = (float) spacing(rawEvent);
                        midPoint(mMid, rawEvent);
                        // Incremental ratio: spacing going from 200 to 220 pixels scales by 1.1,
                        // and oldDist becomes 220 for the next event.
                        float scal_xy = (newDist / oldDist);
                        postScale(scal_xy);
                        oldDist = newDist;
                        oldDegree = rotation(rawEvent);
                        break;
                    }

                    break;

                case MotionEvent.ACTION_UP: // 1
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_POINTER_UP: // 6
                    mode = JUMP;
                    break;

            }
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Recycles every bitmap held but leaves the fields set; the isRecycled checks then make
     * drawBitmap draw nothing, and changeFrontBitmapFilter and both blur changes return early.
     */
    public void dispose() {
        recycleBitmap(srcBitmap);
        recycleBitmap(maskBitmap);
        recycleBitmap(blurBitmap);
        recycleBitmap(overlayBitmap);

        recycleBitmap(mask_belendbitmap);

        recycleBitmap(blurOri_bitmap);
        recycleBitmap(frontOri_bitmap);

    }

    /**
     * Skips null and already recycled bitmaps, so a second call on one bitmap does nothing.
     */
    private void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }
}
