/*
 * Shows each element of a fixed array in a wheel view as one centred, single-line row of text
 * taken from its toString(). Because the array never changes, the item count is simply its length
 * and the observer hooks do nothing. getItem and getEmptyItem both go through getTextView. The
 * empty item is the same styled row with no text, so it keeps the normal row height.
 */
package com.ld.smb.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组滚轮适配器：每一项是显示 toString() 的一行文字
 * 
 * @param <T>
 *            元素类型
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private static final int TEXT_COLOR = 0xFF585858;
	private static final int TEXT_SIZE_SP = 18;
	private static final int PADDING_DP = 8;

	private final Context context;
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		// index must lie in 0..length-1 and the element must be non-null; a reused view keeps its
		// styling and only its text changes.
		textView.setText(items[index].toString());
		return textView;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = getTextView(convertView);
		textView.setText("");
		return textView;
	}

	/** 数组不会变，没有要通知的数据变化 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}

	/** 复用或新建一行文字 */
	private TextView getTextView(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(TEXT_COLOR);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
		textView.setTypeface(Typeface.SANS_SERIF);
		textView.setSingleLine(true);
		// Converts 8 dp to pixels for the screen density, e.g. 16 px at density 2.0; the int cast
		// drops any fraction.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP, context.getResources().getDisplayMetrics());
		textView.setPadding(padding, padding, padding, padding);
		return textView;
	}
}
