/*
 * Shows a bitmap that can be pinch-zoomed, double-tap zoomed and dragged. The drawn matrix is
 * always baseMatrix, which fits and centers the bitmap, followed by suppMatrix, which holds the
 * user's zoom and pan. The scale of suppMatrix is therefore the zoom relative to the fitted size.
 * Each gesture changes suppMatrix, calls center() to close gaps, then applies the product with
 * setImageMatrix. A bitmap set before the view has a width defers that work to onLayout.
 */
package com.ld.smb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：图片先按比例适配到控件中央（基础矩阵），手势的缩放和平移记在附加矩阵上；
 * 双指缩放、双击放大/还原、放大后拖动
 */
public class ImageViewZoom extends ImageView {

	/** 相对适配大小的最大放大倍数 */
	private static final float MAX_ZOOM = 4f;
	/** 双击放大的倍数 */
	private static final float DOUBLE_TAP_ZOOM = 2f;

	/** 图片适配到控件的矩阵 */
	private final Matrix baseMatrix = new Matrix();
	/** 用户缩放、平移的矩阵 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * Reused product of the two matrices; getImageViewMatrix returns this same instance on every
	 * call, so callers must not keep it.
	 */
	private final Matrix displayMatrix = new Matrix();
	private final float[] matrixValues = new float[9];
	private final RectF bitmapRect = new RectF();

	private Bitmap bitmap = null;
	/** 控件还没有尺寸时，等布局后再设置图片 */
	private Runnable onLayoutRunnable = null;

	private ScaleGestureDetector scaleGestureDetector;
	private GestureDetector gestureDetector;

	public ImageViewZoom(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale() * detector.getScaleFactor();
				// Zoom stays within 1 to MAX_ZOOM: at 3x, a pinch factor of 1.5 would give 4.5 and
				// is cut to 4.
				scale = Math.max(1f, Math.min(MAX_ZOOM, scale));
				zoomTo(scale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (getScale() > 1f) {
					// Scroll distances are the finger's movement reversed, so the translation is
					// negated.
					suppMatrix.postTranslate(-distanceX, -distanceY);
					center();
					setImageMatrix(getImageViewMatrix());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above the fitted size returns to 1 about the view center; otherwise a
				// double tap zooms to 2x about the tapped point.
				if (getScale() > 1f) {
					zoomTo(1f, getWidth() / 2f, getHeight() / 2f);
				} else {
					zoomTo(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	/**
	 * 设置图片并重新计算基础矩阵
	 * 
	 * @param bitmap
	 *            图片，为 null 时清空
	 * @param resetSupp
	 *            是否清除用户的缩放、平移
	 * @param center
	 *            是否把图片摆回控件中央
	 */
	public void setImageRotateBitmapResetBase(final Bitmap bitmap, final boolean resetSupp, final boolean center) {
		this.bitmap = bitmap;
		setImageBitmap(bitmap);
		if (getWidth() <= 0) {
			// 还没有尺寸：图片先放上，矩阵等布局后再算
			onLayoutRunnable = new Runnable() {
				@Override
				public void run() {
					resetMatrix(resetSupp, center);
				}
			};
			return;
		}
		// Dropping a pending runnable keeps a later onLayout from resetting the matrix again with
		// older flags.
		onLayoutRunnable = null;
		resetMatrix(resetSupp, center);
	}

	private void resetMatrix(boolean resetSupp, boolean center) {
		if (bitmap != null) {
			getProperBaseMatrix(bitmap, baseMatrix);
		} else {
			baseMatrix.reset();
		}
		if (resetSupp) {
			suppMatrix.reset();
		}
		if (center) {
			center();
		}
		setImageMatrix(getImageViewMatrix());
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A deferred set call runs first; otherwise a real layout change refits the base matrix
		// while keeping the user's zoom and pan.
		Runnable r = onLayoutRunnable;
		if (r != null) {
			onLayoutRunnable = null;
			r.run();
		} else if (changed && bitmap != null) {
			resetMatrix(false, true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return super.onTouchEvent(event);
		}
		scaleGestureDetector.onTouchEvent(event);
		// While pinching, drag and double-tap detection is skipped, so two-finger movement is not
		// also panned.
		if (!scaleGestureDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		if (getScale() > 1f) {
			// Once zoomed in, the parent is kept from taking over the gesture, so drags pan the
			// image.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}

	/** 用户缩放倍数（相对适配大小） */
	private float getScale() {
		suppMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float centerX, float centerY) {
		// Turns the target zoom into a relative factor: going from 2 to 4 posts a scale of 2 about
		// the focus point.
		float deltaScale = scale / getScale();
		suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		center();
		setImageMatrix(getImageViewMatrix());
	}

	private Matrix getImageViewMatrix() {
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		return displayMatrix;
	}

	/** 按比例缩小（最多放大两倍）适配控件并居中 */
	private void getProperBaseMatrix(Bitmap bitmap, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		matrix.reset();
		// The fit factor is the smaller axis ratio, with each ratio capped at 2: a 100x50 bitmap
		// in a 400x400 view gets 2 and shows as 200x100 at offset (100, 150).
		float scale = Math.min(Math.min(viewWidth / w, 2f), Math.min(viewHeight / h, 2f));
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	/** 图片小于控件的方向居中，大于控件的方向不留空边 */
	private void center() {
		if (bitmap == null) {
			return;
		}
		bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		getImageViewMatrix().mapRect(bitmapRect);
		float height = bitmapRect.height();
		float width = bitmapRect.width();
		float deltaX = 0;
		float deltaY = 0;
		int viewHeight = getHeight();
		// On each axis, an image shorter than the view is centered. Otherwise an edge that has
		// moved inward is pulled back to the view edge, so an image taller than the view with its
		// top at 50 gets deltaY -50.
		if (height < viewHeight) {
			deltaY = (viewHeight - height) / 2 - bitmapRect.top;
		} else if (bitmapRect.top > 0) {
			deltaY = -bitmapRect.top;
		} else if (bitmapRect.bottom < viewHeight) {
			deltaY = viewHeight - bitmapRect.bottom;
		}
		int viewWidth = getWidth();
		if (width < viewWidth) {
			deltaX = (viewWidth - width) / 2 - bitmapRect.left;
		} else if (bitmapRect.left > 0) {
			deltaX = -bitmapRect.left;
		} else if (bitmapRect.right < viewWidth) {
			deltaX = viewWidth - bitmapRect.right;
		}
		suppMatrix.postTranslate(deltaX, deltaY);
	}
}
