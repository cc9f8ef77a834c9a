/*
 * Builds a horizontal bottom tab bar from labels queued with setLabel. init inflates one tab item
 * per label, each with an icon above its name and a hidden red dot, and keeps the items in
 * parallel lists indexed by tab position. A click marks that tab checked through setTabsDisplay
 * and then reports its index to the registered OnTabSelectedListener. setIndicateDisplay toggles a
 * tab's red dot by the same index. The constructors build nothing, so every setLabel call must
 * come before init, and onMeasure reads the background that init sets.
 */
package com.ld.smb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ld.smb.R;

import java.util.ArrayList;

public class CustomTabBar extends LinearLayout {

	/**
	 * These three lists are filled together in init, so entry i of each belongs to the tab built
	 * from labels.get(i).
	 */
	private ArrayList<View> views = new ArrayList<View>();
	private ArrayList<CheckedTextView> lstCheckedTextView = new ArrayList<CheckedTextView>();
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Tab definitions queued by setLabel; init reads them once, so labels added afterwards get no
	 * view.
	 */
	private ArrayList<TabBar> labels = new ArrayList<TabBar>();
	private OnTabSelectedListener onTabSelectedListener = null;

	public CustomTabBar(final Context context) {
		super(context);
	}

	public CustomTabBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomTabBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Builds one tab per queued label with weight 1, so the bar width is split evenly; calling it
	 * again appends another full set of tabs to the same lists.
	 */
	public void init(Context context) {
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundResource(R.drawable.index_bottom_bar);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		for (int i = 0; i < labels.size(); i++) {
			// Copied to a final local so each click listener captures its own position.
			final int index = i;
			View view = inflater.inflate(R.layout.tab_item, null);
			CheckedTextView itemName = (CheckedTextView) view
					.findViewById(R.id.item_name);
			itemName.setCompoundDrawablesWithIntrinsicBounds(null, context
					.getResources().getDrawable(labels.get(i).getDrawable()),
					null, null);
			itemName.setText(labels.get(i).getName());
			ImageView redDot = (ImageView) view.findViewById(R.id.red_dot);

			addView(view, params);
			// The tag stores the tab position, and setTabsDisplay matches against it rather than
			// the list index.
			itemName.setTag(index);
			lstCheckedTextView.add(itemName);
			imageViews.add(redDot);
			views.add(view);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Visual state is updated before the listener hears of the selection.
					setTabsDisplay(index);
					if (onTabSelectedListener != null) {
						onTabSelectedListener.onTabSelected(index);
					}
				}
			});
			// Tab 0 starts checked; both branches set the same text colour, so only the checked
			// state differs between tabs.
			if (i == 0) {
				itemName.setChecked(true);
				itemName.setTextColor(getResources().getColor(R.color.gray_dark));
			} else {
				itemName.setChecked(false);
				itemName.setTextColor(getResources().getColor(R.color.gray_dark));
			}
		}
	}

	/**
	 * 显示未读数量指示红点
	 * 
	 * @param position
	 *            显示位置
	 * @param visible
	 *            是否显示
	 */
	public void setIndicateDisplay(int position, boolean visible) {
		// Positions at or beyond the number of built tabs are ignored; before init the list is
		// empty and nothing happens.
		if (imageViews.size() > position) {
			ImageView indicateImg = imageViews.get(position);
			indicateImg.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置当前页控件显示样式
	 * 
	 * @param index
	 *            当前Tab位置
	 */
	public void setTabsDisplay(int index) {
		// Checks exactly the tab whose tag equals index and unchecks all others; an index with no
		// matching tab leaves every tab unchecked.
		for (int i = 0; i < lstCheckedTextView.size(); i++) {
			CheckedTextView checkedTextView = lstCheckedTextView.get(i);
			if ((Integer) checkedTextView.getTag() == index) {
				checkedTextView.setChecked(true);
				checkedTextView.setTextColor(getResources().getColor(R.color.gray_dark));
			} else {
				checkedTextView.setChecked(false);
				checkedTextView.setTextColor(getResources().getColor(R.color.gray_dark));
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// LinearLayout measures the children first; the bar then takes the given width only under
		// an EXACTLY spec and never lets its height drop below the background's intrinsic height.
		// For example, with a 96 px background an AT_MOST height of 200 gives 96, EXACTLY 120
		// gives 120, and EXACTLY 50 still gives 96.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int childWidthSize = 0;
		int childHeightSize = 0;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		childWidthSize = widthSize;
		childHeightSize = heightSize;

		// 仅在精确模式下采用给定尺寸，高度至少为背景图高度
		if (widthMode != MeasureSpec.EXACTLY) {
			childWidthSize = 0;
		}
		if (heightMode != MeasureSpec.EXACTLY) {
			childHeightSize = 0;
		}
		int w = Math.max(getMeasuredWidth(), childWidthSize);
		// getBackground() must be non-null here, which init ensures by setting the background
		// resource.
		int y = Math.max(getBackground().getIntrinsicHeight(), childHeightSize);
		setMeasuredDimension(w, y);
	}

	/**
	 * Holds one tab's label text and drawable resource id for init to build the item from.
	 */
	class TabBar {
		private String name;
		private int drawable;

		public TabBar(String name, int drawable) {
			this.name = name;
			this.drawable = drawable;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getDrawable() {
			return drawable;
		}

		public void setDrawable(int drawable) {
			this.drawable = drawable;
		}
	}

	public OnTabSelectedListener getOnTabSelectedListener() {
		return onTabSelectedListener;
	}

	public void setOnTabSelectedListener(
			OnTabSelectedListener onTabSelectedListener) {
		this.onTabSelectedListener = onTabSelectedListener;
	}

	/**
	 * Queues a tab; the order of calls sets the index that the listener later receives.
	 */
	public void setLabel(String name, int drawable) {
		labels.add(new TabBar(name, drawable));
	}

	public interface OnTabSelectedListener {
		public void onTabSelected(int index);
	}
}
