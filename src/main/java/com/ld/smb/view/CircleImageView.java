/*
 * Draws the image center-cropped into a circle inside the padding, with an optional stroked ring
 * around it. The constructor reads border width and color from the XML attributes. Image and size
 * changes only mark the shader dirty. On the next draw, onDraw rebuilds the bitmap shader, fills
 * the circle with it and strokes the border.
 */
package com.ld.smb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ld.smb.R;
import com.ld.smb.common.utils.BitmapUtils;

/**
 * 圆形头像：图片居中裁剪成圆形，外加一圈边框（border_width、border_color）
 */
public class CircleImageView extends ImageView {

	private static final int DEFAULT_BORDER_WIDTH = 0;
	private static final int DEFAULT_BORDER_COLOR = Color.BLACK;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	private int borderWidth = DEFAULT_BORDER_WIDTH;
	private int borderColor = DEFAULT_BORDER_COLOR;

	/** 图片或尺寸变了，需要重建着色器 */
	private boolean shaderDirty = true;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, DEFAULT_BORDER_WIDTH);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
		a.recycle();
		setScaleType(ScaleType.CENTER_CROP);
		// Stroke style makes the border drawCircle paint only a ring centered on its radius.
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The flag is set after super so that the next onDraw rebuilds the shader from the new
		// drawable.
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
		// The circle uses the shorter padded side, so a 200x120 content area gives radius 60.
		float radius = Math.min(width, height) / 2f;
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// The image sits inside the border: radius 60 with borderWidth 4 gives an image circle of
		// 56, and the ring is stroked at 58 so that its 4 px cover 56 to 60.
		float innerRadius = radius - borderWidth;
		if (shaderDirty) {
			Bitmap bitmap = BitmapUtils.toBitmap(drawable);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// 居中裁剪到内圆
			float size = innerRadius * 2;
			// Taking the larger ratio covers the whole circle and crops the rest: a 400x200 bitmap
			// into size 112 scales by 0.56 to 224x112, and the translate puts its middle at the
			// center.
			float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			shaderDirty = false;
		}
		canvas.drawCircle(cx, cy, innerRadius, bitmapPaint);
		if (borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
