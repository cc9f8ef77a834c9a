/*
 * Draws a radar face of three rings and a cross, plus a sweep-gradient beam rotated by angle.
 * onSizeChanged builds the gradient around the view center. onStart runs a repeating animator that
 * sets angle from 0 to 360 and invalidates every frame, and onDraw rotates the shader's local
 * matrix by angle before filling the disc. onStop, also run on detach, cancels the animator and
 * leaves the beam at its last angle.
 */
package com.ld.smb.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * 雷达扫描：几圈同心圆和十字线，一道扇形扫描光不停旋转
 */
public class RadarView extends View {

	/** 扫描开始、结束的事件 */
	public interface OnRadarListener {
		void onStart();

		void onStop();
	}

	private static final int RING_COUNT = 3;
	/** 转一圈的时间 */
	private static final int DURATION = 2000;
	private static final int DEFAULT_SIZE_DP = 240;
	private static final int LINE_COLOR = Color.parseColor("#99ffffff");
	private static final int SWEEP_COLOR = Color.parseColor("#ff33ccff");

	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix sweepMatrix = new Matrix();

	private float angle = 0;
	private ValueAnimator animator = null;

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
	}

	/** 开始扫描 */
	public void onStart() {
		animator = ValueAnimator.ofFloat(0, 360);
		animator.setDuration(DURATION);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		// Linear 0 to 360 over 2000 ms gives a steady 180 degrees per second; each repeat restarts
		// at 0, which looks the same as 360.
		animator.setInterpolator(new LinearInterpolator());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				angle = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/** 停止扫描 */
	public void onStop() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		onStop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP, getResources().getDisplayMetrics());
		// 240 dp is the wished size and is used under wrap_content; exact or smaller limits from
		// the parent take priority.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 扫描光：从透明渐变到主色，尾部在后
		sweepPaint.setShader(new SweepGradient(w / 2f, h / 2f, new int[] {Color.TRANSPARENT, Color.TRANSPARENT, SWEEP_COLOR}, new float[] {0f, 0.75f, 1f}));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Removing the stroke width keeps the outer ring inside the view.
		float radius = Math.min(cx, cy) - linePaint.getStrokeWidth();
		for (int i = 1; i <= RING_COUNT; i++) {
			// Rings are drawn at thirds of the radius: radius 300 draws circles of 100, 200 and
			// 300.
			canvas.drawCircle(cx, cy, radius * i / RING_COUNT, linePaint);
		}
		canvas.drawLine(cx - radius, cy, cx + radius, cy, linePaint);
		canvas.drawLine(cx, cy - radius, cx, cy + radius, linePaint);
		sweepMatrix.setRotate(angle, cx, cy);
		// The shader exists here because onSizeChanged sets it before the first sized draw.
		sweepPaint.getShader().setLocalMatrix(sweepMatrix);
		canvas.drawCircle(cx, cy, radius, sweepPaint);
	}
}
