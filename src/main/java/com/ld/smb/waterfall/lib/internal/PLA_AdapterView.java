/*
 * Keeps the item click listener for the waterfall list and plays the click sound before passing a
 * tap to it. Subclasses work out which view and position a tap hit and then call performItemClick.
 */
package com.ld.smb.waterfall.lib.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 瀑布流列表的基类：持有适配器和条目点击监听。
 * Positions count the list's own header view as position 0, so adapter item i is position i + 1.
 */
public abstract class PLA_AdapterView<T extends Adapter> extends ViewGroup {

	/**
	 * Called when an adapter item of the list is tapped.
	 */
	public interface OnItemClickListener {

		/**
		 * @param parent the list that was tapped
		 * @param view the item's view
		 * @param position the list position, one ahead of the adapter index (the header is 0)
		 * @param id the adapter's id for the item
		 */
		void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener = null;

	public PLA_AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Calls the item click listener.
	 */
	public void performItemClick(View view, int position, long id) {
		// Goes through the view's own sound effects, which play only when touch sounds are
		// enabled; the listener runs after it.
		playSoundEffect(SoundEffectConstants.CLICK);
		mOnItemClickListener.onItemClick(this, view, position, id);
	}
}
