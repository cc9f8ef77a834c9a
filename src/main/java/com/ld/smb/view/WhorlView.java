/*
 * Draws a loading spinner of concentric arcs, one per color, with each inner arc turning faster
 * than the one outside it. Colors come from an underscore-separated attribute or three default
 * resource colors. start records a start time and runs a repeating animator whose only job is to
 * invalidate every frame. onDraw computes each arc's angle from the time elapsed since start.
 * stop, also run on detach, cancels the animator and redraws with elapsed time 0.
 */
package com.ld.smb.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ld.smb.R;

/**
 * 旋转加载圈：几段同心圆弧，由外向内一圈比一圈转得快
 */
public class WhorlView extends View {

	/**
	 * Values of the parallax attribute; they choose how much faster each inner arc turns.
	 */
	private static final int PARALLAX_FAST = 0;
	private static final int PARALLAX_MEDIUM = 1;
	private static final int PARALLAX_SLOW = 2;

	/** 默认每秒转的角度 */
	private static final int DEFAULT_SPEED = 270;
	private static final float DEFAULT_SWEEP_ANGLE = 90f;
	private static final int DEFAULT_STROKE_WIDTH_DP = 3;
	private static final int DEFAULT_SIZE_DP = 40;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	private int[] colors;
	private int speed;
	private int parallax;
	private float sweepAngle;
	private float strokeWidth;

	private long startTime = 0;
	private ValueAnimator animator = null;

	public WhorlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.whorlview_style);
		String colorString = a.getString(R.styleable.whorlview_style_whorlview_circle_colors);
		speed = a.getInt(R.styleable.whorlview_style_whorlview_circle_speed, DEFAULT_SPEED);
		parallax = a.getInt(R.styleable.whorlview_style_whorlview_parallax, PARALLAX_MEDIUM);
		sweepAngle = a.getFloat(R.styleable.whorlview_style_whorlview_sweepAngle, DEFAULT_SWEEP_ANGLE);
		strokeWidth = a.getDimension(R.styleable.whorlview_style_whorlview_strokeWidth, dp(DEFAULT_STROKE_WIDTH_DP));
		a.recycle();
		// The number of colors sets how many arcs are drawn.
		colors = colorString != null ? parseColors(colorString) : defaultColors();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private int[] defaultColors() {
		return new int[] {getResources().getColor(R.color.whorlview_material_red), getResources().getColor(R.color.whorlview_material_green),
				getResources().getColor(R.color.whorlview_material_blue)};
	}

	/** 颜色串以 "_" 分隔，如 "#F44336_#4CAF50_#5677FC" */
	private static int[] parseColors(String colorString) {
		String[] parts = colorString.split("_");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Color.parseColor throws IllegalArgumentException on a part it cannot read, such as
			// an empty one.
			result[i] = Color.parseColor(parts[i].trim());
		}
		return result;
	}

	/** 开始转动 */
	public void start() {
		startTime = SystemClock.uptimeMillis();
		animator = ValueAnimator.ofFloat(0, 1);
		// The duration and the 0 to 1 values are never read; the infinite repeats just keep frames
		// coming.
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidate();
			}
		});
		animator.start();
	}

	/** 停止转动 */
	public void stop() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = dp(DEFAULT_SIZE_DP);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float elapsed = animator != null ? (SystemClock.uptimeMillis() - startTime) / 1000f : 0;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the stroke lies outside the arc's radius, so this keeps the outer arc inside the
		// view.
		float radius = Math.min(cx, cy) - strokeWidth / 2;
		// 圆弧间距为线宽的 1.5 倍，每往里一圈速度增加一档
		float gap = strokeWidth * 1.5f;
		// step is the added speed per inner ring: with MEDIUM 0.25 and speed 270, the rings turn
		// at 270, 337.5 and 405 degrees per second.
		float step = parallax == PARALLAX_FAST ? 0.5f : parallax == PARALLAX_SLOW ? 0.125f : 0.25f;
		paint.setStrokeWidth(strokeWidth);
		for (int i = 0; i < colors.length; i++) {
			float r = radius - i * gap;
			// Arcs step inward by 1.5 stroke widths; once a radius reaches zero, the remaining
			// colors are not drawn.
			if (r <= 0) {
				break;
			}
			// At 2 s, the second ring under MEDIUM is at (2 * 270 * 1.25) % 360 = 675 % 360 = 315
			// degrees.
			float start = (elapsed * speed * (1 + i * step)) % 360;
			paint.setColor(colors[i]);
			oval.set(cx - r, cy - r, cx + r, cy + r);
			canvas.drawArc(oval, start, sweepAngle, false, paint);
		}
	}
}
