/*
 * A vertical picker that draws adapter rows around a current item and lets the user drag or fling
 * them. All motion goes through doScroll, which adds to scrollingOffset. Whenever the offset
 * passes half a row, doScroll moves currentItem and takes the whole rows back out of the offset.
 * Flings and the settle animation both use a Scroller, polled by animationStep on a main-thread
 * Handler every 16 ms. When a fling ends, justify scrolls the leftover offset back to 0. onDraw
 * lays out the rows from the current item with the offset added, then draws the center lines and
 * fading shadows.
 */
package com.ld.smb.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.ld.smb.view.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或甩动，停下后对齐到一项，正中一项即当前项；当前项改变时通知 OnWheelChangedListener
 */
public class WheelView extends View {

	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 动画帧间隔 */
	private static final int FRAME_DELAY = 16;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;
	/** 甩动剩余不足此距离时直接对齐 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	private static final int[] SHADOWS_COLORS = new int[] {0xEEFFFFFF, 0x00FFFFFF};
	private static final int CENTER_LINE_COLOR = 0xFFB0B0B0;

	private WheelViewAdapter viewAdapter = null;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Tallest row from onMeasure; every row is laid out at this height, and row steps use it.
	 */
	private int itemHeight = 0;

	/** 内容相对当前项的偏移，向下为正 */
	private int scrollingOffset = 0;
	/**
	 * True while the settle scroll from justify runs, so that the step runnable ends scrolling
	 * rather than justifying again.
	 */
	private boolean justifying = false;
	/**
	 * Scroller position at the last step; the scroller reports absolute positions, and doScroll
	 * needs per-step differences.
	 */
	private int lastScrollY = 0;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** 绘制用的行视图，按可见位置复用 */
	private final List<View> itemViews = new ArrayList<View>();
	private final Paint linePaint = new Paint();
	private final GradientDrawable topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
	private final GradientDrawable bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private final Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// Positions are whole pixels, so this holds only once currY reaches finalY, and then
			// it ends the scroller.
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			// A running scroll reposts itself; a finished fling moves on to justify; a finished
			// justify ends scrolling.
			if (!scroller.isFinished()) {
				handler.postDelayed(this, FRAME_DELAY);
			} else if (justifying) {
				finishScrolling();
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				// The fling starts at 0 with near-unbounded limits, so only deceleration ends it.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				handler.removeCallbacks(animationStep);
				handler.postDelayed(animationStep, FRAME_DELAY);
				return true;
			}
		});
		gestureDetector.setIsLongpressEnabled(false);
		linePaint.setColor(CENTER_LINE_COLOR);
		linePaint.setStrokeWidth(2);
	}

	/** 设置适配器；当前项不变 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// The cached rows came from the old adapter, so none is reused as convertView.
		itemViews.clear();
		requestLayout();
		invalidate();
	}

	/** 设置可见行数（控件高度为 wrap_content 时按它计算） */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 设置当前项；改变时通知监听 */
	public void setCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void finishScrolling() {
		justifying = false;
		invalidate();
	}

	/** 把偏移滚回 0，使当前项对准中线 */
	private void justify() {
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			justifying = true;
			// An offset of +20 scrolls by -20, moving the content 20 px up to 0 over 300 ms.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			handler.removeCallbacks(animationStep);
			handler.postDelayed(animationStep, FRAME_DELAY);
		} else {
			finishScrolling();
		}
	}

	/** 内容移动 delta 像素；过了半行就换当前项，两端最多拉出半个控件高 */
	private void doScroll(int delta) {
		int itemCount = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		// Whole rows passed, rounded: itemHeight 40 and offset 25 give count 1, so the row above
		// becomes current and the offset becomes -15, which shows the same picture.
		int count = Math.round((float) scrollingOffset / itemHeight);
		int pos = currentItem - count;
		// At an end the index is clamped and count is cut to the rows available, keeping the rest
		// as overscroll: item 0, offset 60 and itemHeight 40 leave count 0 and offset 60.
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemCount) {
			count = currentItem - itemCount + 1;
			pos = itemCount - 1;
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		} else {
			invalidate();
		}
		scrollingOffset = offset - count * itemHeight;
		int limit = getHeight() / 2;
		// Overscroll stops at half the view height, so a 200 px wheel allows 100 px past either
		// end.
		scrollingOffset = Math.max(-limit, Math.min(limit, scrollingOffset));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A touch stops any fling or settle so that the finger takes over.
				handler.removeCallbacks(animationStep);
				scroller.forceFinished(true);
				justifying = false;
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
		}
		boolean flung = gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// A release without a fling, or a cancel, settles onto the nearest row; after a fling,
		// animationStep calls justify when the scroller stops.
		if ((action == MotionEvent.ACTION_UP && !flung) || action == MotionEvent.ACTION_CANCEL) {
			justify();
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(animationStep);
		scroller.forceFinished(true);
		super.onDetachedFromWindow();
	}

	/** 取第 index 项的视图（越界给空行），量好宽高 */
	private View getItemView(int slot, int index, int width) {
		View convertView = slot < itemViews.size() ? itemViews.get(slot) : null;
		View view;
		// Indices outside the adapter get its empty row, so blanks show before the first item and
		// after the last.
		if (index >= 0 && index < viewAdapter.getItemsCount()) {
			view = viewAdapter.getItem(index, convertView, null);
		} else {
			view = viewAdapter.getEmptyItem(convertView, null);
		}
		if (slot < itemViews.size()) {
			itemViews.set(slot, view);
		} else {
			itemViews.add(view);
		}
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		itemHeight = 0;
		for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
			View view = getItemView(0, i, 0);
			maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
			itemHeight = Math.max(itemHeight, view.getMeasuredHeight());
		}
		int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// Wrap-content height is visible rows times row height: 5 rows of 40 px give 200 plus
		// padding.
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (itemHeight == 0 || width <= 0) {
			return;
		}
		int centerTop = (getHeight() - itemHeight) / 2;
		// Draws enough rows on each side to cover the view, plus one, so that rows sliding in are
		// already drawn: 200 / 40 / 2 + 1 = 3, giving rows -3 to 3.
		int half = getHeight() / itemHeight / 2 + 1;
		int slot = 0;
		for (int i = -half; i <= half; i++) {
			View view = getItemView(slot++, currentItem + i, width);
			view.layout(0, 0, width, itemHeight);
			canvas.save();
			// With centerTop 80 and offset -15, row 0 is drawn at 65.
			canvas.translate(getPaddingLeft(), centerTop + i * itemHeight + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// 中线两条横线，上下渐隐
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
		int shadowHeight = centerTop;
		topShadow.setBounds(0, 0, getWidth(), shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}
}
