/*
 * Draws the image center-cropped into a circle or a rounded rectangle, chosen by the type
 * attribute. In circle mode onMeasure squares the view to its smaller side. onDraw places the
 * target rectangle centered in the padding and rebuilds the bitmap shader only when the image or
 * size has marked it dirty. It then fills a circle or a round rect with that shader.
 */
package com.ld.smb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.ld.smb.R;
import com.ld.smb.common.utils.BitmapUtils;

/**
 * 圆形或圆角图片：type 为 circle 时裁成圆形（宽高取较小者），为 round 时按 borderRadius 画圆角
 */
public class RoundImageView extends ImageView {

	/** type 属性的 circle，另一个值 round 为圆角 */
	private static final int TYPE_CIRCLE = 0;

	private static final int DEFAULT_BORDER_RADIUS_DP = 10;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private final RectF roundRect = new RectF();

	/**
	 * Any type value other than TYPE_CIRCLE draws the rounded rectangle.
	 */
	private int type = TYPE_CIRCLE;
	private int borderRadius = 0;

	/** 图片或尺寸变了，需要重建着色器 */
	private boolean shaderDirty = true;

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		// The 10 dp default is converted at the screen density, so density 2 gives 20 px.
		borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius, dp(DEFAULT_BORDER_RADIUS_DP));
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (type == TYPE_CIRCLE) {
			// After the normal measure, a measured 300x200 becomes 200x200, so the circle fills
			// the view.
			int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
			setMeasuredDimension(size, size);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		shaderDirty = true;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		shaderDirty = true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		shaderDirty = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (width <= 0 || height <= 0) {
			return;
		}
		if (type == TYPE_CIRCLE) {
			// In circle mode the square takes the shorter padded side, so a 200x150 content area
			// gives 150x150.
			int size = Math.min(width, height);
			roundRect.set(0, 0, size, size);
		} else {
			roundRect.set(0, 0, width, height);
		}
		// Moves the rect from the origin into the padding and centers it on the longer side, so
		// that 150 square is shifted 25 px right.
		roundRect.offset(getPaddingLeft() + (width - roundRect.width()) / 2f, getPaddingTop() + (height - roundRect.height()) / 2f);
		if (shaderDirty) {
			Bitmap bitmap = BitmapUtils.toBitmap(drawable);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// 居中裁剪到显示区域
			float scale = Math.max(roundRect.width() / bitmap.getWidth(), roundRect.height() / bitmap.getHeight());
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(roundRect.centerX() - bitmap.getWidth() * scale / 2f, roundRect.centerY() - bitmap.getHeight() * scale / 2f);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			shaderDirty = false;
		}
		if (type == TYPE_CIRCLE) {
			canvas.drawCircle(roundRect.centerX(), roundRect.centerY(), roundRect.width() / 2f, bitmapPaint);
		} else {
			canvas.drawRoundRect(roundRect, borderRadius, borderRadius, bitmapPaint);
		}
	}
}
