/*
 * Draws an on/off switch whose knob position is progress, from 0 for off to 1 for on. A touch
 * either drags progress directly or, as a tap, toggles through performClick. Release and cancel
 * call moveTo, which animates progress to an end. moveTo sets isOpen and calls the SlideListener
 * at once, before the animation ends. The shape attribute picks square or rounded corners for both
 * track and knob.
 */
package com.ld.smb.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ld.smb.R;

/**
 * 滑动开关：点击切换或拖动滑块，松手后滑到一端；状态改变时通知 SlideListener
 */
public class SlideSwitch extends View {

	/** shape 属性：rect 直角，circle 圆角 */
	private static final int SHAPE_RECT = 1;
	private static final int SHAPE_CIRCLE = 2;

	private static final int DEFAULT_COLOR = Color.parseColor("#ff00ee00");
	private static final int CLOSE_COLOR = Color.parseColor("#ffcccccc");
	private static final int DEFAULT_WIDTH_DP = 56;
	private static final int DEFAULT_HEIGHT_DP = 28;
	private static final int RIM_DP = 2;
	private static final int DURATION = 200;

	/** 开关事件 */
	public interface SlideListener {
		void open();

		void close();
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	private int themeColor = DEFAULT_COLOR;
	private boolean isOpen = false;
	private int shape = SHAPE_RECT;
	private SlideListener listener = null;

	/** 滑块位置：0 关，1 开 */
	private float progress = 0;
	private float downX = 0;
	/**
	 * Progress at touch down; the drag distance is added to it so that the knob follows the
	 * finger.
	 */
	private float downProgress = 0;
	private boolean dragging = false;
	/**
	 * A finger must move farther than this before the touch counts as a drag instead of a tap.
	 */
	private int touchSlop;
	private ValueAnimator animator = null;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.slideswitch);
		themeColor = a.getColor(R.styleable.slideswitch_themeColor, DEFAULT_COLOR);
		isOpen = a.getBoolean(R.styleable.slideswitch_isOpen, false);
		shape = a.getInt(R.styleable.slideswitch_shape, SHAPE_RECT);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The start position matches the XML isOpen, with no animation and no listener call.
		progress = isOpen ? 1 : 0;
		setClickable(true);
	}

	public void setSlideListener(SlideListener listener) {
		this.listener = listener;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(dp(DEFAULT_WIDTH_DP), widthMeasureSpec), resolveSize(dp(DEFAULT_HEIGHT_DP), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int rim = dp(RIM_DP);
		// 底色：关灰色，开主题色，按滑块位置渐变
		paint.setColor(CLOSE_COLOR);
		rect.set(0, 0, width, height);
		drawShape(canvas, rect, height / 2f);
		paint.setColor(themeColor);
		// The theme color is layered over gray at alpha 255 times progress, so halfway gives 127,
		// a blend of both.
		paint.setAlpha((int) (255 * progress));
		drawShape(canvas, rect, height / 2f);
		paint.setAlpha(255);
		// 滑块
		float knobSize = height - rim * 2;
		// With width 112, height 56 and rim 4, the knob is 48 px and its left edge moves from 4 to
		// 60.
		float left = rim + (width - rim * 2 - knobSize) * progress;
		paint.setColor(Color.WHITE);
		rect.set(left, rim, left + knobSize, rim + knobSize);
		drawShape(canvas, rect, knobSize / 2f);
	}

	private void drawShape(Canvas canvas, RectF r, float radius) {
		if (shape == SHAPE_CIRCLE) {
			canvas.drawRoundRect(r, radius, radius, paint);
		} else {
			canvas.drawRect(r, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (animator != null) {
					animator.cancel();
				}
				downX = event.getX();
				downProgress = progress;
				dragging = false;
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - downX;
				if (!dragging && Math.abs(dx) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					// Track length is width minus height, so dragging that far changes progress by
					// 1; the guard skips views that are no wider than they are tall.
					int track = getWidth() - getHeight();
					if (track > 0) {
						progress = Math.max(0, Math.min(1, downProgress + dx / track));
						invalidate();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					// A drag ends at the nearer end: 0.6 opens, while 0.4 and exactly 0.5 close.
					moveTo(progress > 0.5f);
				} else {
					performClick();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// Cancel returns the knob to the current state; isOpen is unchanged, so the
				// listener is not called.
				moveTo(isOpen);
				break;
		}
		return true;
	}

	/** 点击切换开关 */
	@Override
	public boolean performClick() {
		moveTo(!isOpen);
		return super.performClick();
	}

	/** 滑到一端，状态变了就通知 */
	private void moveTo(final boolean open) {
		// changed is taken before isOpen is updated; the animation runs from the current progress
		// even when the state stays the same.
		boolean changed = open != isOpen;
		isOpen = open;
		// ACTION_DOWN cancels this animator, so a new touch stops the knob where it is.
		animator = ValueAnimator.ofFloat(progress, open ? 1 : 0);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				progress = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
		if (changed) {
			if (open) {
				listener.open();
			} else {
				listener.close();
			}
		}
	}
}
