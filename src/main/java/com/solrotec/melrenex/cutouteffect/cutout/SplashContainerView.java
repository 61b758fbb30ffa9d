/*
 * Hosts a brush-based cutout editor: it inflates a layout holding a SplashView, a brush-circle
 * marker and a small preview, then uses SplashView's touch callbacks to move the marker and slide
 * the preview away from corners the finger reaches. A 100dp square bitmap with its own Canvas is
 * handed to SplashView and shown in the preview view, so whatever is drawn on that canvas appears
 * in the preview. setSrcBitmap supplies image and mask and sets the height used for edge checks
 * and slide distances. Most other public methods forward to SplashView, and release recycles the
 * preview and marker bitmaps.
 */
package com.solrotec.melrenex.cutouteffect.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.photoeditor.photoeffect.filter.stickers.R;

import org.nordavia.lib.sysutillib.DMScreenInfoUtil;

/**
 * 快捷抠图类
 */
public class SplashContainerView extends FrameLayout {

    private Context mContext;
    private SplashView splashView;
    private NoRecycleImageView circleView;
    private Bitmap previewBmp;
    private Canvas previewCanvas;
    /**
     * Drawing-area height in pixels for the bottom-corner test and the slide distance; starts as
     * the screen width until setSrcBitmap sets maxHeight.
     */
    private int SplashViwHeight = 500;
    /**
     * True from the first pointer move until the finger lifts; animation end handlers read it to
     * decide whether to hide the preview.
     */
    private boolean isShowPreview = false;
    private NoRecycleImageView previewView;
    /**
     * Marker diameter in pixels, used to centre it on the touch point; setStrokeWidth keeps it in
     * step.
     */
    private float pointWidth;
    /**
     * True while the preview is at its laid-out position, false while a fill-after animation holds
     * it shifted down.
     */
    private boolean previewIsInUp = true;

    public SplashContainerView(Context context) {
        super(context);
        mContext = context;
        init(context);
    }

    public SplashContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.splash_container_view, this, true);

        final int width = DMScreenInfoUtil.dip2px(context, 100);
        previewBmp = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        previewCanvas = new Canvas(previewBmp);

        pointWidth = 30;
        SplashViwHeight = DMScreenInfoUtil.screenWidth(mContext);

        splashView = (SplashView) findViewById(R.id.splashView);
        circleView = (NoRecycleImageView) findViewById(R.id.pointerView);
        circleView.setFromName("ManualCircleView");
        splashView.setPreviewCanvas(previewCanvas, width);
        // The callbacks use previewView, assigned further down; they only run on later touches,
        // after init has finished.
        splashView.setColorSplashImageViewOnTouchListener(new SplashView.ColorSplashImageViewOnTouch() {

            @Override
            public void onColorSplashImageViewSinglePointerTouchUp(PointF point) {
                isShowPreview = false;
                // clearAnimation also drops the fill-after offset, so the preview returns to its
                // laid-out position, which is why previewIsInUp becomes true.
                previewView.clearAnimation();
                previewView.setVisibility(View.GONE);
                circleView.setVisibility(View.GONE);
                if(!previewIsInUp){
                    previewIsInUp = true;
                }
            }

            @Override
            public void onTouchPointer(PointF point) {
                LayoutParams params = (LayoutParams) circleView.getLayoutParams();
                // Margins put the marker's centre on the touch point under left|top gravity; e.g.
                // point (200,300) with width 30 gives margins 185 and 285.
                params.leftMargin = (int) (point.x - pointWidth / 2);
                params.topMargin = (int) (point.y - pointWidth / 2);

                if (!isShowPreview) {
                    isShowPreview = true;
                    previewView.setVisibility(VISIBLE);
                    circleView.setVisibility(VISIBLE);
                }

                // Corner zone size: the preview's 100dp plus 50 px; both tests below also require
                // the marker's left edge within this distance of the left side.
                int edge = DMScreenInfoUtil.dip2px(mContext, 100) + 50;
                if (point.x - pointWidth / 2 <= edge
                        && point.y + pointWidth / 2 >= SplashViwHeight - edge) {//向上移动
                    if(!previewIsInUp){
                        previewIsInUp = true;
                        playMoveUpAnimation();
                    }
                } else if (point.x - pointWidth / 2 <= edge
                        && point.y - pointWidth / 2 <= edge) {//向下移动
                    // Near the top-left corner the preview shifts down; the flag makes each
                    // animation play once per entry into a zone rather than on every move.
                    if(previewIsInUp){
                        previewIsInUp = false;
                        playMoveDownAnimation();
                    }
                }
                circleView.setLayoutParams(params);
            }
        });

        previewView = (NoRecycleImageView) findViewById(R.id.previewImgView);
        previewView.setFromName("ManualPreviewView");
        previewView.setImageBitmap(previewBmp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Clears SplashView first, so a null or recycled source leaves it empty rather than showing
     * the old image.
     */
    public void setSrcBitmap(Bitmap originBmp, Bitmap maskBmp, int maxHeight) {
        splashView.setImageBitmap(null, null);
        if (originBmp == null || originBmp.isRecycled()) {
            return;
        }

        splashView.setImageBitmap(originBmp, maskBmp);
        SplashViwHeight = maxHeight;

        float maxWidth = DMScreenInfoUtil.screenWidth(mContext);
        // Height if fitted to the screen width; when that exceeds maxHeight, the width that fits
        // maxHeight is used instead. Example: screen 1080, maxHeight 1200, bitmap 2000x3000 gives
        // 1620 > 1200, so width 1200*2000/3000 = 800 and scale 800/2000 = 0.4.
        float scale = maxWidth * originBmp.getHeight() / originBmp.getWidth();
        if (scale > maxHeight) {
            scale = (float) maxHeight * originBmp.getWidth() / originBmp.getHeight();
        } else {
            scale = maxWidth;
        }

        scale = scale / originBmp.getWidth();
        splashView.setDefaultScale(scale);

        // Each offset is half the difference between target size and bitmap size, times scale;
        // resetMatrix then applies the new defaults.
        float transY = (maxHeight - originBmp.getHeight()) / 2f * scale;
        float transX = (maxWidth - originBmp.getWidth()) / 2f * scale;
        splashView.setDefaultTranslate(transX, transY);
        splashView.resetMatrix();
    }

    /**
     * Starts the preview displaced down by the area height minus its own 100dp and animates it
     * back over 500 ms; if the finger lifted meanwhile, the end handler hides it.
     */
    private void playMoveUpAnimation() {
        if (splashView == null) {
            return;
        }

        int height = SplashViwHeight - DMScreenInfoUtil.dip2px(mContext, 100);
        Animation loadAnimation = new TranslateAnimation(0, 0, height, 0);
        loadAnimation.setDuration(500);
        loadAnimation.setFillAfter(true);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShowPreview) {
                    previewView.setVisibility(GONE);
                    invalidate();
                }
            }
        });
        previewView.startAnimation(loadAnimation);
    }

    /**
     * Moves the preview down by the same distance and, through fill-after, holds it there until
     * clearAnimation or the next animation; e.g. a 1200 px area with a 300 px preview moves it 900
     * px.
     */
    private void playMoveDownAnimation() {
        if (splashView == null) {
            return;
        }

        int height = SplashViwHeight - DMScreenInfoUtil.dip2px(mContext, 100);
        Animation loadAnimation = new TranslateAnimation(0, 0, 0, height);
        loadAnimation.setDuration(500);
        loadAnimation.setFillAfter(true);
        loadAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShowPreview) {
                    previewView.setVisibility(GONE);
                    splashView.invalidate();
                }
            }
        });
        previewView.startAnimation(loadAnimation);
    }

    /**
     * 将笔刷圆居中显示，手单击屏幕时的状态
     */
    public void showPaintBrushCircle() {
        circleView.setVisibility(VISIBLE);
        FrameLayout.LayoutParams paramsCircle = (LayoutParams) circleView.getLayoutParams();
        // Center gravity with zero margins ignores the last touch position.
        paramsCircle.gravity = Gravity.CENTER;
        paramsCircle.topMargin = 0;
        paramsCircle.leftMargin = 0;
        circleView.setLayoutParams(paramsCircle);
        circleView.requestLayout();
    }

    /**
     * Restores left|top gravity, which onTouchPointer's margins are measured from.
     */
    public void hidePaintBrushCircle() {
        circleView.setVisibility(GONE);
        LayoutParams params = (LayoutParams) circleView.getLayoutParams();
        params.gravity = Gravity.LEFT | Gravity.TOP;
        circleView.setLayoutParams(params);
    }

    /**
     * The size is written straight into the marker's layout params, so it shows at the next layout
     * pass, such as onTouchPointer's setLayoutParams.
     */
    public void setStrokeWidth(int width) {
        if (splashView != null) {
            splashView.setStrokeWidth(width);
            circleView.getLayoutParams().width = width;
            circleView.getLayoutParams().height = width;
            pointWidth = width;
        }
    }

    public void setPaintBrushStyle(int brushStyle) {
        if (splashView != null) {
            splashView.setPaintBrushStyle(brushStyle);
        }
    }

    public void setMoveMode(boolean isMoveMode) {
        if (splashView != null) {
            splashView.setMoveMode(isMoveMode);
        }
    }

    public void setBlackAndWhiteMode(boolean isBlackAndWhite) {
        if (splashView != null) {
            splashView.setBlackAndWhiteMode(isBlackAndWhite);
        }
    }

    public void setShowResultMode(boolean isShowResult) {
        if (splashView != null) {
            splashView.setShowResultMode(isShowResult);
        }
    }

    public void setAddMode(boolean mode) {
        if (splashView != null) {
            splashView.setAddMode(mode);
        }
    }

    public void undoPaint() {
        if (splashView != null) {
            splashView.onUndoClicked();
        }
    }

    public Bitmap getResultBitmap() {
        if (splashView != null) {
            return splashView.getResultBitmap();
        }
        return null;
    }

    public Bitmap getForeResultBitmap() {
        if (splashView != null) {
            return splashView.getForeResultBitmap();
        }
        return null;
    }

    public void redoPaint() {
        if (splashView != null) {
            splashView.onRedoClicked();
        }
    }

    public void resetColorSplashPosition() {
        if (splashView != null) {
            splashView.resetPosition();
        }
    }

    public void resetColorSplash() {
        if (splashView != null) {
            splashView.resetSplash();
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public void setControlEnableListener(SplashView.SplashControlStateListener splashControlStateListener) {
        if (splashView != null) {
            splashView.setControlStateListener(splashControlStateListener);
        }
    }

    /**
     * previewView shows previewBmp, so releaseImage already recycles it and the later
     * recycleBitmap finds it recycled and does nothing.
     */
    public void release(boolean isRecycleResult) {
        releaseImage(previewView);
        releaseImage(circleView);

        if (splashView != null) {
            splashView.dispose(isRecycleResult);
        }
        previewCanvas = null;

        recycleBitmap(previewBmp);
    }

    public boolean isChanged() {
        if (splashView != null) {
            return splashView.isChanged();
        }
        return true;
    }

    /**
     * The cast throws unless the drawable is a BitmapDrawable; the view's bitmap is recycled even
     * if other code still holds it.
     */
    public void releaseImage(ImageView imageView) {
        if (imageView != null) {
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            if (drawable != null) {
                imageView.setBackgroundResource(0);
                drawable.setCallback(null);
                Bitmap bitmap = drawable.getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();

                }
                imageView.setImageBitmap(null);
            }
        }
    }
}
