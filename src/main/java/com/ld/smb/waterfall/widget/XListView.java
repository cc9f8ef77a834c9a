/*
 * Lays adapter item views out in columns between a pull-down header and a load-more footer, and
 * scrolls all of its content itself with scrollTo. Data reaches the screen in three steps: the
 * observer calls fillItems, which asks the adapter for each view and passes back the view held at
 * that index as convertView; onMeasure then computes every item's left and top and the total
 * content height; onLayout places the views. Touches go through onInterceptTouchEvent and
 * onTouchEvent into onDrag, which grows the header, pulls the footer, or scrolls. On release,
 * onRelease starts a refresh, a load, or a fling that computeScroll plays out. The host ends a
 * refresh or load by calling stopRefresh or stopLoadMore.
 */
package com.ld.smb.waterfall.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.OverScroller;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ld.smb.R;
import com.ld.smb.waterfall.Constants;
import com.ld.smb.waterfall.dao.IXListViewListener;
import com.ld.smb.waterfall.lib.internal.PLA_AdapterView;

import java.util.ArrayList;
import java.util.List;

/**
 * 瀑布流列表：把适配器的条目排成多列（每个条目放进当前最短的一列），带下拉刷新的头部和加载更多的底部。
 * The header is list position 0, so adapter item i is reported to the item click listener as
 * position i + 1. Item views are kept (and handed back to the adapter as convertView) while the list lives.
 */
public class XListView extends PLA_AdapterView<ListAdapter> {

	/**
	 * 拖动距离与头部/底部拉伸距离之比
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * 上拉超过这个距离(dp)松开即加载更多
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * States shared by the header and footer: NORMAL shows the pull hint, READY shows the release
	 * hint, LOADING shows the progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private ListAdapter mAdapter = null;
	/**
	 * A change and an invalidation are handled the same way: every item view is fetched again from
	 * the adapter.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};
	/**
	 * 条目视图，下标即适配器位置
	 */
	private final List<View> mItems = new ArrayList<View>();
	/**
	 * Written by onMeasure for each index of mItems and read by onLayout, so after fillItems and
	 * before the next measure they can be shorter than mItems.
	 */
	private int[] mItemLeft = new int[0];
	private int[] mItemTop = new int[0];
	/**
	 * mFooterTop is the bottom of the tallest column; mContentHeight adds the footer height and
	 * bottom padding, and getMaxScrollY derives the scroll range from it.
	 */
	private int mFooterTop = 0;
	private int mContentHeight = 0;

	private int mColumnNumber;
	private int mLandscapeColumnNumber;
	private int mColumnPaddingLeft;
	private int mColumnPaddingRight;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * 头部当前露出的高度，0 为收起
	 */
	private int mHeaderVisibleHeight = 0;
	/**
	 * Measured height of the header content: pulling the header past it switches to READY, and a
	 * refresh keeps the header open at exactly this height.
	 */
	private int mHeaderContentHeight = 0;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * 在底部继续上拉的距离
	 */
	private int mFooterPull = 0;
	/**
	 * PULL_LOAD_MORE_DELTA converted to pixels once, in init.
	 */
	private int mPullLoadDelta;

	private boolean mEnablePullRefresh = true;
	/**
	 * Each flag stays true from the start of a refresh or load until stopRefresh or stopLoadMore;
	 * while it is set, pulling no longer changes that header's or footer's state.
	 */
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private IXListViewListener mListViewListener = null;

	private OverScroller mScroller;
	private VelocityTracker mVelocityTracker = null;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	/**
	 * mDownY is where the finger went down and is tested against the touch slop; mLastY is the
	 * last y already applied, so each move adds only the new distance.
	 */
	private float mDownY;
	private float mLastY;
	private boolean mDragging = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestLikeAdapterView);
		mColumnNumber = a.getInteger(R.styleable.PinterestLikeAdapterView_plaColumnNumber, Constants.COLUMN_COUNT);
		mLandscapeColumnNumber = a.getInteger(R.styleable.PinterestLikeAdapterView_plaLandscapeColumnNumber, mColumnNumber);
		mColumnPaddingLeft = a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingLeft, 0);
		mColumnPaddingRight = a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingRight, 0);
		a.recycle();

		mScroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		// For example, 100 px at density 2.0; the cast truncates any fraction.
		mPullLoadDelta = (int) (PULL_LOAD_MORE_DELTA * getResources().getDisplayMetrics().density);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with this view as parent only so it gets matching layout params; it is then
		// added as the first child.
		mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		addView(mHeaderView);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// 点击底部加载更多
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while a load runs or loading is disabled, so a tap cannot start a second
				// load.
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		// The footer view stays a child in place; only its content is hidden, until
		// setPullLoadEnable(true) shows it.
		mFooterContent.setVisibility(View.GONE);
		addView(mFooterView);

		setHeaderState(STATE_NORMAL);
		setHeaderVisibleHeight(0);
	}

	public ListAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ListAdapter adapter) {
		// The old adapter stops notifying this list, and its views are all removed so that none is
		// handed to the new adapter as convertView.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		for (View item : mItems) {
			removeView(item);
		}
		mItems.clear();
		mAdapter.registerDataSetObserver(mObserver);
		fillItems();
	}

	/**
	 * 按适配器当前的数据取得每个条目的视图，原有视图作为 convertView 交回适配器
	 */
	private void fillItems() {
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < mItems.size() ? mItems.get(i) : null;
			View view = mAdapter.getView(i, old, this);
			// If the adapter returns the same view, it stays attached as it is; otherwise the new
			// view takes the old one's index, so index i always matches adapter position i.
			if (view != old) {
				if (old != null) {
					removeView(old);
					mItems.set(i, view);
				} else {
					mItems.add(view);
				}
				addView(view);
			}
		}
		// Removes surplus views from the end, e.g. with 10 held and a count of 7, indexes 9, 8 and
		// 7 go.
		while (mItems.size() > count) {
			removeView(mItems.remove(mItems.size() - 1));
		}
		requestLayout();
		invalidate();
	}

	/**
	 * 启用或禁用下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Re-applies the current height so that the header content's visibility follows the new
		// setting.
		setHeaderVisibleHeight(mHeaderVisibleHeight);
	}

	/**
	 * 启用或禁用加载更多，禁用时底部隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (mEnablePullLoad) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 加载结束，底部恢复为"查看更多"
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// The flag is set before the listener is called, so a tap or pull during that call cannot
		// start another load.
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		mListViewListener.onLoadMore();
	}

	private void setHeaderVisibleHeight(int height) {
		// Negative heights clamp to 0. When not refreshing, a height above the content height
		// (e.g. 130 against 120) gives READY, and 120 or less gives NORMAL.
		mHeaderVisibleHeight = Math.max(0, height);
		if (!mPullRefreshing) {
			setHeaderState(mHeaderVisibleHeight > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
		}
		mHeaderContent.setVisibility(mEnablePullRefresh && mHeaderVisibleHeight > 0 ? View.VISIBLE : View.INVISIBLE);
		requestLayout();
		invalidate();
	}

	private void setHeaderState(int state) {
		switch (state) {
			case STATE_READY:
				mHeaderArrow.setVisibility(View.VISIBLE);
				// The arrow points the other way in READY and turns back to 0 in NORMAL.
				mHeaderArrow.setRotation(180);
				mHeaderProgress.setVisibility(View.INVISIBLE);
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
				break;
			case STATE_LOADING:
				mHeaderArrow.setVisibility(View.INVISIBLE);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				break;
			default:
				mHeaderArrow.setVisibility(View.VISIBLE);
				mHeaderArrow.setRotation(0);
				mHeaderProgress.setVisibility(View.INVISIBLE);
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
				break;
		}
	}

	private void setFooterPull(int pull) {
		// Clamped at 0; a pull beyond mPullLoadDelta (e.g. 120 px against 100 px) shows READY
		// unless a load is already running.
		mFooterPull = Math.max(0, pull);
		if (!mPullLoading) {
			setFooterState(mFooterPull > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
		// The footer is pulled by scrolling past the normal end by mFooterPull pixels, not by
		// resizing anything.
		scrollTo(0, getMaxScrollY() + mFooterPull);
	}

	private void setFooterState(int state) {
		switch (state) {
			case STATE_READY:
				mFooterProgress.setVisibility(View.INVISIBLE);
				mFooterHint.setVisibility(View.VISIBLE);
				mFooterHint.setText(R.string.xlistview_footer_hint_ready);
				break;
			case STATE_LOADING:
				mFooterProgress.setVisibility(View.VISIBLE);
				mFooterHint.setVisibility(View.INVISIBLE);
				break;
			default:
				mFooterProgress.setVisibility(View.INVISIBLE);
				mFooterHint.setVisibility(View.VISIBLE);
				mFooterHint.setText(R.string.xlistview_footer_hint_normal);
				break;
		}
	}

	private int getColumnNumber() {
		// Read on every measure, so a rotation changes the column count at the next layout.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return mLandscapeColumnNumber;
		}
		return mColumnNumber;
	}

	private int getMaxScrollY() {
		// Zero when the content fits, e.g. 1500 px of content in an 1800 px view; 2400 px of
		// content gives 600.
		return Math.max(0, mContentHeight - getHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int innerWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
		// The header is forced to the height it is currently pulled to, so pulling it pushes every
		// item down.
		mHeaderView.measure(innerWidthSpec, MeasureSpec.makeMeasureSpec(mHeaderVisibleHeight, MeasureSpec.EXACTLY));
		mHeaderContentHeight = mHeaderContent.getMeasuredHeight();
		mFooterView.measure(innerWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		// 每个条目放进当前最短的一列
		int columns = getColumnNumber();
		// Integer division: an inner width of 1000 px with no column padding and 3 columns gives
		// 333 px each, leaving 1 px unused on the right.
		int columnWidth = Math.max(0, innerWidth - mColumnPaddingLeft - mColumnPaddingRight) / columns;
		int[] columnBottoms = new int[columns];
		for (int c = 0; c < columns; c++) {
			columnBottoms[c] = getPaddingTop() + mHeaderView.getMeasuredHeight();
		}
		int count = mItems.size();
		mItemLeft = new int[count];
		mItemTop = new int[count];
		for (int i = 0; i < count; i++) {
			View item = mItems.get(i);
			LayoutParams lp = item.getLayoutParams();
			// Only a positive fixed height from the layout params is enforced; MATCH_PARENT,
			// WRAP_CONTENT or 0 lets the item pick its own height.
			int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			item.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY), heightSpec);
			int column = 0;
			// Picks the lowest bottom, and the strict < sends ties to the leftmost column, e.g.
			// bottoms 300, 250, 250 choose column 1.
			for (int c = 1; c < columns; c++) {
				if (columnBottoms[c] < columnBottoms[column]) {
					column = c;
				}
			}
			mItemLeft[i] = getPaddingLeft() + mColumnPaddingLeft + column * columnWidth;
			mItemTop[i] = columnBottoms[column];
			columnBottoms[column] += item.getMeasuredHeight();
		}
		int bottom = columnBottoms[0];
		for (int c = 1; c < columns; c++) {
			bottom = Math.max(bottom, columnBottoms[c]);
		}
		mFooterTop = bottom;
		mContentHeight = bottom + mFooterView.getMeasuredHeight() + getPaddingBottom();

		// With an UNSPECIFIED height the view takes its full content height; otherwise it takes
		// the height it is given and scrolls within it.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? mContentHeight : MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		mHeaderView.layout(left, getPaddingTop(), left + mHeaderView.getMeasuredWidth(), getPaddingTop() + mHeaderView.getMeasuredHeight());
		// Guards against views that fillItems added after the last measure, which have no position
		// yet.
		int count = Math.min(mItems.size(), mItemTop.length);
		for (int i = 0; i < count; i++) {
			View item = mItems.get(i);
			item.layout(mItemLeft[i], mItemTop[i], mItemLeft[i] + item.getMeasuredWidth(), mItemTop[i] + item.getMeasuredHeight());
		}
		mFooterView.layout(left, mFooterTop, left + mFooterView.getMeasuredWidth(), mFooterTop + mFooterView.getMeasuredHeight());
		// When the content has shrunk, brings the scroll back to the new end plus any footer pull.
		if (getScrollY() > getMaxScrollY() + mFooterPull) {
			scrollTo(0, getMaxScrollY() + mFooterPull);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Obtained once and kept for reuse; it records every event before dispatch, including
		// those that a child handles, so fling speed covers the whole gesture.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mVelocityTracker.clear();
		}
		mVelocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = mLastY = ev.getY();
				mDragging = false;
				mScroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				// Takes the gesture from the children only after a vertical move beyond the touch
				// slop, so taps still reach them.
				if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
					mDragging = true;
					// Restarts from here so the first drag step does not jump by the slop
					// distance.
					mLastY = ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = mLastY = ev.getY();
				mDragging = false;
				mScroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				float y = ev.getY();
				if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
					mDragging = true;
					mLastY = y;
				}
				if (mDragging) {
					// deltaY is positive when the finger moves down.
					onDrag(y - mLastY);
					mLastY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					// Pixels per second, capped at the system's maximum fling speed.
					mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
					onRelease((int) mVelocityTracker.getYVelocity());
				} else {
					// 点击条目：位置算上头部，比适配器下标大 1
					View item = findItemAt(ev.getX(), ev.getY());
					// A tap on the header, the footer or a gap between items reports nothing.
					if (item != null) {
						int index = mItems.indexOf(item);
						performItemClick(item, index + 1, mAdapter.getItemId(index));
					}
				}
				mDragging = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					// A cancelled drag settles the header or footer without a fling.
					onRelease(0);
				}
				mDragging = false;
				break;
		}
		return true;
	}

	private View findItemAt(float x, float y) {
		// Adds the scroll offset to turn view coordinates into content coordinates, where the item
		// bounds are, e.g. y 200 at scrollY 900 becomes 1100; x needs no change because scrollX is
		// always 0.
		int contentY = (int) y + getScrollY();
		for (View item : mItems) {
			if (x >= item.getLeft() && x < item.getRight() && contentY >= item.getTop() && contentY < item.getBottom()) {
				return item;
			}
		}
		return null;
	}

	/**
	 * 在顶部下拉时拉出头部，在底部上拉时拉出底部，否则滚动
	 */
	private void onDrag(float deltaY) {
		// At the top, a downward move, or any move while the header is open, resizes the header at
		// 1/1.8 of the finger's distance, e.g. 90 px becomes 50 px.
		if (getScrollY() <= 0 && mEnablePullRefresh && (mHeaderVisibleHeight > 0 || deltaY > 0)) {
			setHeaderVisibleHeight(mHeaderVisibleHeight + Math.round(deltaY / OFFSET_RADIO));
		} else if (getScrollY() >= getMaxScrollY() && mEnablePullLoad && !mPullLoading && (mFooterPull > 0 || deltaY < 0)) {
			setFooterPull(mFooterPull - Math.round(deltaY / OFFSET_RADIO));
		} else {
			// Otherwise scrolls by the full distance, clamped to 0..getMaxScrollY().
			scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), getScrollY() - Math.round(deltaY))));
		}
	}

	/**
	 * 松手：头部拉过自身高度则刷新，底部拉过 PULL_LOAD_MORE_DELTA 则加载更多，否则按速度惯性滚动
	 */
	private void onRelease(int velocityY) {
		if (mHeaderVisibleHeight > 0) {
			// A refresh starts only if the header is pulled past its content height and no refresh
			// is already running.
			boolean refresh = mEnablePullRefresh && !mPullRefreshing && mHeaderVisibleHeight > mHeaderContentHeight;
			if (refresh) {
				mPullRefreshing = true;
				setHeaderState(STATE_LOADING);
			}
			// While refreshing, the header stays open at its content height; otherwise it closes.
			setHeaderVisibleHeight(mPullRefreshing ? mHeaderContentHeight : 0);
			if (refresh) {
				// Called after the header has settled into its loading state.
				mListViewListener.onRefresh();
			}
		} else if (mFooterPull > 0) {
			// Decided before setFooterPull(0) clears the distance.
			boolean load = mFooterPull > mPullLoadDelta;
			setFooterPull(0);
			if (load) {
				startLoadMore();
			}
		} else if (Math.abs(velocityY) > mMinFlingVelocity) {
			// Velocity is negated so that a downward swipe scrolls toward the top; the fling is
			// bounded to 0..getMaxScrollY().
			mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, getMaxScrollY());
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Clamped again because the content can shrink while a fling is running.
			scrollTo(0, Math.max(0, Math.min(getMaxScrollY(), mScroller.getCurrY())));
			postInvalidateOnAnimation();
		}
	}
}
