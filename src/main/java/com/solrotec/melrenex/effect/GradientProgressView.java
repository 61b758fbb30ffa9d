/*
 * Draws a horizontal progress bar with semicircular ends: a flat background over the whole view,
 * then a gradient-filled bar whose width is progressValue percent of the view width. Colours come
 * from layout attributes in the constructor or from setColors, and setProgressValue triggers the
 * redraw. Measuring uses exact sizes as given, while an AT_MOST width becomes the horizontal
 * padding and an AT_MOST height a tenth of the width.
 */
package com.solrotec.melrenex.effect;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.photoeditor.photoeffect.filter.stickers.R;

public class GradientProgressView extends View {

	private Paint mPaint;
	/**
	 * Gradient start and end colours; setColors may replace them, and LinearGradient needs at
	 * least two.
	 */
	private int[] mColors = { Color.parseColor("#FF9FE7"), Color.parseColor("#FF3A6F") }; // 渐变色 ff9fe7 ff3a6f
	private int backgroundColor = Color.parseColor("#ECECEC");
	/**
	 * Set on the paint before the progress bar, but the gradient shader overrides it.
	 */
	private int progressColor = Color.parseColor("#FF3A6F");
	private int textColor = 0xFFFFFFFF; // 默认为白色
	private int progressValue = 0; // 当前进度
	private Paint backPaint;

	public GradientProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GradientProgressView(Context context) {
		this(context, null);
	}

	public GradientProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.GradientProgressView,
				defStyleAttr, 0);
		int n = typeArray.getIndexCount();
		for (int i = 0; i < n; i++) {
			// index is the attribute's position in the GradientProgressView styleable; positions 0
			// to 3 set background, gradient end, gradient start and text colour, and others are
			// ignored.
			int index = typeArray.getIndex(i);
			switch (index) {
			case 0:
				backgroundColor = typeArray.getColor(index, 0xFF888888);
				break;
			case 1:
				mColors[1] = typeArray.getColor(index, 0xFFFF00FF);
				break;
			case 2:
				mColors[0] = typeArray.getColor(index, 0xFFFF0000);
				break;
			case 3:
				textColor = typeArray.getColor(index, 0xFF888888);

				break;
			}
		}

		typeArray.recycle();
		mPaint = new Paint();
		backPaint = new Paint();
		progressValue = 0;
	}

	public void setProgressValue(int value) {
		// Values above 100 are clamped; lower values, negatives included, are stored as given.
		if (value > 100) {
			value = 100;
		}
		this.progressValue = value;
		invalidate();
		Log.i("customView", "log: progressValue=" + value);
	}

	public void setColors(int[] colors) {
		// The array is stored, not copied, and no redraw is requested; it takes effect on the next
		// draw.
		this.mColors = colors;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0, h = 0;
		int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
		int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);

		// UNSPECIFIED matches neither case, leaving the dimension 0.
		switch (specModeWidth) {
		case MeasureSpec.EXACTLY:
			w = specSizeWidth;
			break;
		case MeasureSpec.AT_MOST: // 小于或等于
			// AT_MOST ignores the offered size and reports only the horizontal padding.
			w = getPaddingLeft() + getPaddingRight();
			break;
		}

		int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
		int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);

		switch (specModeHeight) {
		case MeasureSpec.EXACTLY:
			h = specSizeHeight;
			break;
		case MeasureSpec.AT_MOST: // 小于或等于
			// e.g. a width of 400 gives a height of 40.
			h = w / 10;
			break;
		}
		Log.i("customView", "log: w=" + w + " h=" + h);
		setMeasuredDimension(w, h);

	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int innerWidth = getMeasuredWidth();
		int innerHeight = getMeasuredHeight();
		float fraction = progressValue * (1.0f) / 100;
		if (fraction > 1)
			fraction = 1;
		// Half the height makes the bar ends semicircles.
		int radius = innerHeight / 2;

		int[] gradient_colors = new int[mColors.length];

		System.arraycopy(mColors, 0, gradient_colors, 0, gradient_colors.length);

		mPaint.setStyle(Paint.Style.FILL);

		// 画背景
		mPaint.setColor(backgroundColor);
		RectF backgroundRect = new RectF(0, 0, innerWidth, innerHeight);
		canvas.drawRoundRect(backgroundRect, radius, radius, mPaint);

		// 画进度
		mPaint.setColor(progressColor);
		// The gradient spans only the filled width, so the whole colour range shows at any
		// progress.
		mPaint.setShader(new LinearGradient(0, 0, fraction * innerWidth, 0, gradient_colors, null, Shader.TileMode.CLAMP));

		// Width 400, height 40, progress 50: filled width 200 exceeds the radius 20, so a rounded
		// rect from x 0 to 200 is drawn.
		if (radius < (fraction * innerWidth)) {
			RectF progressRect = new RectF(0, 0, fraction * innerWidth, innerHeight);
			canvas.drawRoundRect(progressRect, radius, radius, mPaint);
		} else {
			// A filled width at most the radius lands here: progress 2 gives width 8, a rect x
			// 0..8, y 12..16 with corner radius 8.
			RectF progressRect = new RectF(0, radius - fraction * innerWidth, fraction * innerWidth, innerWidth * 2 * fraction);
			canvas.drawRoundRect(progressRect, fraction * innerWidth, fraction * innerWidth, mPaint);
		}
		// Cleared so the next frame's background is drawn in its flat colour instead of the
		// gradient.
		mPaint.setShader(null);
	}
}
